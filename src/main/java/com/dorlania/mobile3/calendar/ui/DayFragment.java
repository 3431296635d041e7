/*
 * Shows one calendar day taken from the "dayStart" argument or saved state. A cursor loader puts
 * each event instance overlapping that day into a DayCursorAdapter, and tapping a row opens
 * InstanceDetailActivity for that instance. Above the list, an optional note names a holiday or an
 * adjusted day from the academic calendar. onCreate must set day before onCreateView and the
 * loader use it. onCreateView must create emptyStateView and adapter before onActivityCreated
 * starts the loader whose callbacks use them.
 */
package com.dorlania.mobile3.calendar.ui;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.academic.acal.helper.SemesterResolver;
import com.dorlania.mobile3.academic.acal.info.Acal;
import com.dorlania.mobile3.academic.acal.info.Year;
import com.dorlania.mobile3.content.ProviderContract;
import com.dorlania.mobile3.util.LoadingHolder;
import com.dorlania.mobile3.util.TimeUtils;

import org.threeten.bp.ZonedDateTime;

public final class DayFragment extends android.support.v4.app.Fragment implements LoaderManager.LoaderCallbacks {
    private ZonedDateTime day;
    private ListView listView;
    private LoadingHolder emptyStateView;
    private DayCursorAdapter adapter;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.calendar_day_fragment, container, false);
        listView = (ListView) view.findViewById(R.id.calendar_day_instances_list);
        emptyStateView = new LoadingHolder(view, getString(R.string.calendar_day_empty));
        adapter = new DayCursorAdapter(day, getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Moves the adapter's cursor to the tapped position to read that row's _id, which
                // is appended to the events-and-calendars URI as the detail activity's data.
                Cursor cursor = adapter.getCursor();
                cursor.moveToPosition(position);
                long instanceId = cursor.getLong(cursor.getColumnIndex("_id"));
                Intent intent = new Intent(getActivity(), InstanceDetailActivity.class);
                intent.setData(ContentUris.withAppendedId(ProviderContract.Uris.withEventsAndCalendarsUri(getActivity()),
                        instanceId));
                startActivity(intent);
            }
        });
        TextView descriptionView = (TextView) view.findViewById(R.id.calendar_day_description);
        // The previous year's calendar is also checked, so a holiday or adjustment listed under
        // that year that covers this day is still found.
        Acal.YearAcal yearAcal = SemesterResolver.getYearAcal(Year.of(day.getYear()));
        Acal.YearAcal lastYearAcal = SemesterResolver.getYearAcal(Year.of(day.getYear() - 1));
        long dayStart = day.toEpochSecond();
        String description = null;
        // Precedence is this year's holidays, then this year's adjustments, then last year's
        // holidays and adjustments; the first interval containing the day's start second wins and
        // the rest are skipped.
        if (yearAcal != null)
            for (Acal.YearAcal.Holiday holiday : yearAcal.getHolidays()) {
                if (holiday.getInterval().contains(dayStart)) {
                    description = holiday.getName() + getResources().getString(R.string.calendar_day_view_description_holiday);
                    break;
                }
            }
        if (description == null && yearAcal != null)
            for (Acal.YearAcal.Adjustment adjustment : yearAcal.getAdjustments()) {
                if (adjustment.getTo().contains(dayStart)) {
                    // Formats the start of the adjustment's from interval as a date and inserts it
                    // into the adjustment string after the adjustment's name.
                    ZonedDateTime origin = TimeUtils.toZonedDateTime(adjustment.getFrom().getStart());
                    description = adjustment.getName() + getResources().getString(R.string.calendar_day_view_description_adjustment, TimeUtils.formatDate(origin, getContext()));
                    break;
                }
            }
        if (description == null && lastYearAcal != null) {
            for (Acal.YearAcal.Holiday holiday : lastYearAcal.getHolidays()) {
                if (holiday.getInterval().contains(dayStart)) {
                    description = holiday.getName() + getResources().getString(R.string.calendar_day_view_description_holiday);
                    break;
                }
            }
        }
        if (description == null && lastYearAcal != null) {
            for (Acal.YearAcal.Adjustment adjustment : lastYearAcal.getAdjustments()) {
                if (adjustment.getTo().contains(dayStart)) {
                    ZonedDateTime origin = TimeUtils.toZonedDateTime(adjustment.getFrom().getStart());
                    description = adjustment.getName() + getResources().getString(R.string.calendar_day_view_description_adjustment, TimeUtils.formatDate(origin, getContext()));
                    break;
                }
            }
        }
        // A found note is shown with a leading "* "; otherwise the view is removed from the
        // layout.
        if (description != null) {
            description = "* " + description;
            descriptionView.setText(description);
            descriptionView.setVisibility(View.VISIBLE);
        } else {
            descriptionView.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is read before the arguments so a recreated page keeps its day; with
        // neither, the fragment cannot know its day and throws.
        Bundle param = savedInstanceState != null ? savedInstanceState : getArguments();
        if (param == null) {
            throw new IllegalArgumentException("DayFragment should be instantiated with KEY_DAT_START by setArguments()");
        } else {
            day = (ZonedDateTime) param.getSerializable("dayStart");
        }
    }

    @Override
    public final void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        adapter.swapCursor(cursor);
        emptyStateView.setEmptyFromCursor(cursor);
        emptyStateView.setEmptyImage("asset:///calendar_pic/" + day.getMonth().getValue() + ".jpg");
    }

    @Override
    public final void onLoaderReset(android.support.v4.content.Loader loader) {
        adapter.swapCursor(null);
        emptyStateView.showLoading();
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started here, after onCreateView, because onCreateLoader and the callbacks use
        // emptyStateView and adapter.
        getLoaderManager().initLoader(day.hashCode(), null, this);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the day under the key that onCreate reads first on recreation.
        outState.putSerializable("dayStart", day);
    }

    @Override
    public final android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        emptyStateView.showLoading();
        android.support.v4.app.FragmentActivity activity = getActivity();
        // Selects instances that overlap the day: they end after its start and start before the
        // next day's start. An event from 23:00 the night before to 01:00 appears, but one ending
        // exactly at the day's start does not.
        android.support.v4.content.CursorLoader cursorLoader = new android.support.v4.content.CursorLoader(activity,
                ProviderContract.Uris.withEventsAndCalendarsUri(activity),
                null, "instances.end>? AND instances.start<?", new String[] {
                Long.toString(day.toEpochSecond()),
                Long.toString(day.plusDays(1).toEpochSecond())
        }, null);
        return cursorLoader;
    }
}
