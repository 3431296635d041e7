/*
 * Hosts a WebView app in one activity. onCreate configures caching, JavaScript and DOM storage and
 * installs both clients, then calls onWebViewCreated and loadHomePage. Subclasses steer behaviour
 * through protected hooks, whose defaults do nothing, allow every URL or go back in history. The
 * view client sends disallowed links out of the app and turns load errors into an error page plus
 * a snackbar. The chrome client logs console output, suppresses dialogs while finishing and drives
 * a delayed, fading progress bar.
 */
package com.dorlania.mobile3.webapp.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.ui.AnimatedContentLoadingProgressBar;
import com.dorlania.mobile3.ui.HideOnAnimationEndListener;
import com.dorlania.mobile3.ui.BaseActivity;
import com.dorlania.mobile3.util.AppUtils;
import com.dorlania.mobile3.util.ShortcutIntents;
import com.dorlania.mobile3.util.Logger;
import com.dorlania.mobile3.util.SnackbarHelper;
import com.dorlania.mobile3.net.http.HttpUtils;
import com.dorlania.mobile3.webapp.util.WebErrorMessages;

/**
 * Base activity for WebView based apps
 */
public class WebAppBaseActivity extends BaseActivity {

	private WebView webView;
	private AnimatedContentLoadingProgressBar progressBar;

	/**
	 * WebView has just been created by this activity
	 */
	protected void onWebViewCreated(WebView webView) {}

	/**
	 * Called when the WebView fails to load failingUrl.
	 */
	protected void showErrorPage(WebView webView, String failingUrl) {}

	/**
	 * Check whether a certain url will be loaded in-app or in the browser.
	 */
	protected boolean isAllowedUrl(Uri uri) {
		return true;
	}

	/**
	 * Loads the initial page into the WebView.
	 */
	protected void loadHomePage(WebView webView) {}

	/**
	 * Called when the back button is pressed; by default goes back in the WebView history.
	 * @return whether this is handled
	 */
	protected boolean handleBackNavigation(WebView webView) {
		if (webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}

	protected void onCreateShortcut() {}

	@Override
	public void onBackPressed() {
		// A subclass override gets the press first; if it declines, history is tried here, so the
		// activity closes only when the WebView cannot go back.
		if (handleBackNavigation(webView)) return;
		if (webView.canGoBack()) {
			webView.goBack();
			return;
		}
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webapp_base_activity);
		webView = (WebView) findViewById(R.id.webapp_base_webview);
		progressBar = (AnimatedContentLoadingProgressBar) findViewById(R.id.webapp_base_progressbar);

		// Setup WebView & WebViewClient
		final WebSettings settings = webView.getSettings();
		// Chosen once at creation. Offline, cached copies are used even when stale, and a snackbar
		// tells the user.
		if (HttpUtils.isNetworkConnected(this)) {
			settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			// Prefer cached pages while offline
			settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			SnackbarHelper.showSnackbarResLong(webView, R.string.webapp_base_offline_message);
		}
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		webView.setWebChromeClient(new WebAppChromeClient());
		webView.setWebViewClient(new WebAppViewClient());
		// Runs before loadHomePage so that any JavaScript interface the subclass adds exists when
		// the first page loads; an interface added later reaches only pages loaded afterwards.
		onWebViewCreated(webView);

		loadHomePage(webView);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webapp_base, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_webapp_base_reload:
			webView.reload();
			return true;
		case R.id.action_webapp_base_create_shortcut:
			onCreateShortcut();
			return true;
		case R.id.action_webapp_base_exit:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	protected final class WebAppViewClient extends WebViewClient {

		@Override
		public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Logger.error("WebView: \"" + failingUrl + "\" " + errorCode + " " + description);
			// The subclass error page loads first. The snackbar then shows the message
			// WebErrorMessages maps for the code, or the WebView's own description when none is
			// mapped.
			showErrorPage(webView, failingUrl);
			String errorMessage = WebErrorMessages.getErrorMessage(errorCode, WebAppBaseActivity.this);
			if (errorMessage == null) {
				errorMessage = description;
			}
			SnackbarHelper.showSnackbar(webView, errorMessage);
		}

		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url);
			// Returning false lets the WebView load the URL itself; returning true below cancels
			// that load after the URI is handed to another app through a view intent.
			if (isAllowedUrl(uri)) return false;

			// Open other urls outside the app
			AppUtils.startActivity(ShortcutIntents.viewIntent(uri), WebAppBaseActivity.this);
			return true;
		}
	}

	protected final class WebAppChromeClient extends WebChromeClient {

		@Override
		public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			Logger.debug(consoleMessage.message() + " -- From line " + consoleMessage.lineNumber()
					+ " of " + consoleMessage.sourceId());
			// Returning true marks the message as handled, so only Logger records it.
			return true;
		}

		@Override
		public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			// While the activity is finishing, reporting the dialog as handled keeps it from
			// appearing; otherwise the default handling decides. The three methods below follow
			// the same rule.
			return isFinishing() || super.onJsAlert(view, url, message, result);
		}

		@Override
		public final boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
			return isFinishing() || super.onJsBeforeUnload(view, url, message, result);
		}

		@Override
		public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			return isFinishing() || super.onJsConfirm(view, url, message, result);
		}

		@Override
		public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			return isFinishing() || super.onJsPrompt(view, url, message, defaultValue, result);
		}

		@Override
		public final void onProgressChanged(WebView view, int newProgress) {
			progressBar.setProgress(newProgress);
			if (newProgress == 100) {
				// Cancel a pending show and fade the bar out
				AnimatedContentLoadingProgressBar bar = progressBar;
				// Cancels a delayedShow posted by the branch below that has not run yet, for
				// example when a page finishes within the 500 ms delay.
				bar.removeCallbacks(bar.delayedShow);
				if (bar.getVisibility() != View.GONE) {
					// Any state other than GONE, such as INVISIBLE, is made visible, and alpha
					// fades to zero over the platform's medium animation time;
					// HideOnAnimationEndListener receives the end of the fade.
					bar.setVisibility(View.VISIBLE);
					bar.animate().setDuration(bar.getResources().getInteger(android.R.integer.config_mediumAnimTime))
							.alpha(0.0F).setListener(new HideOnAnimationEndListener(bar));
				}
			} else {
				// Show the bar after a short delay
				AnimatedContentLoadingProgressBar bar = progressBar;
				// postedShow allows one pending show at a time. Progress 10 posts delayedShow for
				// 500 ms, and a later 40 finds the flag set and posts nothing.
				if (!bar.postedShow) {
					bar.postDelayed(bar.delayedShow, 500L);
					bar.postedShow = true;
				}
			}
		}
	}
}
