/*
 * Fills the single section TextView of a term header holder and clears it on unbind. A second
 * unbind throws IllegalStateException because the target reference is nulled first.
 */
package com.dorlania.mobile3.academic.course.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorlania.mobile3.R;

public class CourseUiItem$TermHeader$HeaderViewHolder_ViewBinding implements Unbinder {
  private CourseUiItem.TermHeader.HeaderViewHolder target;

  public CourseUiItem$TermHeader$HeaderViewHolder_ViewBinding(
      CourseUiItem.TermHeader.HeaderViewHolder target, View source) {
    this.target = target;

    // Fails at bind time if the header layout lacks a TextView with this id.
    target.sectionTextView = Utils.findRequiredViewAsType(source, R.id.section_time_text, "field 'sectionTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    CourseUiItem.TermHeader.HeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sectionTextView = null;
  }
}
