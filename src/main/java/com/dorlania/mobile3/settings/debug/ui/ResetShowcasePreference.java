/*
 * Resets the showcase state by clearing every entry in the private showcase_internal shared
 * preferences, then toasts a confirmation.
 */
package com.dorlania.mobile3.settings.debug.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.util.ToastUtils;

public class ResetShowcasePreference extends Preference {
  public ResetShowcasePreference(Context context) {
    super(context);
  }

  public ResetShowcasePreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ResetShowcasePreference(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @TargetApi(21)
  public ResetShowcasePreference(
      Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override
  public final void onClick() {
    final Context context = this.getContext();
    // apply writes asynchronously, so the toast can appear before the change reaches disk,
    // although reads made in memory already see the cleared file.
    context
        .getSharedPreferences("showcase_internal", Context.MODE_PRIVATE)
        .edit()
        .clear()
        .apply();
    ToastUtils.showResource(R.string.debug_showcase_reset_message, context);
  }
}
