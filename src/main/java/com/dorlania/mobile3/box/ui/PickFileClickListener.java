package com.dorlania.mobile3.box.ui;

import android.view.View;

/**
 * A tap on the file area lets the user choose the file to upload.
 */
final class PickFileClickListener implements View.OnClickListener {
	private final UploadActivity activity;

	PickFileClickListener(final UploadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		activity.pickFile();
	}
}
