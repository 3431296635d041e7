/*
 * WebView screen that lets the first URL override load in place and opens every later link in a
 * new WebViewActivity instead.
 */
package com.dorlania.mobile3.ui;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

public class LauncherWebViewActivity extends WebViewActivity {

    private boolean initialLoadDone = false;

    @Override
    protected final boolean handleUrlOverride(WebView view, String url) {
        if (!this.initialLoadDone) {
            this.initialLoadDone = true;
            return false;
        }
        startActivity(new Intent(this, WebViewActivity.class).setData(Uri.parse(url)));
        return true;
    }
}
