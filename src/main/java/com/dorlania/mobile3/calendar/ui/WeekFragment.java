package com.dorlania.mobile3.calendar.ui;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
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
		implements LoaderManager.LoaderCallbacks<Cursor>, NoHorizontalScrollWeekView.c_2, NoHorizontalScrollWeekView.d_2, NoHorizontalScrollWeekView.g, com.alamkanak.weekview.a_2, com.alamkanak.weekview.b_2.a_2 {

	/**
	 * Key for the week's start day, read from the saved state first and from the fragment
	 * arguments otherwise.
	 */
	private static final String KEY_START_DAY = "startDay";
	/**
	 * These static calendars are shared by every WeekFragment and reused as scratch objects, so
	 * they hold no state between calls.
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
	private ArrayList<com.alamkanak.weekview.c_2> events = new ArrayList<>();
	/**
	 * Lists of events per month, keyed by the month's first day at midnight in epoch seconds.
	 */
	private LongSparseArray<ArrayList<com.alamkanak.weekview.c_2>> cachedEventsByMonth = new LongSparseArray<>();
	/**
	 * Per-month flag kept next to the list. A stored list is returned only when its flag is true.
	 */
	private LongSparseArray<Boolean> cacheValid = new LongSparseArray<>();
	private boolean dataLoaded = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.week_view_fragment, container, false);
	}

	@Override
	public String a(Calendar day) {
		return (day.get(Calendar.MONTH) + 1) + "/" + day.get(Calendar.DAY_OF_MONTH);
	}

	@Override
	public List<? extends com.alamkanak.weekview.c_2> a(int newYear, int newMonth) {
		// Use cache if possible
		ArrayList<com.alamkanak.weekview.c_2> eventsOfMonth = new ArrayList<>();
		// Before the first load finishes, this returns an empty list and stores nothing.
		if (dataLoaded) {
			monthStartCalendar.set(newYear, newMonth, 1, 0, 0, 0);
			long monthId = monthStartCalendar.getTimeInMillis() / 1000;
			if (cachedEventsByMonth.b(monthId) >= 0 && cacheValid.b(monthId) >= 0) {
				if (cacheValid.a(monthId)) {
					return cachedEventsByMonth.a(monthId);
				}
			}

			for (com.alamkanak.weekview.c_2 event : events) {
				startCalendar.setTimeInMillis(event.b);
				endCalendar.setTimeInMillis(event.c);
				// An event is included if either its start or its end falls in the requested
				// month.
				if ((startCalendar.get(Calendar.YEAR) == newYear && startCalendar.get(Calendar.MONTH) == newMonth - 1)
						|| (endCalendar.get(Calendar.YEAR) == newYear && endCalendar.get(Calendar.MONTH) == newMonth - 1))
					eventsOfMonth.add(event);
			}
			cachedEventsByMonth.a(monthId, eventsOfMonth);
			cacheValid.a(monthId, false);
		}
		return eventsOfMonth;
	}

	@Override
	public void a(Bundle savedInstanceState) {
		super.a(savedInstanceState);
		// Saved state wins over the arguments. With neither, the fragment cannot know its week and
		// throws.
		Bundle state = savedInstanceState == null ? q_2 : savedInstanceState;
		if (state != null) {
			startDay = (ZonedDateTime) state.getSerializable(KEY_START_DAY);
			// Mirrors startDay as a Calendar, which the view uses for positioning.
			weekStartCalendar.setTimeInMillis(TimeUtils.toEpochMillis(startDay));
		} else {
			throw new IllegalArgumentException("WeekFragment should be instantiated with KEY_START_DAY_OF_WEEK by setArguments()");
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Mark all the cache invalid
		if (dataLoaded) {
			for (int i = 0; i < cacheValid.a(); ++i) {
				cacheValid.setValueAt(i, false);
			}
		}
		events.clear();
		// Rewinds first because the loader may hand back a cursor that was already iterated.
		data.moveToPosition(-1);
		while (data.moveToNext()) {
			events.add(CursorEventMapper.toEvent(data));
		}
		dataLoaded = true;
		mWeekView.a();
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
		hourFormat = DateFormat.is24HourFormat(i()) ? new SimpleDateFormat("HH:mm", Locale.getDefault()) : new SimpleDateFormat("hh a", Locale.getDefault());

		mWeekView.a(8.0);
		mWeekView.a(weekStartCalendar);
		mWeekView.setScrollListener(this);
		mWeekView.setOnEventClickListener(this);
		mWeekView.setDateTimeInterpreter(this);
		mWeekView.setMonthChangeListener(this);
		mWeekView.setEmptyViewLongPressListener(this);
	}

	@Override
	public void a(com.alamkanak.weekview.c_2 event) {
		// The event id is appended to the URI as the row id opened by the detail screen.
		long eventId = event.a;
		Intent intent = new Intent(i(), InstanceDetailActivity.class)
				.setData(ContentUris.withAppendedId(ProviderContract.Uris.withEventsAndCalendarsUri(i()), eventId));
		intent.putExtra("callSource", WeekFragment.class.getSimpleName());
		startActivity(intent);
	}

	@Override
	public void b() {
		events.clear();
		for (int i = 0; i < cacheValid.a(); ++i) {
			cacheValid.setValueAt(i, false);
		}
		mWeekView.a();
	}

	@Override
	public void b(Calendar calendar) {
		// Converted through epoch seconds, so the date and time carry no sub-second part.
		startActivity(new Intent(i(), AddEventActivity.class)
				.putExtra("date", TimeUtils.fromEpochSecond(calendar.getTimeInMillis() / 1000).toLocalDate())
				.putExtra("time", TimeUtils.fromEpochSecond(calendar.getTimeInMillis() / 1000).toLocalTime()));
	}

	@Override
	public void c() {
		// Puts the view back on this fragment's week.
		mWeekView.a(weekStartCalendar);
	}

	@Override
	public String c_(int hour) {
		return hour + ":00";
	}

	@Override
	public void d(Bundle savedInstanceState) {
		super.d(savedInstanceState);
		// The loader id comes from startDay, so pages for different weeks use different ids unless
		// their hashes collide.
		n().a(startDay.hashCode(), this);
	}

	@Override
	public void e(Bundle outState) {
		super.e(outState);
		outState.putSerializable(KEY_START_DAY, startDay);
	}

	@Override
	public Loader<Cursor> l_() {
		FragmentActivity activity = i();
		if (activity != null) {
			// Selects instances that overlap the week [startDay, startDay + 1 week), in epoch
			// seconds. An instance ending exactly at startDay is excluded.
			return new CursorLoader(activity,
					ProviderContract.Uris.withEventsAndCalendarsUri(activity),
					"instances.end>? AND instances.start<?",
					new String[]{
							Long.toString(startDay.toEpochSecond()),
							Long.toString(startDay.plusWeeks(1).toEpochSecond())
					});
		}
		return null;
	}
}
