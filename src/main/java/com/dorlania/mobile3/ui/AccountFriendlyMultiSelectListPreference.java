package com.dorlania.mobile3.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.dorlania.mobile3.util.AccountPreferences;
import com.dorlania.mobile3.util.MetadataUtil;

import java.util.Set;

/**
 * Multi-select list preference whose set is read through MetadataUtil and written through
 * AccountPreferences.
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
	public final void a(boolean restorePersistedValue, Object defaultValue) {
		// If MetadataUtil reports an account value for r, the restore path is taken and the XML
		// default is dropped.
		if (restorePersistedValue || MetadataUtil.isAccountKey(r, j))
			super.a(true, null);
		else
			super.a(false, defaultValue);
	}

	@Override
	public final boolean b(Set<String> values) {
		if (g()) {
			// If the lookup falls back to the null default, equals is false and the set is
			// written. values must not be null, or equals throws.
			if (values.equals(c((Set<String>) null)))
				return true;
			AccountPreferences.edit(j).put(r, values);
			return true;
		} else
			return false;
	}

	@Override
	public final Set<String> c(Set<String> defaultReturnValue) {
		return g() ? MetadataUtil.getAccountStringSet(r, defaultReturnValue, j) : defaultReturnValue;
	}
}
