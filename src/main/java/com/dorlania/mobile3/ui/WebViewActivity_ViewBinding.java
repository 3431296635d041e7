/*
 * Fills WebViewActivity's toolbar, mEmptyLayout and webView fields with views found by id in the
 * given source view, and clears them again on unbind.
 */
package com.dorlania.mobile3.ui;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorlania.mobile3.R;

public class WebViewActivity_ViewBinding implements Unbinder {
    private WebViewActivity target;

    public WebViewActivity_ViewBinding(WebViewActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when a view is missing or of the wrong type, so the layout
        // must contain all three ids.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.mEmptyLayout = Utils.findRequiredViewAsType(source, R.id.loading_empty_item_layout, "field 'mEmptyLayout'", FrameLayout.class);
        target.webView = Utils.findRequiredViewAsType(source, R.id.webview_activity_web, "field 'webView'", WebView.class);
    }

    @Override
    public void unbind() {
        WebViewActivity target = this.target;
        // target is nulled on the first unbind, so a second call throws instead of clearing fields
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.mEmptyLayout = null;
        target.webView = null;
    }
}
