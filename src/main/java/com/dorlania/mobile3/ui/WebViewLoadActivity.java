/*
 * WebViewActivity that passes the first URL override to onFirstLoad and returns true for it, then
 * returns false for every later URL. On the second page finish it clears the WebView history once.
 */
package com.dorlania.mobile3.ui;

import android.webkit.WebView;

public abstract class WebViewLoadActivity extends WebViewActivity
{
    private boolean loadHandled = false;
    private boolean firstPageFinished = false;
    private boolean historyCleared = false;

    protected abstract void onFirstLoad(WebView webView);

    @Override
    protected final boolean handleUrlOverride(WebView webView, String url)
    {
        if (!loadHandled)
        {
            onFirstLoad(webView);
            loadHandled = true;
            return true;
        }
        //Handle URL only the first time
        return false;
    }

    @Override
    protected final void onPageFinishedExtra(WebView webView, String url)
    {
        super.onPageFinishedExtra(webView, url);

        // The first finish is skipped. At the second finish the history still holds the first
        // page, so clearing there removes it, and historyCleared keeps later finishes from
        // clearing again.
        if (!firstPageFinished)
        {
            firstPageFinished = true;
            return;
        }
        else
        {
            if (!historyCleared)
            {
                //Don't allow going back to the initial page
                webView.clearHistory();
                historyCleared = true;
            }
        }
    }
}
