package com.dorlania.mobile3.calendar.schedule;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.calendar.cursor.AlarmScheduler;
import com.dorlania.mobile3.content.ProviderContract;
import com.dorlania.mobile3.util.Logger;
import com.dorlania.mobile3.util.TimeUtils;

/**
 * Schedules or cancels a ringer mute at the start and a restore at the end of each of today's
 * events, plus one daily reset alarm.
 */
public class AutoSceneModeSetting extends IntentService {
    private Context context;
    private boolean enableAlarms = false;

    public AutoSceneModeSetting() {
        super("AutoSceneModeSetting");
    }

    private void scheduleAlarms(Cursor cursor) {
        if (cursor.moveToFirst()) {
            do {
                long startTimestamp = cursor.getLong(cursor.getColumnIndex("start"));
                long endTimestamp = cursor.getLong(cursor.getColumnIndex("end"));
                Logger.info("updateNotificationSettingsStart:" + TimeUtils.formatMillis(startTimestamp));
                Intent muteIntent = new Intent(this, AlarmBroadcastReceiver.class);
                muteIntent.putExtra("type", "auto_scene_ring_mute");
                muteIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                // Using the timestamp as request code keeps each event's PendingIntent distinct.
                // Two events starting in the same second share one.
                PendingIntent startPendingIntent = PendingIntent.getBroadcast(this, (int) startTimestamp, muteIntent, 0);
                Logger.info("updateNotificationSettingsEnd:" + TimeUtils.formatMillis(endTimestamp));
                Intent restoreIntent = new Intent(this, AlarmBroadcastReceiver.class);
                restoreIntent.putExtra("type", "auto_scene_ring_normal");
                restoreIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                PendingIntent endPendingIntent = PendingIntent.getBroadcast(this, (int) endTimestamp, restoreIntent, 0);
                Logger.info("updateNotificationSettingsDay:" + TimeUtils.formatMillis(endTimestamp));
                Intent dailyResetIntent = new Intent(this, AlarmBroadcastReceiver.class);
                dailyResetIntent.putExtra("type", "auto_scene_reset_notification");
                dailyResetIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                // Request code 0 and the same receiver make this a single PendingIntent for every
                // row. It is also the one built by CourseNotificationSetting and
                // ExamNotificationSetting, since extras do not count when PendingIntents are
                // matched.
                PendingIntent dailyResetPendingIntent = PendingIntent.getBroadcast(this, 0, dailyResetIntent, 0);
                if (enableAlarms) {
                    // Events already over get nothing. An event under way still gets its end
                    // alarm, so the ringer is restored.
                    if (endTimestamp >= TimeUtils.nowEpochSecond()) {
                        if (startTimestamp >= TimeUtils.nowEpochSecond()) {
                            AlarmScheduler.scheduleAt(startTimestamp, startPendingIntent, context);
                        }
                        AlarmScheduler.scheduleAt(endTimestamp, endPendingIntent, context);
                        AlarmScheduler.scheduleDailyReminder(dailyResetPendingIntent, context);
                    }
                } else {
                    AlarmScheduler.cancelDailyReminder(startPendingIntent, context);
                    AlarmScheduler.cancelDailyReminder(endPendingIntent, context);
                    AlarmScheduler.cancelScheduled(dailyResetPendingIntent, context);
                }
            } while (cursor.moveToNext());
        }
        // The cursor is closed here even when it held no rows.
        cursor.close();
    }

    @Override
    public void onCreate() {

        Log.i("AutoSceneModeSetting--", "onCreate");
        super.onCreate();
        context = getApplicationContext();
        // On Android 8 and later the service goes foreground at once under its own channel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            String NOTIFICATION_CHANNEL_ID = "auto_scene_mode_setting";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            Notification notification;
            //noinspection ConstantConditions
            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
            notification = builder.build();
            startForeground(1, notification);
        }
    }

    @Override
    public void onDestroy() {
        Log.i("AutoSceneModeSetting--", "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i("AutoSceneModeSetting--", Thread.currentThread().getName() + "--" + intent.getStringExtra("info"));
        // This is read from each intent on the worker thread just before it is used. A missing
        // key reads as false, which cancels instead of scheduling.
        enableAlarms = intent.getExtras().getBoolean("event_notification_setting_type");
        scheduleAlarms(getApplicationContext().getContentResolver().query(ProviderContract.Uris.withEventsAndCalendarsUri(getApplicationContext()),
                null,
                "(events.calendar_id=? OR events.calendar_id=?) AND instances.end<? AND instances.start>?",
                new String[]{Long.toString(1L), Long.toString(4L), Long.toString(TimeUtils.endOfDay().toEpochSecond()), Long.toString(TimeUtils.startOfDay().toEpochSecond())},
                null));
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("AutoSceneModeSetting--", "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }
}
