/*
 * List preference that builds its own single-choice AlertDialog on click instead of the default
 * dialog. It reports each confirmed pick to an optional OnValueSelectedListener, together with
 * whether the pick differs from the previous value. selectedIndex holds the highlighted row
 * between opening the dialog and pressing the positive button.
 */
package com.dorlania.mobile3.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;

public class FriendlyListPreference extends ListPreferenceCompat {
	public OnValueSelectedListener listener;
	private int selectedIndex;

	public FriendlyListPreference(Context context) {
		super(context);
	}

	public FriendlyListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FriendlyListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public FriendlyListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public final void onClick() {
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext());
		builder.setTitle(getDialogTitle());
		builder.setPositiveButton(getPositiveButtonText(), new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				// findIndexOfValue gives -1 when the current value is not among the entry values,
				// so confirming without picking a row closes the dialog unchanged.
				if (selectedIndex < 0) {
					dialog.dismiss();
					return;
				}
				String value = String.valueOf(getEntryValues()[selectedIndex]);
				// Compares against the current value before setValue(value) is applied.
				boolean changed = !TextUtils.equals(value, getValue());
				setValue(value);
				// The listener is told even when the same value is confirmed again, with changed
				// false.
				if (listener != null)
					listener.onValueSelected(value, changed);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(getNegativeButtonText(), new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// The dialog always opens on the index of the value, so an earlier unconfirmed pick is
		// discarded.
		selectedIndex = findIndexOfValue(getValue());
		builder.setSingleChoiceItems(getEntries(), selectedIndex, new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				// Tapping a row only records it; nothing is stored until the positive button is
				// pressed.
				selectedIndex = which;
			}
		});
		builder.create().show();
	}

	public interface OnValueSelectedListener {
		void onValueSelected(String value, boolean changed);
	}
}
