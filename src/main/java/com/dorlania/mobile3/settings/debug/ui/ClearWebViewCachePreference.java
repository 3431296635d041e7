/*
 * Deletes the app's cache directory and clears WebView data when tapped, then shows one toast
 * combining both outcomes. The disk deletion runs first and synchronously. Its result is carried
 * into the callback passed to AppUtils.clearWebViewData, which formats the message with the
 * WebView result. Below Lollipop a second path formats the same message directly.
 */
package com.dorlania.mobile3.settings.debug.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;
import android.webkit.ValueCallback;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.util.AppUtils;
import com.dorlania.mobile3.util.FileUtils;
import com.dorlania.mobile3.util.Logger;
import com.dorlania.mobile3.util.ToastUtils;

public class ClearWebViewCachePreference extends Preference {
  public ClearWebViewCachePreference(Context context) {
    super(context);
  }

  public ClearWebViewCachePreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ClearWebViewCachePreference(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @TargetApi(21)
  public ClearWebViewCachePreference(
      Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override
  public final void onClick() {
    // The asynchronous callback and the toasts use the application context, not the preference's
    // own context.
    final Context context = getContext().getApplicationContext();

    boolean deleted = true;
    // A failed delete is logged and recorded, but the WebView clearing below still runs.
    if (!FileUtils.delete(context.getCacheDir().getAbsoluteFile())) {
      Logger.error("fail to delete cache");
      deleted = false;
    }
    // deleted is reassigned above, so the anonymous callback captures this final copy instead.
    final boolean deleted2 = deleted;
    AppUtils.clearWebViewData(
        context,
        new ValueCallback<Boolean>() {
          @Override
          public void onReceiveValue(Boolean value) {
            // The message takes two arguments: the cache-directory outcome first, then the WebView
            // outcome from value. For example, a failed delete with value true gives the failing
            // text followed by the success text.
            ToastUtils.showText(
                context.getString(
                    R.string.clear_webview_cache_msg,
                    deleted2
                        ? context.getString(R.string.clear_webview_cache_success)
                        : context.getString(R.string.clear_webview_cache_failing),
                    value
                        ? context.getString(R.string.clear_webview_cache_success)
                        : context.getString(R.string.clear_webview_cache_fail)),
                0,
                context);
          }
        });
    // The callback above is not invoked before Lollipop, so report the result here
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      // The WebView argument here is always the success string, since this path has no result
      // value.
      ToastUtils.showText(
          context.getString(
              R.string.clear_webview_cache_msg,
              deleted
                  ? context.getString(R.string.clear_webview_cache_success)
                  : context.getString(R.string.clear_webview_cache_failing),
              context.getString(R.string.clear_webview_cache_success)),
          0,
          context);
    }
  }
}
