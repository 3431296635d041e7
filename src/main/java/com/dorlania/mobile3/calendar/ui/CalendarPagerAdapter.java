/*
 * Maps pager positions to consecutive days around a starting date and builds a DayFragment for
 * each page, passing that day under the "dayStart" argument. Position OFFSET is the starting date
 * and each position step is one day, so getDateForPosition and getPositionForDate convert in
 * opposite directions.
 */
package com.dorlania.mobile3.calendar.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.util.TimeUtils;

import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.temporal.ChronoUnit;

public final class CalendarPagerAdapter extends com.dorlania.mobile3.ui.FragmentStatePagerAdapter {
    // Page showing the initial date; earlier days are on the pages before it.
    private static final int OFFSET = 2048;
    /**
     * Total page count; with OFFSET at 2048, positions 0 to 4095 cover 2048 days before the
     * starting date through 2047 days after it.
     */
    private static final int RANGE = 4096;
    ZonedDateTime date;
    private Context context;

    public CalendarPagerAdapter(ZonedDateTime date, FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        this.date = date == null ? TimeUtils.todayStart() : date;
        this.context = context;
    }

    public final int getPositionForDate(ZonedDateTime date) {
        // Counts whole days between the starting date and the given one, truncated toward zero;
        // three days later gives 3 + 2048 = 2051, and an earlier date gives a position below
        // OFFSET.
        return (int) ChronoUnit.DAYS.between(this.date, date) + OFFSET;
    }

    @Override
    public final android.support.v4.app.Fragment getItem(int position) {
        android.support.v4.app.Fragment fragment = new DayFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("dayStart", getDateForPosition(position));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        ZonedDateTime date = getDateForPosition(position);
        // The today pattern is chosen only when the page date equals todayStart() by
        // ZonedDateTime.equals, which also compares offset and zone.
        int res = date.equals(TimeUtils.todayStart()) ?
                R.string.calendar_date_pattern_today : R.string.calendar_date_pattern_weekday;
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(context.getString(res),
                context.getResources().getConfiguration().locale);
        return date.format(formatter);
    }

    @Override
    public final int getCount() {
        return RANGE;
    }

    public final ZonedDateTime getDateForPosition(int position) {
        return position == OFFSET ? date : date.plusDays(position - OFFSET);
    }
}
