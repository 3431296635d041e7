package com.dorlania.mobile3.box.ui;

import android.content.Intent;

/**
 * Runs when the download FAB's hide animation is over: opens the download screen under request 2.
 */
final class HideFabRunnable implements Runnable {
	private final BoxActivity activity;

	HideFabRunnable(final BoxActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.startActivityForResult(new Intent(activity, DownloadActivity.class), 2);
	}
}
