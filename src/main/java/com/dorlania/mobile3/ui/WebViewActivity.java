/*
 * Shows the URL from the launching intent's data in a WebView under a toolbar, with a
 * LoadingHolder that shows a loading state, an error message with an image, or nothing.
 * BaseActivity's onCreate calls configureWindow first to request indeterminate progress; this
 * onCreate then binds views, configures the WebView and loads the initial URL. WebClient and
 * ChromeClient pass page events back to the activity's overridable hooks interceptRequest,
 * handleUrlOverride and onPageFinishedExtra, and to the progress spinner and title. Back walks the
 * page history before leaving, and destroying the activity outside a configuration change ends the
 * process.
 */
package com.dorlania.mobile3.ui;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlania.mobile3.EntranceActivity;
import com.dorlania.mobile3.R;
import com.dorlania.mobile3.main.drawer.DrawerItems;
import com.dorlania.mobile3.main.ui.MainActivity;
import com.dorlania.mobile3.util.AppUtils;
import com.dorlania.mobile3.util.LoadingHolder;
import com.dorlania.mobile3.util.ShortcutIntents;

public class WebViewActivity extends BaseActivity {
    /**
     * Matched by index against R.array.network_error in onReceivedError; that array's first three
     * entries must follow this order and its last entry is the fallback, so it can have at most
     * four entries.
     */
    private static final String[] ERROR_SUFFIXES = new String[]{"DISCONNECTED", "TIMED_OUT", "NOT_RESOLVED"};
    @BindView(R.id.loading_empty_item_layout)
    FrameLayout mEmptyLayout;
    /**
     * Built in onCreate before the WebView is configured, because WebClient callbacks use it.
     */
    private LoadingHolder emptyState;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.webview_activity_web)
    public WebView webView;

    private void showError(String message) {
        // The WebView is hidden so only the message and empty image remain visible; the reload
        // menu item undoes this.
        this.webView.setVisibility(View.GONE);
        this.emptyState.setEmpty(true);
        this.emptyState.setEmptyText(message);
    }

    protected WebResourceResponse interceptRequest(WebView webView, String url) {
        // Returning null lets the WebView load every request itself; subclasses override this to
        // serve their own responses.
        return null;
    }

    protected void configureWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // Together with the wide viewport below, pages are zoomed out to fit the screen width.
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setDomStorageEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        if (Build.VERSION.SDK_INT >= 21) {
            // From API 21, a secure page never loads insecure subresources; older versions keep
            // the WebView default.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.setWebChromeClient(new ChromeClient());
        webView.setWebViewClient(new WebClient());
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    protected void loadInitialUrl(WebView webView) {
        // Requires the launching intent to carry a data URI, which is loaded as given.
        webView.loadUrl(getIntent().getData().toString());
    }

    protected boolean handleUrlOverride(WebView webView, String url) {
        // Returning false lets the WebView open the link in place; LauncherWebViewActivity
        // overrides this.
        return false;
    }

    protected void onPageFinishedExtra(WebView webView, String url) {

    }

    @Override
    protected final void configureWindow() {
        // Final, so every subclass gets the indeterminate progress feature that ChromeClient
        // toggles.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and only leaves the screen when there is none.
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);
        // Binds the annotated fields, so it must follow setContentView and come before any use of
        // them.
        ButterKnife.bind(this);
        emptyState = new LoadingHolder(mEmptyLayout, null);
        emptyState.setEmptyImage("asset:///empty2.png");
        // Uses setSupportActionBar directly, so the display options set in setupToolbar are not
        // applied here.
        setSupportActionBar(this.toolbar);
        configureWebView(this.webView);
        // The page loads last, after the clients and the empty state exist to handle its events.
        loadInitialUrl(this.webView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_activity, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        if (this.webView != null) {
            // The WebView is detached from its parent before being stopped and destroyed.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(this.webView);
            }
            this.webView.stopLoading();
            this.webView.getSettings().setJavaScriptEnabled(false);
            this.webView.clearHistory();
            this.webView.clearView();
            this.webView.removeAllViews();

            this.webView.destroy();
        }
        super.onDestroy();
        // Ends the whole process each time this activity is destroyed for good, along with any other
        // activity running in it; a configuration change recreates the screen instead.
        if (!isChangingConfigurations()) System.exit(0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_webview_activity_close:
                finish();
                return true;
            case R.id.action_webview_activity_reload:
                // Reload clears the error state and shows the WebView again before reloading the
                // same page.
                this.emptyState.setEmpty(false);
                this.webView.setVisibility(View.VISIBLE);
                this.webView.reload();
                return true;
            case R.id.action_webview_activity_open_in_browser:
                String url = this.webView.getUrl();
                // The URL is empty or null before any page has loaded, and then nothing is opened.
                if (!TextUtils.isEmpty(url)) {
                    AppUtils.startIntent(ShortcutIntents.viewIntent(Uri.parse(url)), this);
                }
                return true;
            case R.id.action_bus_webview_activity_local:
                final Bundle bundle = new Bundle();
                // Passes the index of the native bus drawer item as "drawerPosition" so
                // MainActivity, started through EntranceActivity, opens on that item.
                bundle.putInt("drawerPosition", DrawerItems.getInstance(this).indexOfId(
                        R.id.buses_native_drawer_item
                ));
                AppUtils.startIntent(
                        EntranceActivity.newIntent(MainActivity.class, bundle, this),
                        this
                );
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    final class WebClient extends WebViewClient {
        /**
         * Set on a load error and cleared when the next page starts, so onPageFinished does not
         * hide the error message.
         */
        private boolean pageFailed = false;

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return interceptRequest(view, url);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
            return handleUrlOverride(webView, url);
        }

        @Override
        public final void onPageFinished(WebView webView, String url) {
            if (!this.pageFailed) {
                // Only a load without errors hides the loading state; a failed one keeps showing
                // the message from showError.
                emptyState.setEmpty(false);
            }
            onPageFinishedExtra(webView, url);
        }

        @Override
        public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            this.pageFailed = true;
            // A description ending in TIMED_OUT selects errorMessages[1]; one ending in none of
            // the suffixes selects the last message.
            String[] errorMessages = getResources().getStringArray(R.array.network_error);
            // The last message is the fallback for unknown errors
            for (int i = 0; i < errorMessages.length - 1; i++) {
                if (description.endsWith(ERROR_SUFFIXES[i])) {
                    showError(errorMessages[i]);
                    return;
                }
            }
            showError(errorMessages[errorMessages.length - 1]);
        }

        @Override
        public final void onPageStarted(WebView webView, String url, Bitmap icon) {
            this.pageFailed = false;
            // Every new page first shows the loading state and clears the previous failure.
            emptyState.showLoading();
        }

        @Override
        public final void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
            // Defers to the WebViewClient default, which cancels the load on a certificate error.
            super.onReceivedSslError(webView, handler, error);
        }
    }

    public class ChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // While the activity is finishing, the alert counts as handled, so no dialog is shown
            // over a closing screen; the same applies to the three handlers below.
            return isFinishing() || super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            return isFinishing() || super.onJsBeforeUnload(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return isFinishing() || super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return isFinishing() || super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onProgressChanged(WebView webView, int progress) {
            // The spinner stays visible until progress reaches 100.
            WebViewActivity.this.setProgressBarIndeterminateVisibility(progress != 100);
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            // The page's title replaces the activity title each time the page reports one.
            WebViewActivity.this.setTitle(title);
        }
    }
}
