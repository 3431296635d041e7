package com.dorlania.mobile3.box.ui;

import android.support.v7.widget.RecyclerView;

/**
 * Hides the download FAB while the list scrolls down and shows it again when it scrolls up.
 */
final class FilesScrollListener extends RecyclerView.OnScrollListener {
	private final BoxActivity activity;

	FilesScrollListener(final BoxActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
		if (dy > 0) {
			BoxActivity.updateDownloadFabVisibility(activity, false);
		} else if (dy < 0) {
			BoxActivity.updateDownloadFabVisibility(activity, true);
		}
	}
}
