package com.dorlania.mobile3.box.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Clears the error shown on a box screen's code field as soon as the user edits the code.
 */
final class CodeTextWatcher implements TextWatcher {
	private final EditText codeEdit;

	CodeTextWatcher(final DownloadActivity activity) {
		codeEdit = activity.codeEdit;
	}

	CodeTextWatcher(final UploadActivity activity) {
		codeEdit = activity.codeEdit;
	}

	@Override
	public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
	}

	@Override
	public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
	}

	@Override
	public void afterTextChanged(final Editable s) {
		if (codeEdit.getError() != null) {
			codeEdit.setError(null);
		}
	}
}
