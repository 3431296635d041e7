package com.dorlania.mobile3.calendar.cursor;

import android.database.Cursor;

import com.dorlania.mobile3.calendar.model.EventColor;

import java.util.HashMap;
import java.util.Map;

/**
 * 映射数据库{@link Cursor}至日程事件对象
 */

public final class CursorEventMapper {

    /**
     * Column indexes are cached by name for the whole process, so every cursor passed to toEvent
     * must share one column layout. A column that is missing is cached as -1 as well.
     */
    private static Map<String, Integer> columnIndexCache = new HashMap<>();

    private static int getColumnIndex(Cursor cursor, String columnName) {
        Integer columnIndex = columnIndexCache.get(columnName);
        if (columnIndex == null) {
            columnIndex = cursor.getColumnIndex(columnName);
            columnIndexCache.put(columnName, columnIndex);
        }
        return columnIndex;
    }

    public static com.alamkanak.weekview.WeekViewEvent toEvent(Cursor cursor) {
        long startTimestamp = cursor.getLong(getColumnIndex(cursor, "start"));
        long endTimestamp = cursor.getLong(getColumnIndex(cursor, "end"));
        long id = cursor.getLong(getColumnIndex(cursor, "_id"));
        String name = cursor.getString(getColumnIndex(cursor, "name"));
        com.alamkanak.weekview.WeekViewEvent event = new com.alamkanak.weekview.WeekViewEvent();
        event.setName(name);
        // Stored times are multiplied by 1000, so 1500000000 becomes 1500000000000.
        event.setStartTime(startTimestamp * 1000);
        event.setEndTime(endTimestamp * 1000);
        event.setId(id);
        event.setColor(EventColor.fromName(cursor.getString(getColumnIndex(cursor, "color"))).getColor());
        return event;
    }
}
