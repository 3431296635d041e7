/*
 * Shows today's year, date and weekday with the current term and teaching week, redrawn once a
 * second by a task on the fragment's handler. The task reschedules itself before touching any
 * view, so it stops only when the fragment is inactive or onPause removes it. The term comes from
 * SemesterResolver, and the week number is counted from the short term whose interval contains the
 * start of today. onCreateView binds the views and renders once, and a click on the card opens the
 * calendar drawer item at today.
 */
package com.dorlania.mobile3.calendar.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.academic.acal.helper.SemesterResolver;
import com.dorlania.mobile3.academic.acal.info.Acal;
import com.dorlania.mobile3.academic.acal.info.Interval;
import com.dorlania.mobile3.academic.acal.info.Semester;
import com.dorlania.mobile3.academic.acal.info.Term;
import com.dorlania.mobile3.academic.acal.info.Year;
import com.dorlania.mobile3.main.drawer.DrawerItems;
import com.dorlania.mobile3.main.ui.MainActivity;
import com.dorlania.mobile3.util.AppUtils;
import com.dorlania.mobile3.util.TimeUtils;

import java.util.Map;

import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.temporal.ChronoUnit;

/**
 * Shows today's date with the current semester and week.
 */
public class HomeCalendarFragment extends Fragment {

	private TextView yearView;
	private TextView dateView;
	private TextView weekdayView;
	private TextView semesterView;
	private TextView semesterEnglishView;
	private TextView weekNumberView;
	private int counter;
	private Handler handler;
	private Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			if (!AppUtils.isActive(HomeCalendarFragment.this)) {
				return;
			} else {
				// Rescheduling comes first, so the early return in the no-semester branch below
				// still keeps the one-second loop alive.
				handler.postDelayed(this, 1000);
			}
			
			// Update layout
			yearView.setText(TimeUtils.yearText());
			dateView.setText(TimeUtils.dateText(getContext()));
			weekdayView.setText(TimeUtils.weekdayText(getContext()));

			// Update semester information
			Semester semester = SemesterResolver.getCurrentSemester();
			if (semester != null) {
				Term term = semester.getTerm();
				// A Chinese locale shows the bare term name; other locales use the English view,
				// wrapping the name in a holiday string for the two short terms and a semester
				// string for every other term.
				if (getContext().getResources().getConfiguration().locale.getLanguage().equals("zh")) {
					semesterEnglishView.setVisibility(View.GONE);
					semesterView.setVisibility(View.VISIBLE);
					semesterView.setText(term.getName(getContext()));
				} else {
					semesterEnglishView.setVisibility(View.VISIBLE);
					semesterView.setVisibility(View.GONE);
					semesterEnglishView.setText(term.getName(getContext()));
					if (term.equals(Term.SUMMER_SHORT) || term.equals(Term.WINTER_SHORT)) {
						semesterEnglishView.setText(getString(R.string.home_school_calendar_calendar_zju_holiday, term.getName(getContext())));
					} else {
						semesterEnglishView.setText(getString(R.string.home_school_calendar_calendar_zju_semester, term.getName(getContext())));
					}
				}
			} else {
				// With no current semester, every term and week view is hidden and no week number
				// is computed.
				semesterEnglishView.setVisibility(View.GONE);
				semesterView.setVisibility(View.GONE);
				weekNumberView.setVisibility(View.GONE);
				return;
			}

			// Find current short term
			long now = TimeUtils.startOfLocalDay().toEpochSecond();
			Interval<Long> shortTermInterval = null;
			Semester currentSemester = semester;
			Year currentYear = currentSemester.getYear();
			// Here we don't care about long term
			Map<Term, Acal.YearAcal.Semester> shortSemesters = SemesterResolver.getSemesters(currentYear);
			if (shortSemesters != null) {
				for (Map.Entry<Term, Acal.YearAcal.Semester> entry : shortSemesters.entrySet()) {
					// Only short terms are considered, and the first whose interval contains today
					// is used; if none does, the week stays -1.
					if (entry.getKey().isShortTerm() && entry.getValue().getInterval().contains(now)) {
						shortTermInterval = entry.getValue().getInterval();
						break;
					}
				}
			}
			Acal.YearAcal.Semester currentSemesterAcal = SemesterResolver.getSemesterAcal(currentSemester);

			// Week number, -1 when it can't be determined
			int currentWeek = -1;
			if (shortTermInterval != null && currentSemesterAcal != null) {
				// Counting starts from the start of the week that holds the term's first day, and
				// the interval's start is rewritten to that week start in seconds.
				ZonedDateTime start = TimeUtils.toWeekStart(TimeUtils.localFromEpochSecond(shortTermInterval.getStart()));
				ZonedDateTime nowTime = TimeUtils.localFromEpochSecond(now);
				shortTermInterval.setStart(TimeUtils.millisToSeconds(TimeUtils.toEpochMillis(start)));
				
				// Whole days from that week start to today; integer division by 7 gives the
				// zero-based week, so 10 days gives week 1, or week 2 when the semester does not
				// start with week zero. A today before the week start leaves -1.
				long deltaDays = ChronoUnit.DAYS.between(start, nowTime);
				if (deltaDays >= 0) {
					currentWeek = (int) Math.floor(deltaDays / 7);
					if (!currentSemesterAcal.startsWithWeekZero()) {
						currentWeek++;
					}
				}
			}

			// A null label hides the week view rather than showing an empty one.
			String weekNumber = TimeUtils.weekLabel(currentWeek, getContext());
			if (weekNumber != null) {
				weekNumberView.setVisibility(View.VISIBLE);
				weekNumberView.setText(getString(R.string.home_school_calendar_calendar_zju_week, weekNumber));
			} else {
				weekNumberView.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.home_calendar_item, container, false);
		View contentView = fragmentView.findViewById(R.id.home_calendar);
		yearView = (TextView) contentView.findViewById(R.id.home_calendar_year);
		dateView = (TextView) contentView.findViewById(R.id.home_calendar_date);
		weekdayView = (TextView) contentView.findViewById(R.id.home_calendar_weekday);
		semesterView = (TextView) contentView.findViewById(R.id.home_calendar_zju_semester);
		semesterEnglishView = (TextView) contentView.findViewById(R.id.home_calendar_zju_semester_english);
		weekNumberView = (TextView) contentView.findViewById(R.id.home_calendar_zju_week);
		counter = 0;

    // Looked up once here so the click listener can open the calendar item at today's date.
    final int drawerItemIndex = DrawerItems.getInstance(getContext()).indexOfId(R.id.calendar_drawer_item);

		fragmentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
        Bundle selectArgs = new Bundle();
        selectArgs.putSerializable("dayStart", TimeUtils.today());
        ((MainActivity) getActivity()).selectDrawerItem(drawerItemIndex, selectArgs, true);
			}
		});

		refreshTask.run();
		return fragmentView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		handler = new Handler();
	}

	@Override
	public void onResume() {
		super.onResume();
		counter = 0;
		// Restarts the loop when resumed. onPause() removes it again.
		handler.post(refreshTask);
	}

	@Override
	public void onPause() {
		super.onPause();
		handler.removeCallbacks(refreshTask);
	}
}
