/*
 * Fills the four TextView fields of a course row holder from the row view and clears them on
 * unbind. Lookups use findRequiredViewAsType, so a missing or wrongly typed view fails at bind
 * time. unbind nulls its target reference first and throws IllegalStateException if called again.
 */
package com.dorlania.mobile3.academic.course.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorlania.mobile3.R;

public class CourseUiItem$CourseViewHolder_ViewBinding implements Unbinder {
  private CourseUiItem.CourseViewHolder target;

  public CourseUiItem$CourseViewHolder_ViewBinding(CourseUiItem.CourseViewHolder target,
      View source) {
    this.target = target;

    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.courses_item_name, "field 'nameTextView'", TextView.class);
    // The grade text goes into the view whose id is courses_item_grade_credit.
    target.gradeTextView = Utils.findRequiredViewAsType(source, R.id.courses_item_grade_credit, "field 'gradeTextView'", TextView.class);
    target.codeTeacherTextView = Utils.findRequiredViewAsType(source, R.id.courses_item_code_teacher, "field 'codeTeacherTextView'", TextView.class);
    target.creditCategoryTextView = Utils.findRequiredViewAsType(source, R.id.courses_item_credit_category, "field 'creditCategoryTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    CourseUiItem.CourseViewHolder target = this.target;
    // The null target marks bindings as already cleared, so repeat calls fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameTextView = null;
    target.gradeTextView = null;
    target.codeTeacherTextView = null;
    target.creditCategoryTextView = null;
  }
}
