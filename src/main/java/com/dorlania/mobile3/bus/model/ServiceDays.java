/*
 * Wraps the set of days of the week a schedule runs on. parse reads pipe-separated ISO day
 * numbers, where 1 is Monday and 7 is Sunday, and toString writes the same form, so "1|2|3"
 * round-trips. describe returns the broadest localized label whose days are all in the set, or
 * else lists each day with a localized pattern.
 */
package com.dorlania.mobile3.bus.model;

import android.content.Context;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.util.StringUtil;

import java.util.EnumSet;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.format.DateTimeFormatter;

public final class ServiceDays {
    /**
     * Package-visible so Connection can test whether a schedule covers these days.
     */
    static final EnumSet<DayOfWeek> WEEKDAYS = EnumSet.of(
            DayOfWeek.MONDAY,
            DayOfWeek.TUESDAY,
            DayOfWeek.WEDNESDAY,
            DayOfWeek.THURSDAY,
            DayOfWeek.FRIDAY
    );
    static final EnumSet<DayOfWeek> WEEKENDS = EnumSet.of(
            DayOfWeek.SATURDAY,
            DayOfWeek.SUNDAY
    );
    private static final EnumSet<DayOfWeek> ALL_DAYS = EnumSet.allOf(DayOfWeek.class);

    /**
     * The set passed in is stored as is, not copied.
     */
    EnumSet<DayOfWeek> days;

    public ServiceDays(EnumSet<DayOfWeek> days) {
        this.days = days;
    }

    public static ServiceDays parse(String input) {
        EnumSet<DayOfWeek> days = EnumSet.noneOf(DayOfWeek.class);
        for (String s : StringUtil.split(input, "\\|")) {
            // A non-numeric part throws NumberFormatException, and a number outside 1–7 makes
            // DayOfWeek.of throw DateTimeException.
            days.add(DayOfWeek.of(Integer.parseInt(s)));
        }

        return new ServiceDays(days);
    }

    public String describe(Context context) {
        // The full week is checked first because it also contains the weekdays, so Monday to
        // Sunday is labelled as the full week rather than weekdays.
        if (days.containsAll(ALL_DAYS)) {
            return context.getString(R.string.full_week);
        } else if (days.containsAll(WEEKDAYS)) {
            return context.getString(R.string.weekdays);
        } else if (days.containsAll(WEEKENDS)) {
            return context.getString(R.string.weekends);
        } else {
            // Each remaining day is formatted with the localized pattern and joined with spaces in
            // EnumSet order, Monday first.
            final DateTimeFormatter formatter =
                    DateTimeFormatter.ofPattern(context.getString(R.string.weekday_pattern));
            return StringUtil.joinItems(days, new StringUtil.ItemFormatter<DayOfWeek>() {
                @Override
                public String format(DayOfWeek item) {
                    return formatter.format(item);
                }
            }, " ");
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ServiceDays that = (ServiceDays) o;
        return days.equals(that.days);
    }

    @Override
    public int hashCode() {
        return days.hashCode();
    }

    @Override
    public String toString() {
        return StringUtil.joinItems(days, new StringUtil.ItemFormatter<DayOfWeek>() {
            @Override
            public String format(DayOfWeek item) {
                // getValue gives the ISO day number, the same value parse reads.
                return Integer.toString(item.getValue());
            }
        }, "|");
    }
}
