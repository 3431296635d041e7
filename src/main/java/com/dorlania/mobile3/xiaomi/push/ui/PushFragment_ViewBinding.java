/*
 * Extends the MainFragment binding to bind PushFragment's recyclerView. unbind clears this field
 * before super.unbind clears the parent's fields.
 */
package com.dorlania.mobile3.xiaomi.push.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.main.ui.MainFragment_ViewBinding;

public class PushFragment_ViewBinding extends MainFragment_ViewBinding {
  private PushFragment target;

  public PushFragment_ViewBinding(PushFragment target, View source) {
    super(target, source);
    this.target = target;

    // Throws when the layout lacks this id or the view is not a RecyclerView.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.push_fragment_recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    PushFragment target = this.target;
    // A second unbind call throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;

    super.unbind();
  }
}
