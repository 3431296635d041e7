/*
 * ButterKnife binding for ConfirmPasswordActivity. The constructor looks up both input layouts and
 * the toolbar in the given view tree, and each must exist with the stated type. unbind drops the
 * target reference before nulling all three fields, so a second unbind throws
 * IllegalStateException.
 */
package com.dorlania.mobile3.account.ui;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorlania.mobile3.R;

import me.zhanghai.android.materialedittext.MaterialTextInputLayout;

public class ConfirmPasswordActivity_ViewBinding implements Unbinder {
  private ConfirmPasswordActivity target;

  public ConfirmPasswordActivity_ViewBinding(ConfirmPasswordActivity target, View source) {
    this.target = target;

    target.usernameInputLayout = Utils.findRequiredViewAsType(source, R.id.username_input_layout, "field 'usernameInputLayout'", MaterialTextInputLayout.class);
    target.passwordInputLayout = Utils.findRequiredViewAsType(source, R.id.password_input_layout, "field 'passwordInputLayout'", MaterialTextInputLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    ConfirmPasswordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.usernameInputLayout = null;
    target.passwordInputLayout = null;
    target.toolbar = null;
  }
}
