/*
 * Connects the CoursesFragment view fields to the views of an inflated layout and disconnects them
 * again. The constructor lets the parent binding run first through super, then looks up each view
 * by id and stores it in the target's field. unbind clears those fields before calling the
 * parent's unbind. A second unbind throws, because target is already null.
 */
package com.dorlania.mobile3.academic.course.ui;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Spinner;

import butterknife.internal.Utils;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.main.ui.RefreshableMainFragment_ViewBinding;

public class CoursesFragment_ViewBinding extends RefreshableMainFragment_ViewBinding {
  private CoursesFragment target;

  public CoursesFragment_ViewBinding(CoursesFragment target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup raises an error naming the quoted field if the id is missing from source or has
    // another type. semesterView is taken as a plain View, so any view type is accepted.
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.course_coordinator_layout, "field 'coordinatorLayout'", CoordinatorLayout.class);
    target.coursesList = Utils.findRequiredViewAsType(source, R.id.courses, "field 'coursesList'", RecyclerView.class);
    target.semesterView = Utils.findRequiredView(source, R.id.semesters_navigation_view, "field 'semesterView'");
    target.yearSpinner = Utils.findRequiredViewAsType(source, R.id.semesters_years_spinner, "field 'yearSpinner'", Spinner.class);
    target.termSpinner = Utils.findRequiredViewAsType(source, R.id.semesters_terms_spinner, "field 'termSpinner'", Spinner.class);
    target.mEmptyLayout = Utils.findRequiredViewAsType(source, R.id.loading_empty_item_layout, "field 'mEmptyLayout'", FrameLayout.class);
    target.searchCoursesFab = Utils.findRequiredViewAsType(source, R.id.course_search_fab, "field 'searchCoursesFab'", FloatingActionButton.class);
  }

  @Override
  public void unbind() {
    CoursesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coordinatorLayout = null;
    target.coursesList = null;
    target.semesterView = null;
    target.yearSpinner = null;
    target.termSpinner = null;
    target.mEmptyLayout = null;
    target.searchCoursesFab = null;

    super.unbind();
  }
}
