/*
 * Connects AuthenticatorActivity's fields to the views in its inflated layout and routes taps on
 * the login button to the activity's onLoginClick. The constructor needs a source view that
 * already holds every listed id. unbind reverses the work once, clearing the fields and detaching
 * the click listener. The target field doubles as the marker for whether bindings are still live.
 */
package com.dorlania.mobile3.account.auth;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorlania.mobile3.R;

import me.zhanghai.android.materialedittext.MaterialTextInputLayout;

public class AuthenticatorActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; unbind checks it to refuse a second call.
   */
  private com.dorlania.mobile3.account.auth.AuthenticatorActivity target;

  /**
   * The login button is not stored in the activity, so this reference is the only way unbind can
   * detach its listener.
   */
  private View loginView;

  @UiThread
  public AuthenticatorActivity_ViewBinding(final com.dorlania.mobile3.account.auth.AuthenticatorActivity target, View source) {
    this.target = target;

    View view;
    // Each findRequired call throws if the id is missing or the view has another type, and the
    // error names the field given in the description string.
    target.authenticatorTypeLayout = Utils.findRequiredViewAsType(source, R.id.authenticator_type_layout, "field 'authenticatorTypeLayout'", TabLayout.class);
    target.usernameView = Utils.findRequiredViewAsType(source, R.id.authenticator_username, "field 'usernameView'", EditText.class);
    target.passwordView = Utils.findRequiredViewAsType(source, R.id.authenticator_password, "field 'passwordView'", EditText.class);
    target.usernameInputLayout = Utils.findRequiredViewAsType(source, R.id.username_input_layout, "field 'usernameInputLayout'", MaterialTextInputLayout.class);
    target.passwordInputLayout = Utils.findRequiredViewAsType(source, R.id.password_input_layout, "field 'passwordInputLayout'", MaterialTextInputLayout.class);
    // These two containers are bound as plain View because only View methods are needed on them.
    target.loginFormView = Utils.findRequiredView(source, R.id.authenticator_form_layout, "field 'loginFormView'");
    target.loginStatusView = Utils.findRequiredView(source, R.id.authenticator_status_layout, "field 'loginStatusView'");
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.loginAsGuestButton = Utils.findRequiredViewAsType(source, R.id.authenticator_login_guest, "field 'loginAsGuestButton'", AppCompatButton.class);
    view = Utils.findRequiredView(source, R.id.authenticator_login, "method 'onLoginClick'");
    loginView = view;
    // DebouncingOnClickListener ignores further clicks posted in the same frame, so a quick double
    // tap runs onLoginClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View clickedView) {
        target.onLoginClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    com.dorlania.mobile3.account.auth.AuthenticatorActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that any later unbind call hits the IllegalStateException
    // above.
    this.target = null;

    target.authenticatorTypeLayout = null;
    target.usernameView = null;
    target.passwordView = null;
    target.usernameInputLayout = null;
    target.passwordInputLayout = null;
    target.loginFormView = null;
    target.loginStatusView = null;
    target.appbar = null;
    target.toolbar = null;
    target.loginAsGuestButton = null;

    // Detaching the listener drops the button's hold on the anonymous listener, which references
    // the activity.
    loginView.setOnClickListener(null);
    loginView = null;
  }
}
