/*
 * Sets up and fires homework reminders: it builds the broadcast intent an alarm delivers, asks a
 * service to schedule a reminder, and, when one fires, posts a notification that opens the
 * homework. createAlarmIntent writes the extras under the keys id, course and tart, and
 * showHomeworkNotification reads exactly those keys back, so the two must change together.
 */
package com.dorlania.mobile3.homework.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.calendar.schedule.AlarmBroadcastReceiver;
import com.dorlania.mobile3.calendar.schedule.HomeworkNotificationSetting;
import com.dorlania.mobile3.homework.ui.ViewHomeworkActivity;
import com.dorlania.mobile3.util.AppUtils;
import com.dorlania.mobile3.util.NotificationUtil;
import com.dorlania.mobile3.util.TimeUtils;

import org.threeten.bp.ZonedDateTime;

public final class HomeworkReminderHandler {
	/**
	 * FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach the receiver even while the app is
	 * stopped; the type extra marks it as a homework alarm.
	 */
	public static Intent createAlarmIntent(Context context, long id, String tag, long time) {
		Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
		intent.putExtra("id", id);
		intent.putExtra("course", tag);
		intent.putExtra("tart", time);
		intent.putExtra("type", "homework_type");
		intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		return intent;
	}

	/**
	 * Passes the homework id to the HomeworkNotificationSetting service through
	 * AppUtils.startService, with the flag extra set to true.
	 */
	public static void scheduleNotification(Context context, long id) {
		Intent notificationIntent = new Intent(Intent.ACTION_RUN);
		notificationIntent.setClass(context, HomeworkNotificationSetting.class);
		notificationIntent.putExtra("homework_setting_schedule_task_id", id);
		notificationIntent.putExtra("event_notification_setting_type", true);
		AppUtils.startService(context, notificationIntent);
	}

	public static void showHomeworkNotification(Intent intent, Context context) {
		// Missing id or time extras fall back to 0.
		final long id = intent.getLongExtra("id", 0);
		final String tag = intent.getStringExtra("course");
		final long time = intent.getLongExtra("tart", 0);
		final String title = context.getString(R.string.homework_notification_title);
		ZonedDateTime dateTime = TimeUtils.toZonedDateTime(time);
		final String text = String.format(
				context.getString(R.string.homework_notification_text), tag,
				TimeUtils.formatDate(dateTime, context) + " " + TimeUtils.formatTime(dateTime, context));

		Intent notificationView = new Intent(context, ViewHomeworkActivity.class);
		notificationView.putExtra("homework_id", id);

		NotificationManager nManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// From Android O on, a notification needs a channel. Each homework id gets its own
		// low-importance channel named after the app, and creating it again with the same id does
		// not add a second one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(
					String.valueOf(id),
					context.getString(R.string.app_name),
					NotificationManager.IMPORTANCE_LOW);
			if (nManager != null) {
				nManager.createNotificationChannel(channel);
			}
		}
		NotificationCompat.Builder builder = NotificationUtil
				.newIntentNotification(String.valueOf(id), title, text, notificationView, context)
				.setAutoCancel(true);
		builder.setChannelId(String.valueOf(id));
		Notification notification = builder.build();
		// Assigning the flags replaces any flags the builder set with lights plus auto-cancel.
		notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
		if (nManager != null) {
			// The long id is narrowed to int, and repeat posts for the same homework replace the
			// earlier notification.
			nManager.notify((int) id, notification);
		}

		// Once the reminder has been shown, -1 is stored as the homework's notification value; -1
		// is also the first entry of ChoiceDialogUtil.remindMinutes.
		com.dorlania.mobile3.homework.data.HomeworkValuesBuilder
				.create(context).setNotification(-1).update(id);
	}
}
