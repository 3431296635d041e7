package com.dorlania.mobile3.box.ui;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public class DownloadActivity$$ViewBinder<T extends com.dorlania.mobile3.box.ui.DownloadActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131755186, "field 'toolbar'");
    target.toolbar = finder.castView(view, 2131755186, "field 'toolbar'");
    view = finder.findRequiredView(source, 2131755189, "field 'codeEdit'");
    target.codeEdit = finder.castView(view, 2131755189, "field 'codeEdit'");
    view = finder.findRequiredView(source, 2131755191, "field 'codeProgress'");
    target.codeProgress = finder.castView(view, 2131755191, "field 'codeProgress'");
  }

  /**
   * Clears the bound views so the target holds no references to them after unbinding.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.codeEdit = null;
    target.codeProgress = null;
  }
}
