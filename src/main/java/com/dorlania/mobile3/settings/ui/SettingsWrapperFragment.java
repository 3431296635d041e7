/*
 * Supplies the settings screen's view by inflating its wrapper layout, on top of the shared main
 * fragment type.
 */
package com.dorlania.mobile3.settings.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.main.ui.MainFragment;

public class SettingsWrapperFragment extends MainFragment {

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Passing false leaves attaching the view to the fragment system, which adds the returned view
    // itself.
    return inflater.inflate(R.layout.fragment_settings_wrapper, container, false);
  }
}
