// Not part of the Xiaomi push SDK: the test-facing side of the MiPush stand-in, playing the push
// server. sendMessage delivers a message to this device the way the SDK would: a pass-through
// message goes straight to the app's receiver; any other message is shown as a notification (its
// tap reaches onNotificationMessageClicked) and reported to onNotificationMessageArrived.
package com.xiaomi.mipush.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class PushServerStandIn {
    private static final String CHANNEL = "mipush";

    private PushServerStandIn() {
    }

    /**
     * Returns false (nothing delivered) when the device never registered, or when the message is
     * addressed to a user account, alias or topic the app did not set.
     */
    public static boolean sendMessage(Context context, MiPushMessage message) {
        if (MiPushClient.getRegId(context) == null
                || !addressedHere(context, message.getUserAccount(), MiPushClient.KEY_ACCOUNTS)
                || !addressedHere(context, message.getAlias(), MiPushClient.KEY_ALIASES)
                || !addressedHere(context, message.getTopic(), MiPushClient.KEY_TOPICS)) {
            return false;
        }
        if (message.getPassThrough() == 1) {
            context.sendBroadcast(withMessage(context, PushMessageReceiver.ACTION_RECEIVE_MESSAGE,
                    PushMessageReceiver.TYPE_PASS_THROUGH, message));
            return true;
        }
        showNotification(context, message);
        context.sendBroadcast(withMessage(context, PushMessageReceiver.ACTION_MESSAGE_ARRIVED,
                PushMessageReceiver.TYPE_NOTIFICATION_ARRIVED, message));
        return true;
    }

    /** The ids the app passed to MiPushClient.reportMessageClicked. */
    public static List<String> getClickedMessageIds(Context context) {
        return new ArrayList<>(MiPushClient.readSet(context, MiPushClient.KEY_CLICKED));
    }

    private static boolean addressedHere(Context context, String target, String key) {
        return TextUtils.isEmpty(target) || MiPushClient.readSet(context, key).contains(target);
    }

    private static Intent withMessage(Context context, String action, int type, MiPushMessage message) {
        return PushMessageReceiver.newIntent(context, action, type).putExtra(PushMessageReceiver.KEY_MESSAGE, message);
    }

    @SuppressWarnings("deprecation")
    private static void showNotification(Context context, MiPushMessage message) {
        final NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final int id = String.valueOf(message.getMessageId()).hashCode();
        final PendingIntent tap = PendingIntent.getBroadcast(context, id,
                withMessage(context, PushMessageReceiver.ACTION_RECEIVE_MESSAGE,
                        PushMessageReceiver.TYPE_NOTIFICATION_CLICKED, message),
                PendingIntent.FLAG_UPDATE_CURRENT);
        final Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(message.getTitle())
                .setContentText(message.getDescription())
                .setContentIntent(tap)
                .setAutoCancel(true);
        manager.notify(id, builder.build());
    }
}
