/*
 * Fills the six view fields of CourseListActivity from a root view and clears them again. The
 * constructor looks up each id with findRequiredViewAsType, which fails when a view is missing or
 * has the wrong type. unbind nulls the stored target first and then the same six fields. Because
 * the target is then null, a second unbind throws IllegalStateException.
 */
package com.dorlania.mobile3.academic.course.ui;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorlania.mobile3.R;

public class CourseListActivity_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run; unbind uses this as its "already cleared" check.
   */
  private CourseListActivity target;

  public CourseListActivity_ViewBinding(CourseListActivity target, View source) {
    this.target = target;

    // The quoted field description goes into the error message when the lookup fails.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.pull_to_refresh, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.mCourseList = Utils.findRequiredViewAsType(source, R.id.course_list, "field 'mCourseList'", RecyclerView.class);
    target.mCoordinatorLayout = Utils.findRequiredViewAsType(source, R.id.course_coordinator_layout, "field 'mCoordinatorLayout'", CoordinatorLayout.class);
    target.mSearchCoursesFab = Utils.findRequiredViewAsType(source, R.id.course_search_fab, "field 'mSearchCoursesFab'", FloatingActionButton.class);
    target.mEmptyLayout = Utils.findRequiredViewAsType(source, R.id.loading_empty_item_layout, "field 'mEmptyLayout'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    CourseListActivity target = this.target;
    // A second unbind fails here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mRefreshLayout = null;
    target.mCourseList = null;
    target.mCoordinatorLayout = null;
    target.mSearchCoursesFab = null;
    target.mEmptyLayout = null;
  }
}
