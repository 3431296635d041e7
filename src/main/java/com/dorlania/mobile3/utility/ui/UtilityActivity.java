/*
 * Drives a WebViewLoadActivity through a login and then a results page. loadInitialUrl posts the
 * body from UtilityRequests.buildWxLoginBody. onFirstLoad then requests the results page, passing
 * the subclass's getPageType and the account name as query parameters. Subclasses supply only the
 * page type, since every other hook is final, and pages are decoded as GB2312 when they declare no
 * charset.
 */
package com.dorlania.mobile3.utility.ui;

import android.net.Uri;
import android.webkit.WebView;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.ui.WebViewLoadActivity;
import com.dorlania.mobile3.util.AppUtils;
import com.dorlania.mobile3.util.WriteSettingsHelper;
import com.dorlania.mobile3.utility.logic.UtilityRequests;

import java.io.IOException;

public abstract class UtilityActivity extends WebViewLoadActivity {
	
	private static final Uri loginUri = Uri.parse("http://www.tyys.zju.edu.cn/weixin/wx_login.php");
	private static final Uri scoreUri = Uri.parse("http://www.tyys.zju.edu.cn/weixin/wx_cjcx.php");

	@Override
	public final void loadInitialUrl(WebView view) {
		try {
			// If building the body throws an IOException, the error is printed and reported
			// through WriteSettingsHelper, and nothing is posted.
			view.postUrl(loginUri.toString(), UtilityRequests.buildWxLoginBody(this));
		} catch (IOException e) {
			e.printStackTrace();
			WriteSettingsHelper.reportError(e, this);
		}
	}

	@Override
	public final void configureWebView(WebView view) {
		super.configureWebView(view);
		view.getSettings().setDefaultTextEncodingName("gb2312");
	}

	@Override
	public final void onFirstLoad(WebView view) {
		 // Send score request
		view.loadUrl(
				scoreUri.buildUpon()
				.appendQueryParameter("type", String.valueOf(getPageType()))
				.appendQueryParameter("open_id", UtilityRequests.getSafeAccountName(this))
				.build()
				.toString());
	}

	@Override
	public final void navigateUp() {
		AppUtils.selectDrawerItem(this, R.id.utilities_drawer_item);
	}

	/**
	 * Sent as the type query parameter, so a return of 3 becomes type=3.
	 */
	protected abstract int getPageType();
}
