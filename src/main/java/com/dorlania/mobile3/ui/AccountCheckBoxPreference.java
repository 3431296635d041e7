package com.dorlania.mobile3.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v7.preference.CheckBoxPreference;
import android.util.AttributeSet;

import com.dorlania.mobile3.util.AccountPreferences;
import com.dorlania.mobile3.util.MetadataUtil;

/**
 * Checkbox preference whose value is read through MetadataUtil and written through
 * AccountPreferences.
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
	public final void a(boolean restorePersistedValue, Object defaultValue) {
		// If MetadataUtil reports an account value for r, the restore path is taken and the XML
		// default is dropped.
		if (restorePersistedValue || MetadataUtil.isAccountKey(r, j))
			super.a(true, null);
		else
			super.a(false, defaultValue);
	}

	@Override
	public final boolean d(boolean value) {
		if (g()) {
			// Passing !value as the fallback means a missing stored value can never match, so it
			// always gets written. Only an unchanged stored value skips the write.
			if (value == e(!value))
				return true;
			AccountPreferences.edit(j).put(r, value);
			return true;
		} else
			return false;
	}

	@Override
	public final boolean e(boolean defaultReturnValue) {
		return g() ? MetadataUtil.getAccountBoolean(r, defaultReturnValue, j) : defaultReturnValue;
	}
}
