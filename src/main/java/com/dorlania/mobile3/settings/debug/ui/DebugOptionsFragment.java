/*
 * Builds the debug options preference screen by inflating the preferences_debug_options XML
 * resource when the fragment creates its preferences.
 */
package com.dorlania.mobile3.settings.debug.ui;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.dorlania.mobile3.R;

public class DebugOptionsFragment extends PreferenceFragmentCompat {
  @Override
  public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    addPreferencesFromResource(R.xml.preferences_debug_options);
  }
}
