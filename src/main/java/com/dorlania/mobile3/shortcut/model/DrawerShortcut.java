/*
 * Shortcut that reopens the app on a chosen navigation drawer item and routes its intent through
 * EntranceActivity.redirectIntent.
 */
package com.dorlania.mobile3.shortcut.model;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.StringRes;

import com.dorlania.mobile3.EntranceActivity;
import com.dorlania.mobile3.main.drawer.DrawerItems;

@TargetApi(Build.VERSION_CODES.N_MR1)
public final class DrawerShortcut extends BaseShortcut {
    /**
     * Despite the name, this holds a view id, which is converted to a list index only when the
     * intent is built.
     */
    private @IdRes
    int drawerPosition;

    DrawerShortcut(Context context, @IdRes int drawerPosition, @StringRes int titleResId,
                   @DrawableRes int iconResId) {
        // The title is resolved once here and reused for both labels, and the id is "drawer_"
        // followed by the view id's value.
        super("drawer_" + drawerPosition, context.getString(titleResId), context.getString(
                titleResId), iconResId);

        this.drawerPosition = drawerPosition;
    }

    @Override
    public Intent createIntent(Context context) {
        Intent intent = new Intent();
        // Starts a new task and clears any existing one, so the app opens on the chosen item
        // instead of resuming where it was.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The extra carries the item's index within DrawerItems, looked up at intent creation,
        // rather than the view id.
        intent.putExtra("drawerPosition",
                DrawerItems.getInstance(context).indexOfId(drawerPosition));

        return EntranceActivity.redirectIntent(intent.setAction(Intent.ACTION_VIEW), context);
    }
}
