/*
 * Builds and posts notifications through the support NotificationCompat API and handles channels
 * on Android O and later. The new* methods return builders or styles for the caller to finish and
 * build. postNotification then delivers the result: on O and later it first creates the
 * notification's channel through getNotificationManager, and before O it goes through
 * NotificationManagerCompat.
 */
package com.dorlania.mobile3.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.TaskStackBuilder;

import com.dorlania.mobile3.R;

import java.util.Collection;

public final class NotificationUtil {

    public static NotificationManager getNotificationManager(Context context, String channelId) {
        final NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from O onward, and a null id skips channel creation. The channel is
        // named after the app and uses low importance, so its notifications are not audibly
        // intrusive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && channelId != null) {
            final NotificationChannel notificationChannel = new NotificationChannel(channelId,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        return notificationManager;
    }

    /**
     * Returns only a style, which the caller attaches to a builder with setStyle so the full text
     * shows when the notification is expanded.
     */
    public static android.support.v4.app.NotificationCompat.BigTextStyle
    newTextNotification(CharSequence title, CharSequence text) {
        final android.support.v4.app.NotificationCompat.BigTextStyle textStyle = new android.support.v4.app.NotificationCompat.BigTextStyle()
                .setBigContentTitle(title);
        textStyle.bigText(text);
        return textStyle;
    }

    private static android.support.v4.app.NotificationCompat.Builder
    newBaseNotification(String channelId, CharSequence title, CharSequence text, Context context) {
        return new android.support.v4.app.NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(title)
                .setContentText(text);
    }

    public static android.support.v4.app.NotificationCompat.Builder newIntentNotification(
            String channelId, CharSequence title, CharSequence text,
            Intent intent, Context context
    ) {
        // Adds the intent's parent activities to a back stack. Because the request code is 0 and
        // the flag is FLAG_UPDATE_CURRENT, intents that differ only in extras share one
        // PendingIntent, and the latest call replaces its extras.
        final PendingIntent pendingIntent = TaskStackBuilder.create(context).addNextIntentWithParentStack(intent).getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        final android.support.v4.app.NotificationCompat.Builder builder = newBaseNotification(channelId, title, text, context);
        builder.setContentIntent(pendingIntent);
        return builder;
    }

    public static android.support.v4.app.NotificationCompat.InboxStyle
    newInboxNotification(CharSequence title, Collection<? extends CharSequence> lines) {
        android.support.v4.app.NotificationCompat.InboxStyle inboxStyle = new android.support.v4.app.NotificationCompat.InboxStyle().setBigContentTitle(title);
        for (CharSequence message : lines) {
            inboxStyle.addLine(message);
        }
        return inboxStyle;
    }

    public static void postNotification(int id, Notification notification, Context context) {
        // Notification.getChannelId exists only from O, so the channel lookup sits inside this
        // check. If the manager is null, the error is reported instead of posting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationManager notificationManager =
                    getNotificationManager(context, notification.getChannelId());
            if (notificationManager != null) {
                notificationManager.notify(id, notification);
            } else {
                WriteSettingsHelper.reportError(new NullPointerException("NotificationManager is null"), context);
            }
        } else {
            NotificationManagerCompat.from(context).notify(id, notification);
        }
    }
}
