/*
 * A dialog preference that shows ClearPatternLockDialog in place of the library's default dialog.
 * PatternLockFragment routes onDisplayPreferenceDialog through showClearDialog first. That method
 * returns false for other preference types, so the caller falls back to the default handling.
 */
package com.dorlania.mobile3.settings.patternlock.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.util.AttributeSet;

public class ClearPatternLockPreference extends DialogPreference {
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public ClearPatternLockPreference(
      Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  public ClearPatternLockPreference(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public ClearPatternLockPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public ClearPatternLockPreference(Context context) {
    super(context);
  }

  /**
   * Returns true for any ClearPatternLockPreference even when no dialog is shown, so the caller
   * never opens a default dialog on top.
   */
  public static boolean showClearDialog(PreferenceFragmentCompat caller, Preference preference) {
    if (!(preference instanceof ClearPatternLockPreference)) {
      return false;
    }
    FragmentManager fragmentManager = caller.getFragmentManager();
    // Only show the dialog if no preference dialog is already showing
    if (fragmentManager.findFragmentByTag("android.support.v7.preference.PreferenceFragment.DIALOG") == null) {
      ClearPatternLockDialog dialog = ClearPatternLockDialog.newInstance(preference.getKey());
      // The target fragment lets the dialog look up its preference by key through the caller.
      dialog.setTargetFragment(caller, 0);
      dialog.show(fragmentManager, "android.support.v7.preference.PreferenceFragment.DIALOG");
    }
    return true;
  }
}
