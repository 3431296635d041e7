// Stand-in for the Xiaomi push SDK (MiPush), which no registry serves: the base of the app's
// receiver. The SDK (MiPushClient, PushServerStandIn) broadcasts to the receivers of the app's
// package; onReceive hands each message to the callback the real SDK calls for it.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    static final String KEY_TYPE = "message_type";
    static final String KEY_COMMAND = "key_command";
    static final String KEY_MESSAGE = "key_message";
    static final int TYPE_COMMAND = 1;
    static final int TYPE_PASS_THROUGH = 2;
    static final int TYPE_NOTIFICATION_CLICKED = 3;
    static final int TYPE_NOTIFICATION_ARRIVED = 4;

    static Intent newIntent(Context context, String action, int type) {
        return new Intent(action).setPackage(context.getPackageName()).putExtra(KEY_TYPE, type);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final int type = intent.getIntExtra(KEY_TYPE, 0);
        if (type == TYPE_COMMAND) {
            final MiPushCommandMessage command = (MiPushCommandMessage) intent.getSerializableExtra(KEY_COMMAND);
            if (MiPushClient.COMMAND_REGISTER.equals(command.getCommand())) {
                onReceiveRegisterResult(context, command);
            }
            onCommandResult(context, command);
            return;
        }
        final MiPushMessage message = (MiPushMessage) intent.getSerializableExtra(KEY_MESSAGE);
        if (type == TYPE_PASS_THROUGH) {
            onReceivePassThroughMessage(context, message);
        } else if (type == TYPE_NOTIFICATION_ARRIVED) {
            onNotificationMessageArrived(context, message);
        } else if (type == TYPE_NOTIFICATION_CLICKED) {
            onNotificationMessageClicked(context, message);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
