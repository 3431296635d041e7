package com.dorlania.mobile3.box.ui;

import android.view.View;

/**
 * The download FAB hides, and the download screen opens once it is gone (HideFabRunnable).
 */
final class DownloadFabClickListener implements View.OnClickListener {
	private final BoxActivity activity;

	DownloadFabClickListener(final BoxActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		BoxActivity.hideDownloadFabAndPostRunnable(activity);
	}
}
