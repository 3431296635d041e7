/*
 * Exposes finish to page JavaScript; bridge calls arrive off the UI thread, so the owning
 * activity's finish is posted to the UI thread.
 */
package com.dorlania.mobile3.webapp.app;

import android.webkit.JavascriptInterface;

import com.dorlania.mobile3.webapp.ui.WebAppBaseActivity;

/**
 * A Java Bridge to use in {@link WebAppBaseActivity}
 */
public final class WebAppBridge {

	WebAppBaseActivity activity;

	public WebAppBridge(WebAppBaseActivity activity) {
		this.activity = activity;
	}

	@JavascriptInterface
	public final void finish() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				activity.finish();
			}
		});
	}
}
