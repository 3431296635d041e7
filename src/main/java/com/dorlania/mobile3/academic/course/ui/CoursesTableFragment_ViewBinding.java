/*
 * Connects the CoursesTableFragment view fields to an inflated layout and disconnects them. The
 * parent binding runs first on bind, through super, and last on unbind. Each field is looked up by
 * id in source, and a repeated unbind throws because target has been cleared.
 */
package com.dorlania.mobile3.academic.course.ui;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.Spinner;

import butterknife.internal.Utils;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.main.ui.MainFragment_ViewBinding;

public class CoursesTableFragment_ViewBinding extends MainFragment_ViewBinding {
  private CoursesTableFragment target;

  public CoursesTableFragment_ViewBinding(CoursesTableFragment target, View source) {
    super(target, source);

    this.target = target;

    // coursesEmptyView and semesterView are taken as plain Views, so only their presence is
    // required, not a particular type.
    target.coursesEmptyView = Utils.findRequiredView(source, R.id.courses_empty, "field 'coursesEmptyView'");
    target.semesterView = Utils.findRequiredView(source, R.id.semesters_navigation_view, "field 'semesterView'");
    target.yearSpinner = Utils.findRequiredViewAsType(source, R.id.semesters_years_spinner, "field 'yearSpinner'", Spinner.class);
    target.termSpinner = Utils.findRequiredViewAsType(source, R.id.semesters_terms_spinner, "field 'termSpinner'", Spinner.class);
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.course_coordinator_layout, "field 'coordinatorLayout'", CoordinatorLayout.class);
    // This search button comes from the time table's own id, not the id the course list fragment
    // binds.
    target.searchCoursesFab = Utils.findRequiredViewAsType(source, R.id.course_time_table_search_fab, "field 'searchCoursesFab'", FloatingActionButton.class);
    target.courseTable = Utils.findRequiredViewAsType(source, R.id.course_time_table, "field 'courseTable'", NestedScrollView.class);
  }

  @Override
  public void unbind() {
    CoursesTableFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coursesEmptyView = null;
    target.semesterView = null;
    target.yearSpinner = null;
    target.termSpinner = null;
    target.coordinatorLayout = null;
    target.searchCoursesFab = null;
    target.courseTable = null;

    super.unbind();
  }
}
