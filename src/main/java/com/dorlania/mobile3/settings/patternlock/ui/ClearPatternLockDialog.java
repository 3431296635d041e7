/*
 * Confirmation dialog for clearing the pattern lock. newInstance stores the preference key under
 * the "key" argument. When the dialog closes with a positive result, the stored pattern is removed
 * from AccountPreferences and a toast confirms it. A negative close does nothing.
 */
package com.dorlania.mobile3.settings.patternlock.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.preference.PreferenceDialogFragmentCompat;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.util.AccountPreferences;
import com.dorlania.mobile3.util.ToastUtils;

public final class ClearPatternLockDialog extends PreferenceDialogFragmentCompat {
  public static ClearPatternLockDialog newInstance(String key) {
    ClearPatternLockDialog fragment = new ClearPatternLockDialog();
    final Bundle b = new Bundle(1);
    b.putString("key", key);
    fragment.setArguments(b);
    return fragment;
  }

  @Override
  public final void onDialogClosed(boolean positiveResult) {
    if (positiveResult) {
      final FragmentActivity activity = getActivity();
      AccountPreferences.remove("metadata_key_pattern_lock_pattern", activity);
      ToastUtils.showResource(R.string.pattern_lock_pattern_cleared, activity);
    }
  }
}
