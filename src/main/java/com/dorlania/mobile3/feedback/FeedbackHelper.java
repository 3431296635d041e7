/*
 * Wraps the AVOSCloud feedback client for the app. It initialises the client from manifest
 * metadata, composes a feedback header from the account, the saved contact text and the device
 * details, and turns new developer replies into a notification. A private preferences file holds
 * the contact text and the last sync time. fetchDevReplies compares each comment's creation time
 * with that stored time to decide which replies are new. The reply notification and the one
 * cancelFeedbackNotification removes share a single id.
 */
package com.dorlania.mobile3.feedback;

import android.accounts.Account;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.feedback.Comment;
import com.avos.avoscloud.feedback.FeedbackAgent;
import com.avos.avoscloud.feedback.FeedbackThread;
import com.dorlania.mobile3.R;
import com.dorlania.mobile3.account.helper.AccountHelper;
import com.dorlania.mobile3.umeng.ui.FeedbackActivity;
import com.dorlania.mobile3.util.WriteSettingsHelper;
import com.dorlania.mobile3.util.Logger;
import com.dorlania.mobile3.util.NotificationUtil;

import java.util.ArrayList;
import java.util.List;

public class FeedbackHelper {
    /**
     * Built once when the class loads from a release label, the manufacturer, product and model,
     * then the Android release and API level; it is appended to every feedback header.
     */
    public static final String versionInfo = "3.10.12 stable release" + " on " +
            Build.MANUFACTURER + ' ' + Build.PRODUCT + Build.MODEL + "(Android " + Build.VERSION.RELEASE +
            " API " + Build.VERSION.SDK_INT + ")";
    private static final String logTag = FeedbackHelper.class.getSimpleName();

    private FeedbackHelper() {
    }

    private static FeedbackAgent createFeedbackAgent(Context context) {
        return new FeedbackAgent(context);
    }

    private static SharedPreferences getPreferences(Context context) {
        // Every value here lives in a private preferences file named after the package with a
        // _leancloud suffix, apart from the app's default preferences.
        return context.getSharedPreferences(context.getPackageName() + "_leancloud", Context.MODE_PRIVATE);
    }

    public static void setLastSyncTime(long syncTime, Context context) {
        // Stored as a decimal string and parsed back by getLastSyncTime.
        getPreferences(context).edit().putString("pref_key_last_time", Long.toString(syncTime)).apply();
    }

    public static void saveRawContact(String rawContact, Context context) {
        getPreferences(context).edit().putString("pref_key_raw_contact", rawContact).apply();
    }

    public static void cancelFeedbackNotification(Context context) {
        final NotificationManager manager = NotificationUtil.getNotificationManager(context, null);
        if (manager != null) {
            // Uses the same id as the reply notification posted in fetchDevReplies, so only that
            // notification is removed; a missing NotificationManager is reported rather than
            // thrown.
            manager.cancel(R.id.leancloud_feedback_notification);
        } else {
            WriteSettingsHelper.reportError(new NullPointerException("NotificationManager is null"), context);
        }
    }

    public static long getLastSyncTime(Context context) {
        final String time = getPreferences(context).getString("pref_key_last_time", null);
        // An absent value yields 0, so on first use every developer comment with a positive
        // creation time counts as new.
        return time == null ? 0 : Long.valueOf(time);
    }

    public static FeedbackThread getFeedbackThread(Context context) {
        return createFeedbackAgent(context).getDefaultThread();
    }

    /**
     * Reads LEANCLOUD_APPID and LEANCLOUD_APPKEY from the app's manifest metadata and initialises
     * the client only when both are non-empty; otherwise, or if the package lookup fails, it only
     * logs.
     */
    public static void initAvosCloud(Context context) {
        try {
            final ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            final Bundle metaData = ai.metaData;
            final String appId = metaData != null ? metaData.getString("LEANCLOUD_APPID") : null;
            final String appKey = metaData != null ? metaData.getString("LEANCLOUD_APPKEY") : null;
            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
                AVOSCloud.initialize(context, appId, appKey);
            } else {
                Log.i(logTag, "initializeAVOSCloud: appId or appKey not found, skipping");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(logTag, "initializeAVOSCloud: package not found, skipping", e);
        }
    }

    public static String getRawContact(Context context) {
        return getPreferences(context).getString("pref_key_raw_contact", "");
    }

    /**
     * Produces "<account name>: <contact> [<versionInfo>]". With no active account the prefix is
     * "Unknown: ", and the contact part is empty when none was saved.
     */
    public static String buildFeedbackInfo(Context context) {
        final Account account = AccountHelper.getActiveAccount(context);
        final StringBuilder builder = new StringBuilder();
        final String separator;
        if (account != null) {
            builder.append(account.name);
            separator = ": ";
        } else {
            separator = "Unknown: ";
        }
        final String rawContact = getRawContact(context);
        builder
                .append(separator)
                .append(rawContact)
                .append(" [")
                .append(FeedbackHelper.versionInfo)
                .append(']');
        return builder.toString();
    }

    public static void fetchDevReplies(final Context context) {
        final FeedbackThread feedbackThread = createFeedbackAgent(context).getDefaultThread();
        // The callback runs when the library finishes syncing the default thread; an error or a
        // null list is logged and posts no notification.
        feedbackThread.sync(new FeedbackThread.SyncCallback() {
            @Override
            public void onCommentsFetch(List<Comment> list, AVException e) {
                Logger.info("");
                if (e != null || list == null) {
                    Log.w(logTag, "fetchDevReplies: sync failed", e);
                    return;
                }
                final List<Comment> newDevComments = new ArrayList<>();
                final long time = FeedbackHelper.getLastSyncTime(context);
                // A comment counts as unread only if it is a developer comment created strictly
                // after the stored last sync time.
                for (Comment c : list) {
                    if (c.getCreatedAt().getTime() > time && Comment.CommentType.DEV.equals(c.getCommentType())) {
                        newDevComments.add(c);
                    }
                }
                final int unreadCount = newDevComments.size();
                if (unreadCount == 0) {
                    return;
                }
                final String content;
                // A single reply shows its own text; several replies show a count message built
                // from the format string, for example with unreadCount 3.
                if (unreadCount == 1) {
                    content = newDevComments.get(0).getContent();
                } else {
                    content = context.getString(R.string.feedback_notification_multiple_messages_format, unreadCount);
                }
                final Intent intent = new Intent(context, FeedbackActivity.class);
                final NotificationCompat.Builder builder = NotificationUtil
                        .newIntentNotification(
                                "2131296781",
                                context.getString(R.string.feedback_notification_title),
                                content,
                                intent, context)
                        .setAutoCancel(true);
                // -1 is NotificationCompat.PRIORITY_LOW.
                builder.setPriority(-1);
                final NotificationCompat.Builder notificationBuilder =
                        builder.setTicker(context.getString(R.string.feedback_notification_ticker_message_format, content));
                final NotificationCompat.Style style;
                // A single reply uses a plain text style, while several replies use an inbox style
                // that lists each reply's content in list order.
                if (unreadCount == 1) {
                    style = NotificationUtil.newTextNotification(context.getString(R.string.feedback_notification_title), content);
                } else {
                    final List<String> newContents = new ArrayList<>();
                    for (Comment newCom : newDevComments) {
                        newContents.add(newCom.getContent());
                    }
                    style = NotificationUtil.newInboxNotification(context.getString(R.string.feedback_notification_title), newContents);
                }
                notificationBuilder.setStyle(style);
                // Posted under the same id that cancelFeedbackNotification cancels.
                NotificationUtil.postNotification(R.id.leancloud_feedback_notification, notificationBuilder.build(), context);
            }

            @Override
            public void onCommentsSend(List<Comment> list, AVException e) {
                Logger.info("");
            }
        });
    }
}
