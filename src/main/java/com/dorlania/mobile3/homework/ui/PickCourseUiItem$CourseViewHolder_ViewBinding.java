/*
 * Binds the three text views of a course row's view holder by id and clears them again in unbind.
 * findRequiredViewAsType fails when the id is missing or the view has another type, and its
 * message names the quoted field.
 */
package com.dorlania.mobile3.homework.ui;

import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorlania.mobile3.R;

public class PickCourseUiItem$CourseViewHolder_ViewBinding implements Unbinder {
  private PickCourseUiItem.CourseViewHolder target;

  public PickCourseUiItem$CourseViewHolder_ViewBinding(PickCourseUiItem.CourseViewHolder target,
      View source) {
    this.target = target;

    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.courses_item_name, "field 'nameTextView'", TextView.class);
    target.codeTeacherTextView = Utils.findRequiredViewAsType(source, R.id.courses_item_code_teacher, "field 'codeTeacherTextView'", TextView.class);
    target.CourseNumberTextView = Utils.findRequiredViewAsType(source, R.id.courses_item_credit_category, "field 'CourseNumberTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PickCourseUiItem.CourseViewHolder target = this.target;
    // unbind works only once: target is cleared before the fields, so a second call finds it null
    // and throws instead of nulling fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameTextView = null;
    target.codeTeacherTextView = null;
    target.CourseNumberTextView = null;
  }
}
