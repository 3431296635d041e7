/*
 * ButterKnife binding for AccountManagementActivity. The constructor sets the toolbar field from
 * the given view tree and fails if the view is missing. unbind clears the field once, and a second
 * unbind throws IllegalStateException.
 */
package com.dorlania.mobile3.account.ui;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorlania.mobile3.R;

public class AccountManagementActivity_ViewBinding implements Unbinder {
  private AccountManagementActivity target;

  public AccountManagementActivity_ViewBinding(AccountManagementActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    AccountManagementActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
  }
}
