package com.dorlania.mobile3.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.af;
import android.support.v4.app.al;

import com.dorlania.mobile3.R;

import java.util.Collection;

public final class NotificationUtil {

    /**
     * On O and later with a non-null channelId, creates a low-importance channel named after the
     * app. Re-creating an existing id adds no second channel and does not change its importance.
     * The manager may still be null.
     */
    public static NotificationManager getNotificationManager(Context context, String channelId) {
        final NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && channelId != null) {
            final NotificationChannel notificationChannel = new NotificationChannel(channelId,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        return notificationManager;
    }

    public static android.support.v4.app.ac.b_2
    newTextNotification(CharSequence title, CharSequence text) {
        final android.support.v4.app.ac.b_2 textStyle = new android.support.v4.app.ac.b_2()
                .a(title);
        textStyle.b(text);
        return textStyle;
    }

    private static android.support.v4.app.ac.c_2
    newBaseNotification(String channelId, CharSequence title, CharSequence text, Context context) {
        return new android.support.v4.app.ac.c_2(context, channelId)
                .a(R.drawable.notification_icon)
                .a(title)
                .b(text);
    }

    public static android.support.v4.app.ac.c_2 newIntentNotification(
            String channelId, CharSequence title, CharSequence text,
            Intent intent, Context context
    ) {
        final PendingIntent pendingIntent = al.a(context).b(intent).b();
        final android.support.v4.app.ac.c_2 builder = newBaseNotification(channelId, title, text, context);
        builder.e = pendingIntent;
        return builder;
    }

    public static android.support.v4.app.ac.d_2
    newInboxNotification(CharSequence title, Collection<? extends CharSequence> lines) {
        android.support.v4.app.ac.d_2 inboxStyle = new android.support.v4.app.ac.d_2().a(title);
        for (CharSequence message : lines) {
            inboxStyle.b(message);
        }
        return inboxStyle;
    }

    public static void postNotification(int id, Notification notification, Context context) {
        // On O and later, the notification's channel is created before notify. A null manager is
        // reported through WriteSettingsHelper instead of throwing. A null channel id skips
        // channel creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationManager notificationManager =
                    getNotificationManager(context, notification.getChannelId());
            if (notificationManager != null) {
                notificationManager.notify(id, notification);
            } else {
                WriteSettingsHelper.reportError(new NullPointerException("NotificationManager is null"), context);
            }
        } else {
            af.a(context).a(id, notification);
        }
    }
}
