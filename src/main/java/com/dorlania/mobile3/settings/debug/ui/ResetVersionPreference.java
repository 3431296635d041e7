/*
 * Deletes the stored versions of the active account through the content resolver, then toasts a
 * confirmation.
 */
package com.dorlania.mobile3.settings.debug.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.account.helper.AccountHelper;
import com.dorlania.mobile3.content.ProviderContract;
import com.dorlania.mobile3.util.ToastUtils;

public class ResetVersionPreference extends Preference {
  public ResetVersionPreference(Context context) {
    super(context);
  }

  public ResetVersionPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ResetVersionPreference(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @TargetApi(21)
  public ResetVersionPreference(
      Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override
  public final void onClick() {
    final Context context = this.getContext();
    // The account name selects the versions URI, so only that account's rows are affected. An
    // active account must exist, since its name is read directly.
    String userAccount = AccountHelper.getActiveAccount(context).name;
    // A null selection and null arguments delete every row under that URI.
    context.getContentResolver().delete(ProviderContract.Uris.versionsUri(userAccount), null, null);
    ToastUtils.showResource(R.string.debug_versions_reset_message, context);
  }
}
