// Stand-in for the Xiaomi push SDK (MiPush), which no registry serves. It keeps on the device what
// the real SDK keeps with its push service: the registration id, the user accounts, aliases and
// topics the app set, and the messages the app reported as clicked. Each command answers the app's
// PushMessageReceiver with a MiPushCommandMessage, as the real SDK does. PushServerStandIn plays the
// push server that sends messages.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public final class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SET_ACCOUNT = "set-account";
    public static final String COMMAND_UNSET_ACCOUNT = "unset-account";
    public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";

    static final String KEY_REG_ID = "reg_id";
    static final String KEY_ACCOUNTS = "accounts";
    static final String KEY_TOPICS = "topics";
    static final String KEY_ALIASES = "aliases";
    static final String KEY_CLICKED = "clicked";

    private MiPushClient() {
    }

    static SharedPreferences store(Context context) {
        return context.getApplicationContext().getSharedPreferences("mipush_standin", Context.MODE_PRIVATE);
    }

    static Set<String> readSet(Context context, String key) {
        return new HashSet<>(store(context).getStringSet(key, Collections.<String>emptySet()));
    }

    private static List<String> readList(Context context, String key) {
        final List<String> list = new ArrayList<>(readSet(context, key));
        Collections.sort(list);
        return list;
    }

    /**
     * Gives the app a registration id (kept from an earlier registration) and answers with a
     * "register" command result carrying it.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        Logger.log("registerPush " + appId);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            sendCommandResult(context, COMMAND_REGISTER, 1, "missing app id or key", Collections.<String>emptyList());
            return;
        }
        String regId = getRegId(context);
        if (regId == null) {
            regId = UUID.randomUUID().toString();
            store(context).edit().putString(KEY_REG_ID, regId).apply();
        }
        sendCommandResult(context, COMMAND_REGISTER, 0, null, Collections.singletonList(regId));
    }

    public static String getRegId(Context context) {
        return store(context).getString(KEY_REG_ID, null);
    }

    /** Where the registration is kept; the stand-in has one region. */
    public static String getAppRegion(Context context) {
        return getRegId(context) == null ? null : "China";
    }

    public static List<String> getAllUserAccount(Context context) {
        return readList(context, KEY_ACCOUNTS);
    }

    public static List<String> getAllAlias(Context context) {
        return readList(context, KEY_ALIASES);
    }

    public static List<String> getAllTopic(Context context) {
        return readList(context, KEY_TOPICS);
    }

    public static void setUserAccount(Context context, String userAccount, String category) {
        changeSet(context, KEY_ACCOUNTS, userAccount, true, COMMAND_SET_ACCOUNT);
    }

    public static void unsetUserAccount(Context context, String userAccount, String category) {
        changeSet(context, KEY_ACCOUNTS, userAccount, false, COMMAND_UNSET_ACCOUNT);
    }

    public static void subscribe(Context context, String topic, String category) {
        changeSet(context, KEY_TOPICS, topic, true, COMMAND_SUBSCRIBE_TOPIC);
    }

    public static void reportMessageClicked(Context context, String messageId) {
        final Set<String> clicked = readSet(context, KEY_CLICKED);
        clicked.add(messageId);
        store(context).edit().putStringSet(KEY_CLICKED, clicked).apply();
    }

    public static void reportMessageClicked(Context context, MiPushMessage message) {
        reportMessageClicked(context, message.getMessageId());
    }

    /** A command before registration fails, as the push service knows no such device yet. */
    private static void changeSet(Context context, String key, String value, boolean add, String command) {
        Logger.log(command + " " + value);
        if (getRegId(context) == null) {
            sendCommandResult(context, command, 1, "not registered", Collections.singletonList(value));
            return;
        }
        final Set<String> set = readSet(context, key);
        if (add) set.add(value); else set.remove(value);
        store(context).edit().putStringSet(key, set).apply();
        sendCommandResult(context, command, 0, null, Collections.singletonList(value));
    }

    private static void sendCommandResult(Context context, String command, long resultCode, String reason,
                                          List<String> arguments) {
        final Intent intent = PushMessageReceiver.newIntent(context, PushMessageReceiver.ACTION_RECEIVE_MESSAGE,
                PushMessageReceiver.TYPE_COMMAND);
        intent.putExtra(PushMessageReceiver.KEY_COMMAND,
                new MiPushCommandMessage(command, resultCode, reason, arguments));
        context.sendBroadcast(intent);
    }
}
