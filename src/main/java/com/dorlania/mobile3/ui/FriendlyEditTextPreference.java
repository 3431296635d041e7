/*
 * Dialog-backed text preference that stores a single string and pairs it with a MaterialEditText
 * created from the same XML attributes. showDialog takes a PreferenceFragmentCompat and a
 * preference, and for instances of this class opens an EditTextPreferenceDialog for its key unless
 * one is already shown. setText is the single path for changing the value: it persists, refreshes
 * the view and toggles dependents, and both onSetInitialValue and state restore go through it.
 * Empty text disables dependents and makes the summary fall back to the edit text's hint.
 */
package com.dorlania.mobile3.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dorlania.mobile3.R;

import me.zhanghai.android.materialedittext.MaterialEditText;

public class FriendlyEditTextPreference extends DialogPreference {
	public FriendlyEditTextPreference(Context context) {
		super(context);
		setupEditText(context, null);
	}

	public FriendlyEditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupEditText(context, attrs);
	}

	public FriendlyEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setupEditText(context, attrs);
	}

	private void setupEditText(Context context, AttributeSet attrs) {
		// A layout set in XML is kept. Only when none is set is the friendly layout used.
		if (getDialogLayoutResource() == 0)
			setDialogLayoutResource(R.layout.preference_dialog_edittext_friendly);
		// Built from the preference's own attrs, so hint and input attributes set in XML apply to
		// the field; its hint is what getSummary shows for empty text.
		editText = new MaterialEditText(context, attrs);
		editText.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
		));
		editText.setId(android.R.id.edit);
		editText.setEnabled(true);
	}

	public static boolean showDialog(PreferenceFragmentCompat preferenceFragment, Preference preference) {
		if (preference instanceof FriendlyEditTextPreference) {
			FragmentManager fragmentManager = preferenceFragment.getFragmentManager();
			// A dialog already present under this tag blocks another one, so repeated taps open
			// only one.
			if (fragmentManager.findFragmentByTag("android.support.v7.preference.PreferenceFragment.DIALOG") == null) {
				EditTextPreferenceDialog f = EditTextPreferenceDialog.newInstance(preference.getKey());
				f.setTargetFragment(preferenceFragment, 0);
				f.show(fragmentManager, "android.support.v7.preference.PreferenceFragment.DIALOG");
			}
			// Returns true for this preference type even when no new dialog was opened; false lets
			// the caller fall through to its default handling.
			return true;
		}

		return false;
	}

	EditText editText;
	String text;

	@Override
	public final Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}

	@Override
	public final void onRestoreInstanceState(Parcelable state) {
		// Only a SavedState produced by onSaveInstanceState carries text; any other state,
		// including null, goes straight to the superclass.
		if (state == null || !state.getClass().equals(SavedState.class)) {
			super.onRestoreInstanceState(state);
			return;
		}

		SavedState myState = (SavedState) state;
		super.onRestoreInstanceState(myState.getSuperState());
		setText(myState.text);
	}

	public final void setText(String text) {
		// Captured before the change, because shouldDisableDependents() is true for empty text.
		// Switching between empty and non-empty notifies through notifyDependencyChange.
		final boolean wasBlocking = shouldDisableDependents();
		// The same text, including two nulls, returns early, so nothing is persisted or notified.
		if (TextUtils.equals(text, this.text))
			return;

		this.text = text;
		if (shouldPersist())
			persistString(text);

		notifyChanged();
		persistString(text);

		boolean isBlocking = shouldDisableDependents();
		if (isBlocking != wasBlocking)
			notifyDependencyChange(isBlocking);
	}

	@Override
	public final void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// On restore, the current text is the fallback passed to getPersistedString.
		setText(restorePersistedValue ? getPersistedString(text) : (String) defaultValue);
	}

	@Override
	public final CharSequence getSummary() {
		final String text = this.text;
		if (TextUtils.isEmpty(text)) {
			return editText.getHint();
		} else {
			CharSequence summary = super.getSummary();
			// The summary resource is a format pattern with the text as its single argument, e.g.
			// "Server: %s" with "abc" gives "Server: abc"; no summary gives null.
			return summary != null ? String.format(summary.toString(), text) : (CharSequence) null;
		}
	}

	@Override
	public final Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();
		// When the preference is persistent, only the super state is saved.
		if (isPersistent()) {
			return superState;
		}

		// For a non-persistent preference the text would otherwise be lost on recreation, so it is
		// parcelled alongside the super state.
		SavedState myState = new SavedState(superState);
		myState.text = text;
		return myState;
	}

	@Override
	public final boolean shouldDisableDependents() {
		return TextUtils.isEmpty(text) || super.shouldDisableDependents();
	}

	/**
	 * The parcel holds the super state followed by one string; writeToParcel and the Parcel
	 * constructor must keep that order.
	 */
	static class SavedState extends Preference.BaseSavedState {
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			@Override
			public final SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override
			public final SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};

		String text;

		public SavedState(Parcel source) {
			super(source);
			text = source.readString();
		}

		public SavedState(Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeString(text);
		}
	}
}
