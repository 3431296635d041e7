/*
 * Assigns DebugOptionsActivity's toolbar from the required toolbar view in source. unbind nulls
 * both that field and the stored target, so a second unbind throws IllegalStateException.
 */
package com.dorlania.mobile3.settings.debug.ui;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorlania.mobile3.R;

public class DebugOptionsActivity_ViewBinding implements Unbinder {
  private DebugOptionsActivity target;

  public DebugOptionsActivity_ViewBinding(DebugOptionsActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    DebugOptionsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
  }
}
