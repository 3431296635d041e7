package com.dorlania.mobile3.box.ui;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * The keyboard's action key on the code field submits the code.
 */
final class CodeEditorActionListener implements TextView.OnEditorActionListener {
	private final DownloadActivity activity;

	CodeEditorActionListener(final DownloadActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
		activity.submitCode();
		return true;
	}
}
