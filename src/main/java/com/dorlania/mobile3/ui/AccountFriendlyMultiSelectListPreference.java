/*
 * Routes a multi-select list preference's string-set storage through AccountPreferences, keyed by
 * getKey(), in place of the default preference storage. getPersistedStringSet reads and
 * persistStringSet writes only while shouldPersist() is true. Otherwise reads return the given
 * default and writes return false. onSetInitialValue chooses between the stored set and the XML
 * default.
 */
package com.dorlania.mobile3.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.dorlania.mobile3.util.AccountPreferences;

import java.util.Set;

/**
 * Multi-select list preference whose set is read and written through AccountPreferences.
 */
public class AccountFriendlyMultiSelectListPreference extends FriendlyMultiSelectListPreference {
	public AccountFriendlyMultiSelectListPreference(Context context) {
		super(context);
	}

	public AccountFriendlyMultiSelectListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AccountFriendlyMultiSelectListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public AccountFriendlyMultiSelectListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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
	public final boolean persistStringSet(Set<String> values) {
		if (shouldPersist()) {
			// A null fallback makes an absent key compare unequal to any non-null set, so the
			// first write goes through. A stored set equal to the new one skips the edit but still
			// reports success.
			if (values.equals(getPersistedStringSet((Set<String>) null)))
				return true;
			AccountPreferences.edit(getContext()).put(getKey(), values);
			return true;
		} else
			return false;
	}

	@Override
	public final Set<String> getPersistedStringSet(Set<String> defaultReturnValue) {
		return shouldPersist() ? AccountPreferences.readStringSet(getKey(), defaultReturnValue, getContext()) : defaultReturnValue;
	}
}
