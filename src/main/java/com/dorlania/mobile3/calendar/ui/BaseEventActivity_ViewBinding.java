/*
 * Wires the done, cancel and toolbar views of a BaseEventActivity from a root view and clears them
 * again on unbind. The constructor looks up each id as a required view of the expected type.
 * unbind works once: it nulls the target reference first, so a second call throws
 * IllegalStateException.
 */
package com.dorlania.mobile3.calendar.ui;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorlania.mobile3.R;

public class BaseEventActivity_ViewBinding implements Unbinder {
  private BaseEventActivity target;

  public BaseEventActivity_ViewBinding(BaseEventActivity target, View source) {
    this.target = target;

    target.doneButton = Utils.findRequiredViewAsType(source, R.id.button_done, "field 'doneButton'", ImageButton.class);
    target.cancelButton = Utils.findRequiredViewAsType(source, R.id.button_cancel, "field 'cancelButton'", ImageButton.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    BaseEventActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.doneButton = null;
    target.cancelButton = null;
    target.toolbar = null;
  }
}
