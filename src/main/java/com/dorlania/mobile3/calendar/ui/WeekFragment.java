/*
 * Shows one week of calendar instances in a week view that cannot scroll sideways. The start day
 * comes from the arguments or saved state, and a CursorLoader queries instances overlapping that
 * week. onLoadFinished maps each row to an event and asks the view to redraw. The view pulls
 * events month by month through onMonthChange, which filters the loaded list and stores per-month
 * lists beside validity flags that each reload or reset clears. Tapping an event opens its
 * details, and a long press on empty space opens event creation at that date and time.
 */
package com.dorlania.mobile3.calendar.ui;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.util.LongSparseArray;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alamkanak.weekview.NoHorizontalScrollWeekView;
import com.dorlania.mobile3.R;
import com.dorlania.mobile3.calendar.cursor.CursorEventMapper;
import com.dorlania.mobile3.content.ProviderContract;
import com.dorlania.mobile3.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.threeten.bp.ZonedDateTime;

/**
 * Holds a weekly event view.
 */
public class WeekFragment extends Fragment
		implements LoaderManager.LoaderCallbacks<Cursor>, NoHorizontalScrollWeekView.EventClickListener, NoHorizontalScrollWeekView.EmptyViewLongPressListener, NoHorizontalScrollWeekView.ScrollListener, com.alamkanak.weekview.DateTimeInterpreter, com.alamkanak.weekview.MonthLoader.MonthChangeListener {

	private static final String KEY_START_DAY = "startDay";
	/**
	 * Scratch calendars that onMonthChange resets for each event's start and end in turn.
	 */
	private static final Calendar startCalendar = Calendar.getInstance();
	private static final Calendar endCalendar = Calendar.getInstance();
	private static final SimpleDateFormat dayLabelFormat = new SimpleDateFormat("M/dd", Locale.getDefault());
	private static final Calendar scratchCalendar = Calendar.getInstance();

	@BindView(R.id.week_view)
	NoHorizontalScrollWeekView mWeekView;
	private ZonedDateTime startDay;
	private SimpleDateFormat hourFormat;
	private Calendar weekStartCalendar = Calendar.getInstance();
	private Calendar monthStartCalendar = Calendar.getInstance();
	private ArrayList<com.alamkanak.weekview.WeekViewEvent> events = new ArrayList<>();
	/**
	 * Both maps are keyed by the epoch second of the requested month's start; a cached list is
	 * returned only while both hold the key and its flag is true.
	 */
	private LongSparseArray<ArrayList<com.alamkanak.weekview.WeekViewEvent>> cachedEventsByMonth = new LongSparseArray<>();
	private LongSparseArray<Boolean> cacheValid = new LongSparseArray<>();
	/**
	 * Until the first load completes, onMonthChange returns an empty list.
	 */
	private boolean dataLoaded = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.week_view_fragment, container, false);
	}

	@Override
	public String interpretDate(Calendar day) {
		// Calendar.MONTH counts from zero, so March 5 yields "3/5".
		return (day.get(Calendar.MONTH) + 1) + "/" + day.get(Calendar.DAY_OF_MONTH);
	}

	@Override
	public List<? extends com.alamkanak.weekview.WeekViewEvent> onMonthChange(int newYear, int newMonth) {
		// Use cache if possible
		ArrayList<com.alamkanak.weekview.WeekViewEvent> eventsOfMonth = new ArrayList<>();
		if (dataLoaded) {
			monthStartCalendar.set(newYear, newMonth, 1, 0, 0, 0);
			long monthId = monthStartCalendar.getTimeInMillis() / 1000;
			if (cachedEventsByMonth.indexOfKey(monthId) >= 0 && cacheValid.indexOfKey(monthId) >= 0) {
				if (cacheValid.get(monthId)) {
					return cachedEventsByMonth.get(monthId);
				}
			}

			for (com.alamkanak.weekview.WeekViewEvent event : events) {
				startCalendar.setTimeInMillis(event.getStartTime());
				endCalendar.setTimeInMillis(event.getEndTime());
				// newMonth is compared as one-based against the zero-based Calendar.MONTH; an
				// event is kept when its start or its end falls in that month.
				if ((startCalendar.get(Calendar.YEAR) == newYear && startCalendar.get(Calendar.MONTH) == newMonth - 1)
						|| (endCalendar.get(Calendar.YEAR) == newYear && endCalendar.get(Calendar.MONTH) == newMonth - 1))
					eventsOfMonth.add(event);
			}
			cachedEventsByMonth.put(monthId, eventsOfMonth);
			cacheValid.put(monthId, false);
		}
		return eventsOfMonth;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state takes precedence over arguments so a recreated fragment keeps its week; with
		// neither, the fragment has no week and fails at once.
		Bundle state = savedInstanceState == null ? getArguments() : savedInstanceState;
		if (state != null) {
			startDay = (ZonedDateTime) state.getSerializable(KEY_START_DAY);
			weekStartCalendar.setTimeInMillis(TimeUtils.toEpochMillis(startDay));
		} else {
			throw new IllegalArgumentException("WeekFragment should be instantiated with KEY_START_DAY_OF_WEEK by setArguments()");
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Mark all the cache invalid
		if (dataLoaded) {
			// Flags are cleared rather than entries removed, so each month's list is rebuilt on
			// its next request.
			for (int i = 0; i < cacheValid.size(); ++i) {
				cacheValid.setValueAt(i, false);
			}
		}
		events.clear();
		// Rewinds to before the first row so every row is mapped even if the cursor was read
		// before.
		data.moveToPosition(-1);
		while (data.moveToNext()) {
			events.add(CursorEventMapper.toEvent(data));
		}
		dataLoaded = true;
		mWeekView.notifyDatasetChanged();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.calendar_week_view, menu);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ButterKnife.bind(this, view);
		hourFormat = DateFormat.is24HourFormat(getActivity()) ? new SimpleDateFormat("HH:mm", Locale.getDefault()) : new SimpleDateFormat("hh a", Locale.getDefault());

		mWeekView.goToHour(8.0);
		mWeekView.goToDate(weekStartCalendar);
		mWeekView.setScrollListener(this);
		mWeekView.setOnEventClickListener(this);
		mWeekView.setDateTimeInterpreter(this);
		mWeekView.setMonthChangeListener(this);
		mWeekView.setEmptyViewLongPressListener(this);
	}

	@Override
	public void onEventClick(com.alamkanak.weekview.WeekViewEvent event, RectF eventRect) {
		long eventId = event.getId();
		Intent intent = new Intent(getActivity(), InstanceDetailActivity.class)
				.setData(ContentUris.withAppendedId(ProviderContract.Uris.withEventsAndCalendarsUri(getActivity()), eventId));
		intent.putExtra("callSource", WeekFragment.class.getSimpleName());
		startActivity(intent);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		events.clear();
		for (int i = 0; i < cacheValid.size(); ++i) {
			cacheValid.setValueAt(i, false);
		}
		mWeekView.notifyDatasetChanged();
	}

	@Override
	public void onEmptyViewLongPress(Calendar calendar) {
		// The pressed time is converted from milliseconds to seconds and split into a local date
		// and time for the new event.
		startActivity(new Intent(getActivity(), AddEventActivity.class)
				.putExtra("date", TimeUtils.fromEpochSecond(calendar.getTimeInMillis() / 1000).toLocalDate())
				.putExtra("time", TimeUtils.fromEpochSecond(calendar.getTimeInMillis() / 1000).toLocalTime()));
	}

	@Override
	public void onFirstVisibleDayChanged(Calendar newFirstVisibleDay, Calendar oldFirstVisibleDay) {
		// Snaps back to this fragment's week whenever the first visible day changes, keeping each
		// page fixed to one week.
		mWeekView.goToDate(weekStartCalendar);
	}

	@Override
	public String interpretTime(int hour) {
		// Whole-hour labels, so 8 becomes "8:00".
		return hour + ":00";
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The loader id is derived from the start day.
		getLoaderManager().initLoader(startDay.hashCode(), null, this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(KEY_START_DAY, startDay);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			// Selects instances overlapping the week: ending after its start and starting before
			// the same time one week later, both in epoch seconds, so an instance running from
			// 23:00 before the start to 01:00 after it is included.
			return new CursorLoader(activity,
					ProviderContract.Uris.withEventsAndCalendarsUri(activity),
					null,
					"instances.end>? AND instances.start<?",
					new String[]{
							Long.toString(startDay.toEpochSecond()),
							Long.toString(startDay.plusWeeks(1).toEpochSecond())
					},
					null);
		}
		// Without an activity no loader is created.
		return null;
	}
}
