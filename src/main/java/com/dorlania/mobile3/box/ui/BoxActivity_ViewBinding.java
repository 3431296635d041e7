package com.dorlania.mobile3.box.ui;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

// Generated code from Butter Knife. Do not modify!
public class BoxActivity_ViewBinding implements Unbinder {
  private BoxActivity target;

  public BoxActivity_ViewBinding(final BoxActivity target, View source) {
    this.target = target;
    View view;
    view = Utils.findRequiredView(source, 2131755186, "field 'toolbar'");
    target.toolbar = Utils.castView(view, 2131755186, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, 2131755187, "field 'filesList'");
    target.filesList = Utils.castView(view, 2131755187, "field 'filesList'", RecyclerView.class);
    view = Utils.findRequiredView(source, 2131755188, "field 'downloadFab'");
    target.downloadFab = Utils.castView(view, 2131755188, "field 'downloadFab'", FloatingActionButton.class);
  }

  /**
   * Clears the bound views so the target holds no references to them after unbinding.
   */
  @Override public void unbind() {
    BoxActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.toolbar = null;
    target.filesList = null;
    target.downloadFab = null;
  }
}
