/*
 * Binds the toolbar view of InstanceDetailActivity from the given source view and clears it on
 * unbind; a missing toolbar fails at bind time.
 */
package com.dorlania.mobile3.calendar.ui;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorlania.mobile3.R;

public class InstanceDetailActivity_ViewBinding implements Unbinder {
  private InstanceDetailActivity target;

  public InstanceDetailActivity_ViewBinding(InstanceDetailActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    InstanceDetailActivity target = this.target;
    // Unbinding twice throws, since the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
  }
}
