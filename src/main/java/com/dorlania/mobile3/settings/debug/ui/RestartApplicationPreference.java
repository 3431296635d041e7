/*
 * A preference whose tap restarts the application through AppUtils.restartApplication, passing the
 * preference's context. The four constructors forward to Preference so it can be built from code
 * or inflated from XML with styles.
 */
package com.dorlania.mobile3.settings.debug.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;

import com.dorlania.mobile3.util.AppUtils;

public class RestartApplicationPreference extends Preference {
  public RestartApplicationPreference(Context context) {
    super(context);
  }

  public RestartApplicationPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public RestartApplicationPreference(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @TargetApi(21)
  public RestartApplicationPreference(
      Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override
  public final void onClick() {
    AppUtils.restartApplication(getContext());
  }
}
