/*
 * Restricts WebAppBaseActivity to a single web app host: only URLs on that host stay in the
 * WebView. It adds a JavaScript bridge named WebApp, replaces failed loads with a bundled error
 * page, and hands back presses to the page's script where it can.
 */
package com.dorlania.mobile3.webapp.tide.ui;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.util.AppUtils;
import com.dorlania.mobile3.webapp.app.WebAppBridge;
import com.dorlania.mobile3.webapp.ui.WebAppBaseActivity;

/**
 * An in-app web browser for Tide.
 */
public class TideActivity extends WebAppBaseActivity {

	private static final Uri tideUri = Uri.parse("https://webapp.example");
	private static final Uri errorPageUri = Uri.parse("file:///android_asset/tide_error.html");

	private static boolean isTideHost(Uri uri) {
		// TextUtils.equals tolerates null, so a URI with no host, such as a file URI, never
		// matches.
		return TextUtils.equals(uri.getHost(), tideUri.getHost());
	}

	@Override
	@SuppressLint("AddJavascriptInterface")
	public final void onWebViewCreated(WebView webView) {
		webView.addJavascriptInterface(new WebAppBridge(this), "WebApp");
	}

	@Override
	public final void showErrorPage(WebView webView, String failingUrl) {
		// The failing URL is passed as the retry query parameter of the bundled page.
		webView.loadUrl(errorPageUri.buildUpon()
				.appendQueryParameter("retry", failingUrl)
				.toString());
	}

	@Override
	public final boolean isAllowedUrl(Uri uri) {
		return isTideHost(uri);
	}

	@Override
	public final void loadHomePage(WebView webView) {
		webView.loadUrl(tideUri.toString());
	}

	@Override
	public final boolean handleBackNavigation(WebView webView) {
		String webUrl = webView.getUrl();
		if (webUrl == null) return false;
		Uri webUri = Uri.parse(webUrl);
		// Pages off the host, and paths that start with /wp/wp-, fall back to the base behaviour,
		// which goes back in history or leaves the activity.
		if (!isTideHost(webUri) || webUri.getPath().startsWith("/wp/wp-")) {
			return false;
		}
		// The page's WebAppCallbacks.onBackPressed decides what back does; returning true stops
		// the activity from handling the press as well.
		webView.loadUrl("javascript:WebAppCallbacks.onBackPressed();");
		return true;
	}

	@Override
	public final void onCreateShortcut() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			String permission = "com.android.launcher.permission.INSTALL_SHORTCUT";
			// On KitKat and later, nothing is installed when AppUtils.checkPermissions reports the
			// launcher permission missing.
			if (!AppUtils.checkPermissions(this, new String[]{ permission })) {
				return;
			}
		}
		AppUtils.installShortcut(R.drawable.tide_shortcut_icon, R.string.tide_shortcut_name, getClass(), this);
	}
}
