package com.dorlania.mobile3.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.n;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dorlania.mobile3.R;

import me.zhanghai.android.materialedittext.MaterialEditText;

/**
 * Dialog preference holding one string. Its MaterialEditText is built from the same attrs, so XML
 * settings such as the hint carry over.
 */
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
		// A layout set in XML is kept. Only when h is 0 is the friendly layout used.
		if (h == 0)
			h = R.layout.preference_dialog_edittext_friendly;
		editText = new MaterialEditText(context, attrs);
		editText.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
		));
		// The edit field is found by android.R.id.edit.
		editText.setId(android.R.id.edit);
		editText.setEnabled(true);
	}

	public static boolean showDialog(android.support.v7.preference.g preferenceFragment, Preference preference) {
		if (preference instanceof FriendlyEditTextPreference) {
			n fragmentManager = preferenceFragment.B;
			// The tag matches the one the support preference fragment uses, so only one dialog
			// shows at a time. True is still returned when one is already open.
			if (fragmentManager.a("android.support.v7.preference.PreferenceFragment.DIALOG") == null) {
				EditTextPreferenceDialog f = EditTextPreferenceDialog.newInstance(preference.r);
				f.a(preferenceFragment, 0);
				f.a(fragmentManager, "android.support.v7.preference.PreferenceFragment.DIALOG");
			}
			return true;
		}

		return false;
	}

	EditText editText;
	String text;

	@Override
	public final Object a(TypedArray a, int index) {
		return a.getString(index);
	}

	@Override
	public final void a(Parcelable state) {
		// State of any other type, or null, goes straight to super.
		if (state == null || !state.getClass().equals(SavedState.class)) {
			super.a(state);
			return;
		}

		SavedState myState = (SavedState) state;
		super.a(myState.getSuperState());
		setText(myState.text);
	}

	public final void setText(String text) {
		// Captured before the change, because d_() is true for empty text. Switching between empty
		// and non-empty notifies through b.
		final boolean wasBlocking = d_();
		// Equal text, including both null, returns with no write or notification.
		if (TextUtils.equals(text, this.text))
			return;

		this.text = text;
		if (g())
			c(text);

		c_();
		c(text);

		boolean isBlocking = d_();
		if (isBlocking != wasBlocking)
			b(isBlocking);
	}

	@Override
	public final void a(boolean restorePersistedValue, Object defaultValue) {
		// On restore, the current text is the fallback passed to d.
		setText(restorePersistedValue ? d(text) : (String) defaultValue);
	}

	@Override
	public final CharSequence c() {
		final String text = this.text;
		// Empty text shows the field's hint. Otherwise the summary is a format pattern: "Name: %s"
		// with "abc" gives "Name: abc". A non-string specifier such as %d throws.
		if (TextUtils.isEmpty(text)) {
			return editText.getHint();
		} else {
			CharSequence summary = super.c();
			return summary != null ? String.format(summary.toString(), text) : (CharSequence) null;
		}
	}

	@Override
	public final Parcelable d() {
		final Parcelable superState = super.d();
		// When v is set, only the super state is saved.
		if (v) {
			return superState;
		}

		SavedState myState = new SavedState(superState);
		myState.text = text;
		return myState;
	}

	@Override
	public final boolean d_() {
		return TextUtils.isEmpty(text) || super.d_();
	}

	/**
	 * writeToParcel and the Parcel constructor must keep the same order: super state first, then
	 * text.
	 */
	static class SavedState extends Preference.a_2 {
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
