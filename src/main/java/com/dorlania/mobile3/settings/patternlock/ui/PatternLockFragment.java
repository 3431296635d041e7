package com.dorlania.mobile3.settings.patternlock.ui;

import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.g;

import com.dorlania.mobile3.R;

public class PatternLockFragment extends g {
  @Override
  public final void W() {
    d(R.xml.preferences_pattern_lock);
  }

  @Override
  public final void a(Bundle savedInstanceState) {
    super.a(savedInstanceState);
  }

  @Override
  public final void d(Preference preference) {
    // Clear-lock preferences are handled here; every other preference goes to the superclass
    // handling.
    if (!ClearPatternLockPreference.showClearDialog(this, preference)) {
      super.d(preference);
    }
  }
}
