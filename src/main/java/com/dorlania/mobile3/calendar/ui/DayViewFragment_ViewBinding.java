/*
 * Binds the day pager view from the inflated layout into DayViewFragment.viewPager after the
 * parent MainFragment bindings, and clears it on unbind before the parent releases its own.
 */
package com.dorlania.mobile3.calendar.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.internal.Utils;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.main.ui.MainFragment_ViewBinding;

public class DayViewFragment_ViewBinding extends MainFragment_ViewBinding {
  private DayViewFragment target;

  public DayViewFragment_ViewBinding(DayViewFragment target, View source) {
    super(target, source);

    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.calendar_day_view_pager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    DayViewFragment target = this.target;
    // A second unbind fails, since the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;

    super.unbind();
  }
}
