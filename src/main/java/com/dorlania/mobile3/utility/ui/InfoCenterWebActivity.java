/*
 * Web view screen for the information hub that adjusts its own traffic. It loads the start page
 * with the account name and the app version code, and rewrites a fixed set of links before they
 * load. It also fetches most non-asset requests itself to switch a debug flag on in the HTML.
 * Pages call back through the qsctool JavaScript bridge to open native screens.
 */
package com.dorlania.mobile3.utility.ui;

import android.accounts.Account;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.dorlania.mobile3.account.helper.AccountHelper;
import com.dorlania.mobile3.ui.WebViewActivity;
import com.dorlania.mobile3.util.AppUtils;
import com.dorlania.mobile3.util.Logger;
import com.dorlania.mobile3.util.ShortcutIntents;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class InfoCenterWebActivity extends WebViewActivity
{
	@Override
	public final void loadInitialUrl(WebView webView)
	{
		Logger.info("InfoCenterWebActivity: onLoadUri");
		Account account = AccountHelper.getActiveAccount(this);
		// With no active account an empty stuid is sent. The name is appended without encoding.
		String accountName = account != null ? account.name : "";

		webView.loadUrl("https://app.zjuqsc.com/index/app/?stuid=" + accountName + "&ver=" + AppUtils.getPackageInfo(this).versionCode);
	}

	@Override
	public final boolean handleUrlOverride(WebView webView, String url)
	{
		Logger.info("InfoCenterWebActivity: shouldOverrideUrlLoading: " + url);

		// Each branch sets a suffix, rewrites the URL, or both. If nothing matches, needLoad stays
		// false and nothing is loaded here.
		String suffix = "";
		boolean needLoad = true;
		// Four exact loading links are reloaded with an appName suffix, for example
		// '&appName=sfczapp&from=app' for the first.
		if(url.equals("http://m.zju.edu.cn/mobile/appServlet?ret=http://m.chinasinew.com/wxapp/water/loading.aspx"))
		{
			suffix = "&appName=sfczapp&from=app";
		}
		else if(url.equals("http://m.zju.edu.cn/mobile/appServlet?ret=http://m.chinasinew.com/wxapp/electric/loading.aspx"))
		{
			suffix = "&appName=dfczapp&from=app";
		}
		else if(url.equals("http://m.zju.edu.cn/mobile/appServlet?ret=http://m.chinasinew.com/wxapp/ipbinding/loading.aspx"))
		{
			suffix = "&appName=ipbindapp&from=app";
		}
		else if(url.equals("http://m.zju.edu.cn/mobile/appServlet?ret=http://m.chinasinew.com/wxapp/workstudy/loading.aspx"))
		{
			suffix = "&appName=workstudyapp&from=app";
		}
		else if(url.equals("http://m.chinasinew.com/wxapp/workstudy/index.aspx"))
		{
			url = "http://m.chinasinew.com/wxapp/index.aspx";
		}
		// Drop the ticket query
		else if(url.contains("http://mapp.zju.edu.cn/lightapp/xyk/app/index.html?ticket="))
		{
			// Removes '?ticket=' and everything after it. For example, 'index.html?ticket=abc'
			// becomes 'index.html'.
			url = url.replaceAll("\\?ticket=.+", "");
		}
		else if(url.contains("jsessionid="))
		{
			// The greedy .+ replaces everything from ';jsessionid=' up to the last 'ret'. For
			// example, 'page;jsessionid=X?ret=Y' becomes 'page?ret=Y'.
			url = url.replaceAll(";jsessionid=.+ret", "?ret");
			suffix = "&appName=workstudyapp&from=app";
		}
		else
		{ needLoad = false; }

		if(needLoad)
		{ webView.loadUrl(url + suffix); }

		return needLoad;
	}

	@Override
	public final WebResourceResponse interceptRequest(WebView webView, String url)
	{
		Logger.info("InfoCenterWebActivity: " + url);
		// Requests to that host skip the rewrite and go straight to the base class.
		if(url.contains("m.chinasinew.com/wxapp"))
		{ return super.interceptRequest(webView, url); }

		// Fetch pages itself and switch "debug:false" to "debug:true"
		if (!url.contains("png") && !url.contains("jpg") && !url.contains("css") && !url.contains("js"))
		{
			// The test above matches substrings anywhere in the URL, so a URL containing 'js',
			// such as a .jsp page, is not fetched here.
			InputStream inputStream = null;
			try
			{
				URL httpUrl = new URL(url);
				inputStream = httpUrl.openStream();

				byte[] bytes = new byte[1024];
				int i;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				while ((i = inputStream.read(bytes)) > 0)
				{ baos.write(bytes, 0, i); }
				// The page is decoded with the platform default charset. Without the flag, the
				// fetched copy is dropped and the URL goes on to super.interceptRequest.
				String source = baos.toString();
				if (source.contains("debug:false"))
				{
					source = source.replace("debug:false", "debug:true");
					// Always reported as UTF-8 HTML, whatever type the server sent.
					return new WebResourceResponse("text/html", "utf-8"
							, new ByteArrayInputStream(source.getBytes()));
				}
			}
			catch (Exception ignore)
			{}
			finally
			{
				if (inputStream != null)
				{
					try
					{ inputStream.close(); }
					catch (Exception ignore)
					{}
				}
			}
		}

		return super.interceptRequest(webView, url);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		webView.addJavascriptInterface(new JsBridge(), "qsctool");
	}

	@SuppressWarnings("unused")
	final class JsBridge
	{
		@JavascriptInterface
		public final void startNativeActivity(String key)
		{
			// Unknown keys start nothing. HealthTestActivity starts inside its own case and
			// returns, which has the same effect as the shared call after the switch.
			Intent intent;
			switch(key) {
				case "MailActivity":
					intent = new Intent(InfoCenterWebActivity.this, MailActivity.class);
					break;
				case "VpnActivity":
					intent = new Intent(InfoCenterWebActivity.this, VpnActivity.class);
					break;
				case "ExerciseActivity":
					intent = new Intent(InfoCenterWebActivity.this, ExerciseActivity.class);
					break;
				case "HealthTestActivity":
					intent = new Intent(InfoCenterWebActivity.this, HealthTestActivity.class);
					AppUtils.startActivity(intent, InfoCenterWebActivity.this);
					return;
				case "MapActivity":
					intent = ShortcutIntents.viewIntent(Uri.parse("http://map.zju.edu.cn/mobile/index"));
					break;
				default:
					return;
			}
			AppUtils.startActivity(intent, InfoCenterWebActivity.this);
		}
	}
}
