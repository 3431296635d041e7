/*
 * Contract ShortcutPublisher relies on: a stable id, an icon, two labels and the launch intent for
 * each published shortcut.
 */
package com.dorlania.mobile3.shortcut.model;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.N_MR1)
public interface Shortcut {
    Intent createIntent(Context context);

    String getId();

    Icon getIcon(Context context);

    String getShortLabel();

    String getLongLabel();
}
