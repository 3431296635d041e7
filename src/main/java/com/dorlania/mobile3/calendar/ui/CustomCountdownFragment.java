/*
 * Reuses the course countdown card for events in a single calendar id and looks a week ahead
 * instead of one or two days. Only the query, the hint strings, the following-events plural and
 * the empty text change; the views and the refresh logic come from CourseCountdownFragment.
 */
package com.dorlania.mobile3.calendar.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.content.ProviderContract;
import com.dorlania.mobile3.util.TimeUtils;

public class CustomCountdownFragment extends CourseCountdownFragment {
    @Override
    protected final android.support.v4.content.Loader<Cursor> createLoader() {
        Context context = getContext();
        // Keeps instances that end after now and start before the end of today plus one week; the
        // three arguments fill the placeholders in order.
        android.support.v4.content.CursorLoader cursorLoader = new android.support.v4.content.CursorLoader(context,
                ProviderContract.Uris.withEventsAndCalendarsUri(context),
                null,
                "events.calendar_id= ? AND instances.end>? AND instances.start<?",
                new String[]{
                        Long.toString(3L),
                        Long.toString(TimeUtils.nowEpochSecond()),
                        Long.toString(TimeUtils.todayEnd().plusWeeks(1).toEpochSecond()),
                },
                null);
        return cursorLoader;
    }

    @Override
    protected final String getEndHint() {
        return getString(R.string.home_custom_countdown_hint_end);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super.onCreateView must run first because it assigns emptyView, which then gets this
        // subclass's empty text.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        emptyView.setText(R.string.home_custom_countdown_empty);
        return view;
    }

    @Override
    protected final String getStartHint() {
        return getString(R.string.home_custom_countdown_hint_start);
    }

    @Override
    protected final String getNextHint(int count) {
        String nextHint;
        if (count == 0)
            nextHint = getString(R.string.home_custom_countdown_next_hint_zero);
        else
            nextHint = getResources().getQuantityString(R.plurals.home_custom_countdown_next_hint, count, count);
        return nextHint;
    }
}
