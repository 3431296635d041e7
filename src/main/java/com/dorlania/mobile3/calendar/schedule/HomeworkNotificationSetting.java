/*
 * Keeps homework reminder alarms in line with the homework rows in the content provider. onCreate
 * stores the application context and, on Android O and later, puts the service in the foreground.
 * Each intent then reaches onHandleIntent on the worker thread, which returns early without an
 * active account. In reschedule mode it queries homework rows and hands the cursor to
 * updateAlarms, which decides per row whether to notify now, set an alarm or cancel it. In cancel
 * mode it rebuilds one reminder PendingIntent from extras and cancels its alarm.
 */
package com.dorlania.mobile3.calendar.schedule;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.account.helper.AccountHelper;
import com.dorlania.mobile3.calendar.cursor.AlarmScheduler;
import com.dorlania.mobile3.content.ProviderContract;
import com.dorlania.mobile3.homework.util.HomeworkReminderHandler;
import com.dorlania.mobile3.util.PreferenceHelper;
import com.dorlania.mobile3.util.TimeUtils;

/**
 * IntentService with two modes, picked per intent by an extra read in onHandleIntent: it either
 * reschedules homework reminder alarms from the provider, or cancels the alarm of one homework.
 */
public class HomeworkNotificationSetting extends IntentService {
    /**
     * Overwritten at the start of each onHandleIntent call, since IntentService handles queued
     * intents one at a time.
     */
    private boolean settingMode;
    /**
     * Assigned in onCreate, which the platform runs before any intent is handled, so
     * onHandleIntent and updateAlarms can rely on it.
     */
    private Context context;

    public HomeworkNotificationSetting() {
        super("HomeworkNotificationSetting");
    }

    @Override
    public void onCreate() {
        Log.i("CourseNotification--", "onCreate");
        super.onCreate();
        context = getApplicationContext();

        // From Android O on, the service runs in the foreground with a low-importance
        // notification under its own channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String id = "homework_notification_setting";
            NotificationChannel channel = new NotificationChannel(id, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);

            if (nm != null) {
                nm.createNotificationChannel(channel);
            }

            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(context);
            builder.setChannelId(id);
            // The channel is registered just above, so this notification can post under it.
            startForeground(1, builder.build());
        }
    }

    @Override
    public void onDestroy() {
        Log.i("HomeworkNotification--", "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!AccountHelper.hasActiveAccount(context)) return;

        // 0 is the default when the extra is absent and selects every homework row; any other
        // value limits the query to that _id.
        long taskId = intent.getLongExtra("homework_setting_schedule_task_id", 0L);
        Log.i("HomeworkNotification--",
                "onHandleIntent, threadName:" + Thread.currentThread().getName() + " ID:" + taskId);

        if (!AccountHelper.hasActiveAccount(this)) return;

        // settingMode is read per handled intent. Its default is true (reschedule); false means
        // cancel a single reminder.
        settingMode = intent.getBooleanExtra("event_notification_setting_type", true);
        if (settingMode) {
            String selection = null;
            String[] selectionArgs = null;
            if (taskId != 0L) {
                selection = "_id = ?";
                selectionArgs = new String[]{String.valueOf(taskId)};
            }

            // A null projection returns all columns, and updateAlarms reads due, notification,
            // state, _id and course by name.
            Cursor c = context.getContentResolver().query(
                    ProviderContract.Uris.homeworkUri(context), null,
                    selection, selectionArgs,
                    null
            );
            updateAlarms(c);
        } else {
            Log.i("HomeworkNotification--", "cancel");
            // The intent is rebuilt as in updateAlarms, with the id narrowed to int as request
            // code, so the PendingIntent refers to the alarm set there.
            long id = intent.getLongExtra("id", 0L);
            String course = intent.getStringExtra("course");
            long due = intent.getLongExtra("tart", 0L);
            Intent reminderIntent = HomeworkReminderHandler.createAlarmIntent(context, id, course, due);

            PendingIntent pi = PendingIntent.getBroadcast(this, (int)id,
                    reminderIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmScheduler.cancelDailyReminder(pi, context);
        }
    }

    private void updateAlarms(Cursor cursor) {
        // Defaults to true when never set; turning it off makes every row invalid, so alarms that
        // lie ahead get cancelled.
        boolean enabled = PreferenceHelper.getBooleanPref("pref_key_homework_approaching_notification",
                true,
                this);

        if (cursor.moveToFirst()) {
            do {
                // due is compared with nowEpochSecond, so it is in epoch seconds, which is why
                // preTime minutes are multiplied by 60.
                long due = cursor.getLong(cursor.getColumnIndex("due"));
                int preTime = cursor.getInt(cursor.getColumnIndex("notification"));
                // Reminder time: preTime minutes before the due time
                long nti = due - preTime*60;
                // A reminder needs a positive lead time, reminders turned on, a state of 0 and a
                // due time still ahead.
                boolean valid = preTime > 0 && enabled && cursor.getInt(cursor.getColumnIndex("state")) == 0
                        && due > TimeUtils.nowEpochSecond();

                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                String course = cursor.getString(cursor.getColumnIndex("course"));
                Intent reminderIntent = HomeworkReminderHandler.createAlarmIntent(this, id, course, due);

                // Reminder time already passed, e.g. due 10,000 and preTime 30 give nti 8,200; at
                // now 9,000 a valid row is notified at once and no alarm is set or cancelled.
                if (nti <= TimeUtils.nowEpochSecond()) {
                    if (valid) HomeworkReminderHandler.showHomeworkNotification(reminderIntent, this);
                } else {
                    PendingIntent pi = PendingIntent.getBroadcast(this, (int)id,
                            reminderIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    String act;
                    if (valid) {
                        AlarmScheduler.scheduleAt(nti, pi, context);
                        act = "setAlarm, id:" + id + ", course:";
                    } else {
                        // A row that is no longer valid but whose reminder lies ahead loses any
                        // alarm set earlier under the same request code.
                        AlarmScheduler.cancelDailyReminder(pi, context);
                        act = "cancelAlarm, id:" + id + ", course:";
                    }
                    Log.i("HomeworkNotification--", act + course + ", preTime:" + preTime);
                }
            } while (cursor.moveToNext());
        }
        // An empty cursor skips the loop and is still closed here.
        cursor.close();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("HomeworkNotification--", "onStartCommand, flags = " + flags + ", startId = " + startId);
        // Only logs; the superclass queues the intent for onHandleIntent and returns its own start
        // mode.
        return super.onStartCommand(intent, flags, startId);
    }
}
