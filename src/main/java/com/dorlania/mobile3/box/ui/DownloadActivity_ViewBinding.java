package com.dorlania.mobile3.box.ui;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

// Generated code from Butter Knife. Do not modify!
public class DownloadActivity_ViewBinding implements Unbinder {
  private DownloadActivity target;

  public DownloadActivity_ViewBinding(final DownloadActivity target, View source) {
    this.target = target;
    View view;
    view = Utils.findRequiredView(source, 2131755186, "field 'toolbar'");
    target.toolbar = Utils.castView(view, 2131755186, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, 2131755189, "field 'codeEdit'");
    target.codeEdit = Utils.castView(view, 2131755189, "field 'codeEdit'", EditText.class);
    view = Utils.findRequiredView(source, 2131755191, "field 'codeProgress'");
    target.codeProgress = Utils.castView(view, 2131755191, "field 'codeProgress'", ProgressBar.class);
  }

  /**
   * Clears the bound views so the target holds no references to them after unbinding.
   */
  @Override public void unbind() {
    DownloadActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.toolbar = null;
    target.codeEdit = null;
    target.codeProgress = null;
  }
}
