/*
 * Gives a calendar its display name: ids 1 to 4 map to string resources, and any other id keeps
 * the title passed in.
 */
package com.dorlania.mobile3.calendar.cursor;

import android.content.Context;

import com.dorlania.mobile3.R;

import java.util.HashMap;
import java.util.Map;

public final class CalendarNames {
   private static final Map<Long, Integer> namesById;

   static {
      namesById = new HashMap<>();
      namesById.put(1L, R.string.calendar_calendar_courses_name);
      namesById.put(2L, R.string.calendar_calendar_exams_name);
      namesById.put(3L, R.string.calendar_calendar_user_name);
      namesById.put(4L, R.string.calendar_calendar_courses_modified_name);
   }

   public static String getCalendarName(long id, String title, Context context) {
      Integer name = namesById.get(id);
      // An unknown id returns the title unchanged, even when that title is null.
      return name != null ? context.getString(name) : title;
   }
}
