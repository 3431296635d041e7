/*
 * Binds PushDetailActivity's toolbar and three text views from the inflated layout, and clears all
 * four fields on unbind.
 */
package com.dorlania.mobile3.xiaomi.push.ui;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorlania.mobile3.R;

public class PushDetailActivity_ViewBinding implements Unbinder {
  private PushDetailActivity target;

  public PushDetailActivity_ViewBinding(PushDetailActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view has another type, and the
    // quoted field name appears in the message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.push_detail_activity_title, "field 'titleText'", TextView.class);
    target.dateText = Utils.findRequiredViewAsType(source, R.id.push_detail_activity_date, "field 'dateText'", TextView.class);
    target.contentText = Utils.findRequiredViewAsType(source, R.id.push_detail_activity_content, "field 'contentText'", TextView.class);
  }

  @Override
  public void unbind() {
    PushDetailActivity target = this.target;
    // target is cleared before the fields, so a second unbind call throws instead of running
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.titleText = null;
    target.dateText = null;
    target.contentText = null;
  }
}
