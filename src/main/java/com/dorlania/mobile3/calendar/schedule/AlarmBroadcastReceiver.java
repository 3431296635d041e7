package com.dorlania.mobile3.calendar.schedule;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.homework.util.HomeworkReminderHandler;
import com.dorlania.mobile3.util.AppUtils;
import com.dorlania.mobile3.util.Logger;
import com.dorlania.mobile3.util.PreferenceHelper;

/**
 * Handles every alarm broadcast of the schedule package, choosing the action by the "type" extra.
 * It also restarts CalendarNotificationService when that service announces its creation or
 * destruction.
 */
public class AlarmBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // CalendarNotificationService sends this action from onCreate and onDestroy. Answering it
        // by starting the service again keeps the service running.
        if (intent.getAction() != null && intent.getAction().equals("com.dorlania.CalendarNotificationService.destroy")) {
            Intent reIntent = new Intent(Intent.ACTION_RUN);
            reIntent.setClass(context, CalendarNotificationService.class);
            AppUtils.runIntent(context, reIntent);
            return;
        }
        String type = intent.getStringExtra("type");
        switch (type) {
            case "course_notification_start":
            case "exam_notification_start":
                NotificationManager mNotifyMgr =
                        (NotificationManager) context.
                                getSystemService(Context.NOTIFICATION_SERVICE);
                String name = intent.getStringExtra("name");
                String location = intent.getStringExtra("location");
                String time = intent.getStringExtra("time");
                // The start timestamp serves as both channel id and notification id. Each event
                // therefore gets its own notification, and a repeat alarm for the same start
                // replaces it.
                int timeStamp = (int) intent.getLongExtra("start_timestamp", 1);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel mChannel = new NotificationChannel(String.valueOf(timeStamp), context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
                    if (mNotifyMgr != null) {
                        mNotifyMgr.createNotificationChannel(mChannel);
                    }
                }
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(context)
                                .setSmallIcon(R.drawable.notification_icon)
                                .setContentTitle(context.getString(R.string.schedule_task_approach, name))
                                .setContentText(context.getString(R.string.schedule_task_approach_detail, time, location))
                                .setPriority(Notification.PRIORITY_LOW)
                                .setAutoCancel(true);
                //noinspection ConstantConditions
                mBuilder.setChannelId(String.valueOf(timeStamp));
                Intent resultIntent = new Intent();
                PendingIntent resultPendingIntent =
                        PendingIntent.getActivity(
                                context,
                                0,
                                resultIntent,
                                0
                        );
                mBuilder.setContentIntent(resultPendingIntent);
                Notification notification = mBuilder.build();
                if (mNotifyMgr != null) {
                    mNotifyMgr.notify(timeStamp, notification);
                }
                break;
            case "auto_scene_ring_mute":
                AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                NotificationManager nNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Mute and restore both use channel "0" and notification id 0, so the end
                    // notice replaces the ongoing start notice.
                    NotificationChannel mChannel = new NotificationChannel("0", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
                    if (nNotifyMgr != null) {
                        nNotifyMgr.createNotificationChannel(mChannel);
                    }
                }
                // The current ringer mode and notification vibrate setting are saved before
                // silencing, so that "auto_scene_ring_normal" can put them back.
                if (mAudioManager != null) {
                    int originalRingerMode = mAudioManager.getRingerMode();
                    int originalVibrateSetting = mAudioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION);
                    PreferenceHelper.setIntPref("pref_key_system_ring_type", originalRingerMode, context);
                    PreferenceHelper.setIntPref("pref_key_system_vibrate_type", originalVibrateSetting, context);
                    // Changing the ringer mode can throw SecurityException when the app may not
                    // alter Do Not Disturb. The phone then stays as it was, but the notification
                    // is still posted.
                    try {
                        mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                        mAudioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
                        mAudioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_OFF);
                    } catch (SecurityException ignored) {
                    }
                }
                NotificationCompat.Builder nmBuilder =
                        new NotificationCompat.Builder(context)
                                .setSmallIcon(R.drawable.notification_icon)
                                .setContentTitle(context.getString(R.string.schedule_task_course_start))
                                .setContentText(context.getString(R.string.schedule_task_course_start_description))
                                .setPriority(Notification.PRIORITY_MAX)
                                .setAutoCancel(false);
                nmBuilder.setChannelId("0");
                // The mute notice is ongoing, so it cannot be swiped away while the phone is
                // silenced. The restore notice clears that flag.
                nmBuilder.setOngoing(true);
                Intent nResultIntent = new Intent();
                PendingIntent nResultPendingIntent =
                        PendingIntent.getActivity(
                                context,
                                0,
                                nResultIntent,
                                0
                        );
                nmBuilder.setContentIntent(nResultPendingIntent);
                Notification nNotification = nmBuilder.build();
                assert nNotifyMgr != null;
                nNotifyMgr.notify(0, nNotification);
                break;
            case "auto_scene_ring_normal":
                // With nothing saved this falls back to normal ringing with vibration on. The
                // single saved notification vibrate setting is applied to both ringer and
                // notification vibration.
                int originalRingerMode = PreferenceHelper.getIntPref("pref_key_system_ring_type", AudioManager.RINGER_MODE_NORMAL, context);
                int originalVibrateSetting = PreferenceHelper.getIntPref("pref_key_system_vibrate_type", AudioManager.VIBRATE_SETTING_ON, context);
                AudioManager mAudioManager2 = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                if (mAudioManager2 != null) {
                    try {
                        mAudioManager2.setRingerMode(originalRingerMode);
                        mAudioManager2.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, originalVibrateSetting);
                        mAudioManager2.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, originalVibrateSetting);
                    } catch (SecurityException ignored) {
                    }
                }
                NotificationManager nNotifyMgr2 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel mChannel = new NotificationChannel("0", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
                    if (nNotifyMgr2 != null) {
                        nNotifyMgr2.createNotificationChannel(mChannel);
                    }
                }
                NotificationCompat.Builder nmBuilder2 =
                        new NotificationCompat.Builder(context)
                                .setSmallIcon(R.drawable.notification_icon)
                                .setContentTitle(context.getString(R.string.schedule_task_course_end))
                                .setContentText(context.getString(R.string.schedule_task_course_end_description))
                                .setPriority(Notification.PRIORITY_MAX)
                                .setAutoCancel(true);
                nmBuilder2.setChannelId("0");
                nmBuilder2.setOngoing(false);
                Intent nResultIntent2 = new Intent();
                PendingIntent nResultPendingIntent2 =
                        PendingIntent.getActivity(
                                context,
                                0,
                                nResultIntent2,
                                0
                        );
                nmBuilder2.setContentIntent(nResultPendingIntent2);
                Notification nNotification2 = nmBuilder2.build();
                if (nNotifyMgr2 != null) {
                    nNotifyMgr2.notify(0, nNotification2);
                }
                break;
            // The daily reset reruns AutoSceneModeSetting with scheduling on, so the day's mute
            // and restore alarms are set again.
            case "auto_scene_reset_notification":
                NotificationManager nNotifyMgr3 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel mChannel = new NotificationChannel("0", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
                    if (nNotifyMgr3 != null) {
                        nNotifyMgr3.createNotificationChannel(mChannel);
                    }
                }
                Intent reIntent = new Intent(Intent.ACTION_RUN);
                reIntent.setClass(context, AutoSceneModeSetting.class);
                reIntent.putExtra("event_notification_setting_type", true);
                AppUtils.runIntent(context, reIntent);
                break;
            case "homework_type":
                Logger.info("receive homework broadcast");

                // Homework alarms are handed on whole, together with the intent and its extras.
                HomeworkReminderHandler.showHomeworkNotification(intent, context);
                break;
            default:
                break;
        }
        Log.i("AlarmBroadcastReceiver", "onReceive");
    }
}
