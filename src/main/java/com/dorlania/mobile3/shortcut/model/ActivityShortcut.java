/*
 * Launcher shortcut that opens one activity directly and uses the same text for its short and long
 * labels.
 */
package com.dorlania.mobile3.shortcut.model;

import android.content.Context;
import android.content.Intent;

import com.dorlania.mobile3.R;

public final class ActivityShortcut extends BaseShortcut {
    private Class<?> activityClass;

    ActivityShortcut(String id, Class<?> activityClass, String label) {
        // The "activity_" prefix keeps these ids apart from the "drawer_" ids.
        super("activity_" + id, label, label, R.drawable.ic_vector_utilities_shortcut);

        this.activityClass = activityClass;
    }

    @Override
    public Intent createIntent(Context context) {
        // Builds an explicit intent for the activity and sets ACTION_VIEW, because ShortcutInfo
        // rejects intents that have no action.
        return new Intent(context, activityClass).setAction(Intent.ACTION_VIEW);
    }
}
