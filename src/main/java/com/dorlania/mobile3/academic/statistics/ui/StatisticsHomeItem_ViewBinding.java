/*
 * Connects a StatisticsHomeItem to its views. The constructor looks up seven required views by id
 * in the inflated layout and assigns each to the matching fragment field. unbind sets those fields
 * and the stored target to null, so any later unbind call throws.
 */
package com.dorlania.mobile3.academic.statistics.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorlania.mobile3.R;

public class StatisticsHomeItem_ViewBinding implements Unbinder {
  private StatisticsHomeItem target;

  public StatisticsHomeItem_ViewBinding(StatisticsHomeItem target, View source) {
    this.target = target;

    // Each lookup is required and type-checked; the string names the field for the error message.
    target.allGpaCreditText = Utils.findRequiredViewAsType(source, R.id.home_statistics_all_gpa_credit, "field 'allGpaCreditText'", TextView.class);
    target.majorGpaCreditText = Utils.findRequiredViewAsType(source, R.id.home_statistics_major_gpa_credit, "field 'majorGpaCreditText'", TextView.class);
    target.allGpaCreditTextDiff = Utils.findRequiredViewAsType(source, R.id.home_statistics_all_gpa_credit_diff, "field 'allGpaCreditTextDiff'", TextView.class);
    target.majorGpaCreditTextDiff = Utils.findRequiredViewAsType(source, R.id.home_statistics_major_gpa_credit_diff, "field 'majorGpaCreditTextDiff'", TextView.class);
    target.allNameText = Utils.findRequiredViewAsType(source, R.id.home_statistics_all_name, "field 'allNameText'", TextView.class);
    target.visibilityButton = Utils.findRequiredViewAsType(source, R.id.icon_visibility, "field 'visibilityButton'", ImageButton.class);
    target.changeModButton = Utils.findRequiredViewAsType(source, R.id.icon_chmod, "field 'changeModButton'", ImageButton.class);
  }

  @Override
  public void unbind() {
    StatisticsHomeItem target = this.target;
    // A null target means unbind already ran, so a second call is rejected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.allGpaCreditText = null;
    target.majorGpaCreditText = null;
    target.allGpaCreditTextDiff = null;
    target.majorGpaCreditTextDiff = null;
    target.allNameText = null;
    target.visibilityButton = null;
    target.changeModButton = null;
  }
}
