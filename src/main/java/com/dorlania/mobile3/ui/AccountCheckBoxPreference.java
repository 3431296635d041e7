/*
 * Binds a support-library checkbox preference to AccountPreferences instead of the default
 * preference storage, keyed by getKey(). Reads go through getPersistedBoolean and writes through
 * persistBoolean. When shouldPersist() is false, reads return the caller's default and writes
 * report false without storing anything. onSetInitialValue decides whether the stored value or the
 * XML default seeds the checkbox.
 */
package com.dorlania.mobile3.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v7.preference.CheckBoxPreference;
import android.util.AttributeSet;

import com.dorlania.mobile3.util.AccountPreferences;

/**
 * Checkbox preference whose value is read and written through AccountPreferences.
 */
public class AccountCheckBoxPreference extends CheckBoxPreference {
	public AccountCheckBoxPreference(Context context) {
		super(context);
	}

	public AccountCheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AccountCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(21)
	public AccountCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public final void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// If AccountPreferences reports an account value for the key, the restore path is taken and the XML
		// default is dropped.
		if (restorePersistedValue || AccountPreferences.isAccountKey(getKey(), getContext()))
			super.onSetInitialValue(true, null);
		else
			super.onSetInitialValue(false, defaultValue);
	}

	@Override
	public final boolean persistBoolean(boolean value) {
		if (shouldPersist()) {
			// Reading with the opposite of value as the fallback means a missing key never equals
			// value, so the first write is never skipped. For example, writing true on an absent
			// key reads false, differs, and is stored.
			if (value == getPersistedBoolean(!value))
				return true;
			AccountPreferences.edit(getContext()).put(getKey(), value);
			return true;
		} else
			return false;
	}

	@Override
	public final boolean getPersistedBoolean(boolean defaultReturnValue) {
		return shouldPersist() ? AccountPreferences.getBoolean(getKey(), defaultReturnValue, getContext()) : defaultReturnValue;
	}
}
