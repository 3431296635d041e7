/*
 * Assigns StatisticsFragment's view fields from an inflated view and clears them again when the
 * binding is released. Required lookups are used for the list and the empty-state layout, and
 * optional lookups for the eight overview TextViews, which are left null when the chosen layout
 * lacks them. The superclass binds its own fields first in the constructor and releases them last
 * in unbind.
 */
package com.dorlania.mobile3.academic.statistics.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.main.ui.RefreshableMainFragment_ViewBinding;

public class StatisticsFragment_ViewBinding extends RefreshableMainFragment_ViewBinding {
  /**
   * Non-null only while the binding is active; unbind sets it to null and uses that to detect a
   * second call.
   */
  private StatisticsFragment target;

  public StatisticsFragment_ViewBinding(StatisticsFragment target, View source) {
    super(target, source);

    this.target = target;

    // A required lookup fails if the layout has no view with this id, so both layouts must contain
    // the list and the empty-state layout.
    target.statisticsList = Utils.findRequiredViewAsType(source, R.id.statistics, "field 'statisticsList'", RecyclerView.class);
    // An optional lookup yields null when the id is absent, which is why the fragment null-checks
    // each overview view before writing to it.
    target.grs_allCreditText = Utils.findOptionalViewAsType(source, R.id.statistics_grs_overview_item_all_credit, "field 'grs_allCreditText'", TextView.class);
    target.grs_majorCreditText = Utils.findOptionalViewAsType(source, R.id.statistics_grs_overview_item_major_credit, "field 'grs_majorCreditText'", TextView.class);
    target.allCreditText = Utils.findOptionalViewAsType(source, R.id.statistics_overview_item_all_credit_value, "field 'allCreditText'", TextView.class);
    target.allGradeText_5 = Utils.findOptionalViewAsType(source, R.id.statistics_overview_item_all_five_value, "field 'allGradeText_5'", TextView.class);
    target.allGradeText_4 = Utils.findOptionalViewAsType(source, R.id.statistics_overview_item_all_four_value, "field 'allGradeText_4'", TextView.class);
    target.allGradeText_100 = Utils.findOptionalViewAsType(source, R.id.statistics_overview_item_all_hundred_value, "field 'allGradeText_100'", TextView.class);
    target.majorCreditText = Utils.findOptionalViewAsType(source, R.id.statistics_overview_item_major_credit_value, "field 'majorCreditText'", TextView.class);
    target.majorGradeText = Utils.findOptionalViewAsType(source, R.id.statistics_overview_item_major_grade_value, "field 'majorGradeText'", TextView.class);
    target.mEmptyLayout = Utils.findRequiredViewAsType(source, R.id.loading_empty_item_layout, "field 'mEmptyLayout'", FrameLayout.class);
  }

  @Override public void unbind() {
    StatisticsFragment target = this.target;
    // A second unbind throws instead of silently clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field stops the fragment from holding destroyed views after its view is
    // torn down.
    target.statisticsList = null;
    target.grs_allCreditText = null;
    target.grs_majorCreditText = null;
    target.allCreditText = null;
    target.allGradeText_5 = null;
    target.allGradeText_4 = null;
    target.allGradeText_100 = null;
    target.majorCreditText = null;
    target.majorGradeText = null;
    target.mEmptyLayout = null;

    // Runs after this class's fields are cleared, so the superclass releases its bindings last.
    super.unbind();
  }
}
