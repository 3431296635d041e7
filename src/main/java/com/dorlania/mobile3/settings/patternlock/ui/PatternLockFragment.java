/*
 * Builds the pattern lock settings from the preferences_pattern_lock XML resource. Each preference
 * dialog request goes first to ClearPatternLockPreference.showClearDialog, and the default dialog
 * is used only when that returns false.
 */
package com.dorlania.mobile3.settings.patternlock.ui;

import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.dorlania.mobile3.R;

public class PatternLockFragment extends PreferenceFragmentCompat {
  @Override
  public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    addPreferencesFromResource(R.xml.preferences_pattern_lock);
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public final void onDisplayPreferenceDialog(Preference preference) {
    if (!ClearPatternLockPreference.showClearDialog(this, preference)) {
      super.onDisplayPreferenceDialog(preference);
    }
  }
}
