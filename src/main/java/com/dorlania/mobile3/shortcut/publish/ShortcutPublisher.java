/*
 * Publishes the shortcuts from ShortcutList as the app's dynamic launcher shortcuts. Each one is
 * converted into a ShortcutInfo built from its id, labels, icon and intent.
 */
package com.dorlania.mobile3.shortcut.publish;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Build;

import com.dorlania.mobile3.shortcut.model.Shortcut;
import com.dorlania.mobile3.shortcut.model.ShortcutList;
import com.dorlania.mobile3.util.WriteSettingsHelper;

import java.util.ArrayList;
import java.util.List;

public final class ShortcutPublisher {
    @TargetApi(Build.VERSION_CODES.N_MR1)
    public static void publishShortcuts(Context context) {
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        // Without the service nothing can be published, so the problem is reported and the method
        // returns.
        if (shortcutManager == null) {
            WriteSettingsHelper.reportError(new IllegalStateException("ShortcutManager is " +
                    "null!"), context);
            return;
        }

        List<Shortcut> shortcuts = new ShortcutList(context).shortcuts;
        // Caps the list at the launcher's limit. For example, four shortcuts with a limit of 3
        // publish the three drawer shortcuts and drop the activity shortcut.
        int shortcutCount = Math.min(shortcuts.size(), shortcutManager
                .getMaxShortcutCountPerActivity());

        List<ShortcutInfo> shortcutInfoList = new ArrayList<>(shortcutCount);
        for (int i = 0; i < shortcutCount; i++) {
            Shortcut shortcut = shortcuts.get(i);
            Intent intent = shortcut.createIntent(context);
            ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(context, shortcut.getId())
                    .setShortLabel(shortcut.getShortLabel())
                    .setLongLabel(shortcut.getLongLabel())
                    .setIcon(shortcut.getIcon(context)).setIntent(intent).build();
            shortcutInfoList.add(shortcutInfo);
        }

        // Replaces the whole set of previously published dynamic shortcuts with this list.
        shortcutManager.setDynamicShortcuts(shortcutInfoList);
    }
}
