/*
 * Connects the theme color screen's fields to views in its layout, and later releases them. The
 * constructor looks up each view by id and stores it straight into the activity's fields, so it
 * must run after the layout is set. unbind reverses every one of those assignments. One binding
 * object holds one activity reference, and unbinding is allowed only once.
 */
package com.dorlania.mobile3.settings.ui;

import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.flask.colorpicker.ColorPickerView;
import com.dorlania.mobile3.R;

public class ThemeColorActivity_ViewBinding implements Unbinder {
  private ThemeColorActivity activity;

  /**
   * Each lookup fails when the id is absent or the view has another type, and the quoted field
   * name goes into the message. A layout missing any of these ten views therefore stops binding at
   * construction.
   */
  public ThemeColorActivity_ViewBinding(ThemeColorActivity activity, View view) {
    this.activity = activity;
    // Uses the platform content id rather than an id from the app's resources.
    activity.mContentView = Utils.findRequiredView(view, android.R.id.content, "field 'mContentView'");
    activity.toolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    activity.themeTable = Utils.findRequiredViewAsType(view, R.id.preference_theme_table, "field 'themeTable'", TableLayout.class);
    activity.seasonThemePreference = Utils.findRequiredViewAsType(view, R.id.season_theme_preference, "field 'seasonThemePreference'", RelativeLayout.class);
    activity.seasonThemeSwitch = Utils.findRequiredViewAsType(view, R.id.season_theme_switch, "field 'seasonThemeSwitch'", SwitchCompat.class);
    activity.seasonThemeDescription = Utils.findRequiredViewAsType(view, R.id.season_theme_description, "field 'seasonThemeDescription'", TextView.class);
    activity.customThemeColorSwitch = Utils.findRequiredViewAsType(view, R.id.custom_theme_color_switch, "field 'customThemeColorSwitch'", SwitchCompat.class);
    activity.customThemeColorDescription = Utils.findRequiredViewAsType(view, R.id.custom_theme_color_description, "field 'customThemeColorDescription'", TextView.class);
    activity.colorPickerViewLayout = Utils.findRequiredViewAsType(view, R.id.color_picker_view_layout, "field 'colorPickerViewLayout'", LinearLayout.class);
    activity.colorPickerView = Utils.findRequiredViewAsType(view, R.id.color_picker_view, "field 'colorPickerView'", ColorPickerView.class);
  }

  @Override
  public void unbind() {
    ThemeColorActivity activity = this.activity;
    // A null activity means unbind already ran, so a second call throws instead of silently doing
    // nothing.
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the binding keeps no reference to the activity and the check
    // above catches any later call.
    this.activity = null;

    activity.mContentView = null;
    activity.toolbar = null;
    activity.themeTable = null;
    activity.seasonThemePreference = null;
    activity.seasonThemeSwitch = null;
    activity.seasonThemeDescription = null;
    activity.customThemeColorSwitch = null;
    activity.customThemeColorDescription = null;
    activity.colorPickerViewLayout = null;
    activity.colorPickerView = null;
  }
}
