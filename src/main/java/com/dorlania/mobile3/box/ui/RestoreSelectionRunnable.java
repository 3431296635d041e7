package com.dorlania.mobile3.box.ui;

/**
 * Runs after the download screen (request 2) has returned: brings back the download FAB hidden on
 * the way out, unless an action mode is open.
 */
final class RestoreSelectionRunnable implements Runnable {
	private final BoxActivity activity;

	RestoreSelectionRunnable(final BoxActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		BoxActivity.updateDownloadFabVisibility(activity, true);
	}
}
