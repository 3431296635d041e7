/*
 * Holds the id, labels and icon resource shared by shortcuts and answers the Shortcut getters from
 * them. The getters are final, so subclasses only decide createIntent.
 */
package com.dorlania.mobile3.shortcut.model;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.support.annotation.DrawableRes;

@TargetApi(Build.VERSION_CODES.N_MR1)
public abstract class BaseShortcut implements Shortcut {
    private String id;
    private String shortLabel;
    private String longLabel;
    private @DrawableRes
    int iconResId;

    BaseShortcut(String id, String shortLabel, String longLabel, @DrawableRes int iconResId) {
        this.id = id;
        this.shortLabel = shortLabel;
        this.longLabel = longLabel;
        this.iconResId = iconResId;
    }

    @Override
    public final String getId() {
        return id;
    }

    @Override
    public final Icon getIcon(Context context) {
        // Creates a new Icon from the resource on each call, resolved against the given context.
        return Icon.createWithResource(context, iconResId);
    }

    @Override
    public final String getShortLabel() {
        return shortLabel;
    }

    @Override
    public final String getLongLabel() {
        return longLabel;
    }
}
