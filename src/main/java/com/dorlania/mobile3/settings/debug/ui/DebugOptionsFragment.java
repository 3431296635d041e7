package com.dorlania.mobile3.settings.debug.ui;

import android.support.v7.preference.g;

import com.dorlania.mobile3.R;

public class DebugOptionsFragment extends g {
  @Override
  public final void W() {
    // All debug entries are declared in R.xml.preferences_debug_options.
    d(R.xml.preferences_debug_options);
  }
}
