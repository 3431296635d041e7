/*
 * Binds one day's event rows to list items. SimpleCursorAdapter maps the color, name, start and
 * location columns to four views, and DayItemViewBinder replaces the binding for color, time and
 * location. The adapter starts without a cursor and shows rows once one is swapped in. It keeps
 * the page's date so that time ranges are formatted relative to that day.
 */
package com.dorlania.mobile3.calendar.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.calendar.model.EventColor;
import com.dorlania.mobile3.util.TimeUtils;

import org.threeten.bp.ZonedDateTime;

public final class DayCursorAdapter extends SimpleCursorAdapter {
    public DayCursorAdapter(ZonedDateTime date, Context context) {
        super(context, R.layout.calendar_day_item, null, new String[] {
                "color",
                "name",
                "start",
                "location",
        }, new int[] {
                R.id.calendar_day_item_color,
                R.id.calendar_day_item_name,
                R.id.calendar_day_item_time,
                R.id.calendar_day_item_location,
        }, 0);
        setViewBinder(new DayItemViewBinder(context, date));
    }

    static final class DayItemViewBinder implements SimpleCursorAdapter.ViewBinder {
        private Context context;
        private ZonedDateTime date;

        public DayItemViewBinder(Context context, ZonedDateTime date) {
            this.context = context;
            this.date = date;
        }

        /**
         * Returning true tells SimpleCursorAdapter the view is already bound; returning false lets
         * it apply its default text binding, which the name column and a present location rely on.
         */
        @Override
        public final boolean setViewValue(View view, Cursor cursor, int columnIndex) {
            switch (view.getId()) {
                case R.id.calendar_day_item_color:
                    EventColor color = EventColor.fromName(cursor.getString(columnIndex));
                    view.setBackgroundColor(color.getColor());
                    return true;
                // The time view is mapped to "start", but the "end" column is read by name so both
                // ends can be formatted as one range against the page's local date.
                case R.id.calendar_day_item_time:
                    long start = cursor.getLong(columnIndex);
                    long end = cursor.getLong(cursor.getColumnIndex("end"));
                    ZonedDateTime startDate = TimeUtils.toZonedDateTime(start);
                    ZonedDateTime endDate = TimeUtils.toZonedDateTime(end);
                    String time = TimeUtils.formatTimeRange(startDate, endDate, date.toLocalDate(), false, context);
                    ((TextView) view).setText(time);
                    return true;
                case R.id.calendar_day_item_location:
                    // A null location hides the view and skips binding. Otherwise the view is made
                    // visible again, because list rows are reused and may have been hidden, and
                    // the default binding sets the text.
                    if (cursor.isNull(columnIndex)) {
                        view.setVisibility(View.GONE);
                        return true;
                    } else {
                        view.setVisibility(View.VISIBLE);
                        return false;
                    }
                default:
                    return false;
            }
        }
    }
}
