/*
 * Fills AddItemActivity's three annotated view fields from a source view and clears them again.
 * The constructor throws if any ID is missing or has the wrong view type. unbind nulls the fields
 * and may run only once.
 */
package com.dorlania.mobile3.home.ui;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorlania.mobile3.R;

public class AddItemActivity_ViewBinding implements Unbinder {
  private AddItemActivity target;

  public AddItemActivity_ViewBinding(AddItemActivity target, View source) {
    this.target = target;

    target.doneButton = Utils.findRequiredViewAsType(source, R.id.button_done, "field 'doneButton'", FrameLayout.class);
    target.cancelButton = Utils.findRequiredViewAsType(source, R.id.button_cancel, "field 'cancelButton'", FrameLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    AddItemActivity target = this.target;
    // Clearing target first makes a second unbind call throw instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.doneButton = null;
    target.cancelButton = null;
    target.toolbar = null;
  }
}
