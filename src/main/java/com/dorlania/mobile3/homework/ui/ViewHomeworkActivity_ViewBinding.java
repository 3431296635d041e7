/*
 * Binds the nine view fields of ViewHomeworkActivity by id from the source view and sets them all
 * back to null in unbind. Each lookup fails if its id is missing or the view has another type, and
 * the quoted field name appears in the message. The layout must therefore contain all nine views
 * with matching types.
 */
package com.dorlania.mobile3.homework.ui;

import android.support.annotation.CallSuper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorlania.mobile3.R;

public class ViewHomeworkActivity_ViewBinding implements Unbinder {
  private ViewHomeworkActivity target;

  public ViewHomeworkActivity_ViewBinding(ViewHomeworkActivity target, View source) {
    this.target = target;

    target.course = Utils.findRequiredViewAsType(source, R.id.homeworkview_course, "field 'course'", TextView.class);
    target.ddl = Utils.findRequiredViewAsType(source, R.id.homeworkview_ddl, "field 'ddl'", TextView.class);
    target.detail = Utils.findRequiredViewAsType(source, R.id.homeworkview_detail, "field 'detail'", TextView.class);
    target.stateBox = Utils.findRequiredViewAsType(source, R.id.homeworkview_state_checkedbox, "field 'stateBox'", CheckBox.class);
    target.stateText = Utils.findRequiredViewAsType(source, R.id.homeworkview_state_text, "field 'stateText'", TextView.class);
    target.pic = Utils.findRequiredViewAsType(source, R.id.homeworkview_pic, "field 'pic'", TextView.class);
    target.recyclerview = Utils.findRequiredViewAsType(source, R.id.homeworkview_recycler, "field 'recyclerview'", RecyclerView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // This scroll view is also the snackbar anchor and the view captured when sharing.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.homeworkview_scrollview, "field 'scrollView'", ScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ViewHomeworkActivity target = this.target;
    // A second unbind throws because the first one cleared target. Fields are nulled after target
    // is detached, so the activity no longer holds these views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.course = null;
    target.ddl = null;
    target.detail = null;
    target.stateBox = null;
    target.stateText = null;
    target.pic = null;
    target.recyclerview = null;
    target.toolbar = null;
    target.scrollView = null;
  }
}
