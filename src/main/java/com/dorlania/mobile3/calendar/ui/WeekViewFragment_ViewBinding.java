/*
 * Extends the base fragment binding with WeekViewFragment's pager, looked up by id and required to
 * be a ViewPager. unbind clears the pager and throws if called twice, then lets the base binding
 * clear its own fields.
 */
package com.dorlania.mobile3.calendar.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.internal.Utils;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.main.ui.MainFragment_ViewBinding;

public class WeekViewFragment_ViewBinding extends MainFragment_ViewBinding {
  private WeekViewFragment target;

  public WeekViewFragment_ViewBinding(WeekViewFragment target, View source) {
    super(target, source);

    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.calendar_week_view_pager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    WeekViewFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mViewPager = null;

    // The parent's fields are released after this class's, the reverse of the constructor, which
    // binds the parent first.
    super.unbind();
  }
}
