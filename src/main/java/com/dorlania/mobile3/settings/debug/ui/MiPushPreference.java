/*
 * Shows MiPush registration details when tapped. It reads the registration ID, user accounts, app
 * region, aliases and topics from MiPushClient through the application context. It copies the
 * registration ID to the clipboard when one exists and a clipboard service is available. It then
 * shows all values in one toast, one per line.
 */
package com.dorlania.mobile3.settings.debug.ui;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;

import com.dorlania.mobile3.util.ToastUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class MiPushPreference extends Preference {
  public MiPushPreference(Context context) {
    super(context);
  }

  public MiPushPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public MiPushPreference(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @TargetApi(21)
  public MiPushPreference(
      Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override
  public final void onClick() {
    Context context = getContext();
    context = context.getApplicationContext();
    String regId = MiPushClient.getRegId(context);
    List<String> userAccount = MiPushClient.getAllUserAccount(context);
    String appRegion = MiPushClient.getAppRegion(context);
    List<String> alias = MiPushClient.getAllAlias(context);
    List<String> topic = MiPushClient.getAllTopic(context);

    // copied stays false when regId is null or the clipboard service is missing, so the toast then
    // shows either the text null or the full ID.
    boolean copied = false;
    if (null != regId) {
      ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
      if (null != clipboardManager) {
        clipboardManager.setPrimaryClip(ClipData.newPlainText(null, regId));
        copied = true;
      }
    }
    ToastUtils.showText(
        new StringBuilder()
            .append("regId: ")
            .append(regId == null ? "null"
                : copied
                  ? regId.substring(0, 8) + "...（已复制到剪切板）"
                  : regId)
            .append("\nuserAccount: ")
            .append(userAccount.toString())
            .append("\nAppRegion: ")
            .append(appRegion == null ? "null" : appRegion)
            .append("\nAlias: ")
            .append(alias.toString())
            .append("\nTopic: ")
            .append(topic.toString())
            .toString(), 1, context);
  }
}
