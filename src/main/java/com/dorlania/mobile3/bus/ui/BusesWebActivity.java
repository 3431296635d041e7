package com.dorlania.mobile3.bus.ui;

import android.net.Uri;
import android.view.Menu;
import android.webkit.WebView;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.ui.WebViewActivity;

/**
 * The bus schedule as a web page, opened from the drawer. Its "local" menu item, handled by
 * WebViewActivity, goes back to the native bus screen.
 */
public class BusesWebActivity extends WebViewActivity {
    private static final Uri BUSES_URI = Uri.parse("https://app.campus.example/bus/");

    @Override
    protected void loadInitialUrl(WebView webView) {
        webView.loadUrl(BUSES_URI.toString());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The other web screens leave this item hidden.
        menu.findItem(R.id.action_bus_webview_activity_local).setVisible(true);
        return true;
    }
}
