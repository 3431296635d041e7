package com.dorlania.mobile3.box.ui;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public class BoxActivity$$ViewBinder<T extends com.dorlania.mobile3.box.ui.BoxActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131755186, "field 'toolbar'");
    target.toolbar = finder.castView(view, 2131755186, "field 'toolbar'");
    view = finder.findRequiredView(source, 2131755187, "field 'filesList'");
    target.filesList = finder.castView(view, 2131755187, "field 'filesList'");
    view = finder.findRequiredView(source, 2131755188, "field 'downloadFab'");
    target.downloadFab = finder.castView(view, 2131755188, "field 'downloadFab'");
  }

  /**
   * Clears the bound views so the target holds no references to them after unbinding.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.filesList = null;
    target.downloadFab = null;
  }
}
