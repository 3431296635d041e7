package com.dorlania.mobile3.box.ui;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * The keyboard's action key on the code field submits the upload form.
 */
final class SubmitOnEditorActionListener implements TextView.OnEditorActionListener {
	private final UploadActivity activity;

	SubmitOnEditorActionListener(final UploadActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
		activity.validateAndSubmit();
		return true;
	}
}
