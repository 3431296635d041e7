/*
 * Builds intents for legacy home-screen shortcuts and plain view intents. createShortcutIntent
 * packs the target activity, label and icon into the launcher shortcut extras, and
 * installShortcutIntent adds the launcher's install action to that same intent.
 */
package com.dorlania.mobile3.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class ShortcutIntents {

    public static Intent createShortcutIntent(int iconResId, int nameResId, Class<?> destination, Context context) {
        return new Intent()
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(context.getApplicationContext(), destination))
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(nameResId))
                .putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, iconResId));
    }

    public static Intent viewIntent(Uri data) {
        return new Intent(Intent.ACTION_VIEW, data);
    }

    public static Intent installShortcutIntent(int icon, int name, Class<?> destination, Context context) {
        return createShortcutIntent(icon, name, destination, context).setAction("com.android.launcher.action.INSTALL_SHORTCUT");
    }
}
