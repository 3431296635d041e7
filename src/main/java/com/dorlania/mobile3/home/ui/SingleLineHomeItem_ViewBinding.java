/*
 * Binds SingleLineHomeItem's text field from the inflated item view and clears it on unbind. The
 * constructor throws if the view is missing or has the wrong type. unbind may run only once.
 */
package com.dorlania.mobile3.home.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorlania.mobile3.R;

/**
 * SingleLineHomeItem view binding.
 */
public class SingleLineHomeItem_ViewBinding implements Unbinder {

  private SingleLineHomeItem target;

  public SingleLineHomeItem_ViewBinding(SingleLineHomeItem target, View source) {
    this.target = target;
    target.textText = Utils.findRequiredViewAsType(source, R.id.text, "field 'textText'",
        TextView.class);
  }

  @Override
  public void unbind() {
    SingleLineHomeItem target = this.target;
    // target was cleared by an earlier unbind, so a repeat call fails here.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.textText = null;
  }
}
