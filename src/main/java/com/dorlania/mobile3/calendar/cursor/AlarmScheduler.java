/*
 * Schedules and cancels alarms through the system AlarmManager, always with RTC_WAKEUP so the
 * device wakes to deliver the PendingIntent. scheduleAt fires once at a given epoch second and
 * picks the most precise call the running SDK level offers. scheduleDailyReminder repeats every
 * day from the next 06:00 in GMT+8. Both cancel methods remove whatever alarm matches the
 * PendingIntent they are given.
 */
package com.dorlania.mobile3.calendar.cursor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import com.dorlania.mobile3.util.TimeUtils;

import java.util.Calendar;
import java.util.TimeZone;

public final class AlarmScheduler {
   /**
    * The epoch second is converted to milliseconds by TimeUtils. On API 23 and later,
    * setExactAndAllowWhileIdle still fires while the device is in Doze. API 19 to 22 uses
    * setExact, because plain set may be batched there. Earlier levels use set.
    */
   public static void scheduleAt(long epochSecond, PendingIntent pendingIntent, Context context) {
      AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      long calMillis = TimeUtils.toEpochMillis(epochSecond);
      if (Build.VERSION.SDK_INT >= 23) {
         alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calMillis, pendingIntent);
      } else if (Build.VERSION.SDK_INT >= 19) {
         alarmManager.setExact(AlarmManager.RTC_WAKEUP, calMillis, pendingIntent);
      } else {
         alarmManager.set(AlarmManager.RTC_WAKEUP, calMillis, pendingIntent);
      }
   }

   public static void scheduleDailyReminder(PendingIntent pendingIntent, Context context) {
      SystemClock.elapsedRealtime();
      long calNow = System.currentTimeMillis();
      // Today's 06:00 in GMT+8
      Calendar cal = Calendar.getInstance();
      cal.setTimeInMillis(System.currentTimeMillis());
      // The zone is switched after the instant is set, so the field writes below act on GMT+8
      // wall-clock time rather than the device zone. The hour 6 therefore means 06:00 GMT+8
      // wherever the phone is.
      cal.setTimeZone(TimeZone.getTimeZone("GMT+8"));
      cal.set(Calendar.MINUTE, 0);
      cal.set(Calendar.HOUR_OF_DAY, 6);
      cal.set(Calendar.SECOND, 0);
      cal.set(Calendar.MILLISECOND, 0);
      // Advance to the next day if that time has already passed
      long schedMillis = cal.getTimeInMillis();
      // For example, at 09:00 GMT+8 today's 06:00 has already passed, so the first alarm moves to
      // 06:00 tomorrow.
      if (calNow > schedMillis) {
         cal.add(Calendar.DAY_OF_MONTH, 1);
         schedMillis = cal.getTimeInMillis();
      }
      // Schedule pendingIntent to be sent at schedMillis, and repeat daily
      AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      // On API 19 and later, setRepeating alarms are inexact, so each delivery may drift from
      // 06:00.
      alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, schedMillis, AlarmManager.INTERVAL_DAY, pendingIntent);
   }

   public static void cancelScheduled(PendingIntent pendingIntent, Context context) {
      AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      alarmManager.cancel(pendingIntent);
   }

   /**
    * Does the same as cancelScheduled: any alarm whose intent matches this PendingIntent is
    * removed.
    */
   public static void cancelDailyReminder(PendingIntent pendingIntent, Context context) {
      AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      alarmManager.cancel(pendingIntent);
   }
}
