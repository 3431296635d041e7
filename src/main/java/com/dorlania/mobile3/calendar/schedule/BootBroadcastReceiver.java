package com.dorlania.mobile3.calendar.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorlania.mobile3.util.AppUtils;

/**
 * Starts the persistent notification service. It then reruns the auto-mute, course and exam
 * setting services with the setting flag true, so each schedules today's alarms instead of
 * cancelling them.
 */
public class BootBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent calIntent = new Intent(Intent.ACTION_RUN);
        calIntent.setClass(context, com.dorlania.mobile3.calendar.schedule.CalendarNotificationService.class);
        AppUtils.runIntent(context, calIntent);

        Intent autoSceneIntent = new Intent(Intent.ACTION_RUN);
        autoSceneIntent.setClass(context, AutoSceneModeSetting.class);
        autoSceneIntent.putExtra("event_notification_setting_type", true);
        AppUtils.runIntent(context, autoSceneIntent);

        Intent courseIntent = new Intent(Intent.ACTION_RUN);
        courseIntent.setClass(context, CourseNotificationSetting.class);
        courseIntent.putExtra("event_notification_setting_type", true);
        AppUtils.runIntent(context, courseIntent);

        Intent examIntent = new Intent(Intent.ACTION_RUN);
        examIntent.setClass(context, ExamNotificationSetting.class);
        examIntent.putExtra("event_notification_setting_type", true);
        AppUtils.runIntent(context, examIntent);
    }

}
