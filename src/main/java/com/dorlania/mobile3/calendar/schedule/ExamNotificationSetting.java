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
import com.dorlania.mobile3.account.helper.AccountHelper;
import com.dorlania.mobile3.calendar.cursor.AlarmScheduler;
import com.dorlania.mobile3.content.ProviderContract;
import com.dorlania.mobile3.util.Logger;
import com.dorlania.mobile3.util.PreferenceHelper;
import com.dorlania.mobile3.util.TimeUtils;

/**
 * Schedules or cancels a notification ahead of each of today's exam events, plus the daily reset
 * alarm shared with the other setting services.
 */
public class ExamNotificationSetting extends IntentService {
    private Context context;
    private boolean enableAlarms = false;

    public ExamNotificationSetting() {
        super("ExamNotificationSetting");
    }

    private void scheduleAlarms(Cursor cursor) {
        // Minutes before the start to notify. Stored times are in seconds, which is why the value
        // is multiplied by 60 below.
        int examApproachingOffset = PreferenceHelper.getIntPref("pref_key_exam_approaching_notification", -1, this);

        if (cursor.moveToFirst()) {
            do {
                long startTimestamp = cursor.getLong(cursor.getColumnIndex("start"));
                long endTimestamp = cursor.getLong(cursor.getColumnIndex("end"));
                // The exam title string is appended so the notice names the event as an exam.
                String name = cursor.getString(cursor.getColumnIndex("name")) + " " + getString(R.string.exams_title);
                String location = cursor.getString(cursor.getColumnIndex("location"));
                // The displayed time is taken before the offset is applied, so it shows the real
                // start.
                String time = TimeUtils.formatTime(TimeUtils.toDateTime(startTimestamp), context);
                // A 30 minute offset moves a start of 1500000000 to 1499998200.
                startTimestamp -= examApproachingOffset * 60;
                Logger.info("updateNotificationSettingsStart:" + TimeUtils.formatMillis(startTimestamp));
                Intent startIntent = new Intent(this, AlarmBroadcastReceiver.class);
                // Own action: else this PendingIntent equals an auto-scene mute/restore one
                // with the same time as request code, and FLAG_UPDATE_CURRENT would overwrite it.
                startIntent.setAction("exam_notification_start");
                startIntent.putExtra("type", "exam_notification_start");
                startIntent.putExtra("name", name);
                startIntent.putExtra("location", location);
                startIntent.putExtra("time", time);
                startIntent.putExtra("start_timestamp", startTimestamp);
                startIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                PendingIntent startPendingIntent = PendingIntent.getBroadcast(this, (int) startTimestamp, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                Logger.info("updateNotificationSettingsDay:" + TimeUtils.formatMillis(endTimestamp));
                Intent dailyResetIntent = new Intent(this, AlarmBroadcastReceiver.class);
                dailyResetIntent.putExtra("type", "auto_scene_reset_notification");
                dailyResetIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                // Request code 0 and the same receiver give the same PendingIntent as in
                // AutoSceneModeSetting and CourseNotificationSetting, so the daily reset exists
                // once.
                PendingIntent dailyResetPendingIntent = PendingIntent.getBroadcast(this, 0, dailyResetIntent, 0);
                if (enableAlarms) {
                    // -1 minutes is the settings screen's off marker: nothing to set.
                    if (examApproachingOffset == -1) continue;
                    // Only events whose notify time and end both still lie ahead get alarms.
                    if (endTimestamp >= TimeUtils.nowEpochSecond() && startTimestamp >= TimeUtils.nowEpochSecond()) {
                        AlarmScheduler.scheduleAt(startTimestamp, startPendingIntent, context);
                        AlarmScheduler.scheduleDailyReminder(dailyResetPendingIntent, context);
                    }
                } else {
                    AlarmScheduler.cancelScheduled(startPendingIntent, context);
                }
            } while (cursor.moveToNext());
        }
        // The cursor is closed here even when it held no rows.
        cursor.close();
    }

    @Override
    public void onCreate() {

        Log.i("ExamNotification--", "onCreate");
        super.onCreate();
        context = getApplicationContext();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            String NOTIFICATION_CHANNEL_ID = "exam_notification_setting";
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
        Log.i("ExamNotification--", "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i("ExamNotification--", Thread.currentThread().getName() + "--" + intent.getStringExtra("info"));
        // Without an active account nothing is scheduled or cancelled.
        if (!AccountHelper.hasActiveAccount(context))
            return;
        // A missing key reads as false, which cancels instead of scheduling.
        enableAlarms = intent.getBooleanExtra("event_notification_setting_type", false);
        scheduleAlarms(getApplicationContext().getContentResolver().query(ProviderContract.Uris.withEventsAndCalendarsUri(getApplicationContext()),
                null,
                "events.calendar_id= ? AND instances.end<? AND instances.start>?",
                new String[]{Long.toString(2L), Long.toString(TimeUtils.endOfDay().toEpochSecond()), Long.toString(TimeUtils.startOfDay().toEpochSecond())},
                null));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("ExamNotification--", "onStartCommand");
        // The setting type is read per request in onHandleIntent on the worker thread.
        return super.onStartCommand(intent, flags, startId);
    }

}
