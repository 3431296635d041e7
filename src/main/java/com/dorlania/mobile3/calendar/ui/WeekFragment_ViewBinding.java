/*
 * Binds WeekFragment's week view from a layout by id, failing if it is missing or of another type;
 * unbind clears the field once and throws on any later call.
 */
package com.dorlania.mobile3.calendar.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alamkanak.weekview.NoHorizontalScrollWeekView;
import com.dorlania.mobile3.R;

public class WeekFragment_ViewBinding implements Unbinder {
  private WeekFragment target;

  public WeekFragment_ViewBinding(WeekFragment target, View source) {
    this.target = target;

    target.mWeekView = Utils.findRequiredViewAsType(source, R.id.week_view, "field 'mWeekView'", NoHorizontalScrollWeekView.class);
  }

  @Override
  public void unbind() {
    WeekFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing the target first is what makes a second unbind throw.
    this.target = null;

    target.mWeekView = null;
  }
}
