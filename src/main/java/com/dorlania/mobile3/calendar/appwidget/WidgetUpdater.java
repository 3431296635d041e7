package com.dorlania.mobile3.calendar.appwidget;

import android.content.Context;
import android.content.Intent;

/**
 * Tells the calendar home-screen widget provider to refresh, by broadcasting one of its actions
 * within the app's own package.
 */
public final class WidgetUpdater {

    /**
     * Called after calendar instances change, with the provider's UPDATE_CONTENT action.
     */
    public static void updateWidgets(Context context, String action) {
        sendAction(context, action);
    }

    public static void sendAction(Context context, String action) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
