/*
 * Looks up the section title view of a header row's view holder by id, then sets it back to null
 * in unbind so the holder no longer references the view.
 */
package com.dorlania.mobile3.homework.ui;

import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorlania.mobile3.R;

public class PickCourseUiItem$Header$HeaderViewHolder_ViewBinding implements Unbinder {
  private PickCourseUiItem.Header.HeaderViewHolder target;

  public PickCourseUiItem$Header$HeaderViewHolder_ViewBinding(
      PickCourseUiItem.Header.HeaderViewHolder target, View source) {
    this.target = target;

    target.sectionTextView = Utils.findRequiredViewAsType(source, R.id.section_time_text, "field 'sectionTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PickCourseUiItem.Header.HeaderViewHolder target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sectionTextView = null;
  }
}
