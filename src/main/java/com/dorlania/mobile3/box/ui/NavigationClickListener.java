package com.dorlania.mobile3.box.ui;

import android.app.Activity;
import android.view.View;

/**
 * The toolbar's navigation button closes the box screen.
 */
final class NavigationClickListener implements View.OnClickListener {
	private final Activity activity;

	NavigationClickListener(final Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		activity.finish();
	}
}
