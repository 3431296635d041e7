/*
 * Hosts a pager of week pages and chooses which week is shown. The adapter is built from an origin
 * date, restored from saved state so page positions map to the same weeks after recreation.
 * getWeekPosition and getDateForPosition convert between dates and pages. The target day comes
 * from the "dayStart" argument, else saved state, else page 512, and the date picker, the today
 * action and attachToolbar all move the pager through the same conversion.
 */
package com.dorlania.mobile3.calendar.ui;

import android.app.Activity;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.main.ui.MainFragment;
import com.dorlania.mobile3.util.AppUtils;
import com.dorlania.mobile3.util.DatePickerHelper;
import com.dorlania.mobile3.util.GuideBuilder;
import com.dorlania.mobile3.util.TimeUtils;
import com.dorlania.mobile3.util.TodayIconDrawable;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

public class WeekViewFragment extends MainFragment
		implements DatePickerHelper.DateSelectedListener {

	private boolean showcaseShown = false;
	private WeekPagerAdapter pagerAdapter;
	@BindView(R.id.calendar_week_view_pager)
	ViewPager mViewPager;
	private Handler handler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.calendar_week_view_fragment, container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		handler = new Handler();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.calendar_week_view, menu);
		MenuItem item = menu.findItem(R.id.action_calendar_week_view_goto_today);
		// On Jelly Bean and later the today icon is a layer drawable updated through
		// TodayIconDrawable; earlier releases get a fixed icon.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			TodayIconDrawable.updateDayIcon((LayerDrawable) item.getIcon(), getContext());
		} else {
			item.setIcon(R.drawable.ic_menu_today_no_date_white);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ButterKnife.bind(this, view);

		ZonedDateTime originDayStart = savedInstanceState != null
				? (ZonedDateTime) savedInstanceState.getSerializable("originDayStart") : null;

		Bundle args = getArguments();
		// The argument wins over saved state, so a day passed in by the caller overrides the
		// restored page; getArguments must be non-null here.
		ZonedDateTime dayStart = args.containsKey("dayStart")
				? (ZonedDateTime) args.getSerializable("dayStart")
				: savedInstanceState != null
						? (ZonedDateTime) savedInstanceState.getSerializable("dayStart")
						: null;

		pagerAdapter = new WeekPagerAdapter(originDayStart, AppUtils.fragmentManagerOf(this), getActivity());
		mViewPager.setAdapter(pagerAdapter);
		if (dayStart != null) {
			mViewPager.setCurrentItem(pagerAdapter.getWeekPosition(dayStart), false);
		} else {
			// Without a target day the pager opens on page 512.
			mViewPager.setCurrentItem(512, false);
		}
		// Keeps two pages built on each side of the current one.
		mViewPager.setOffscreenPageLimit(2);

		// The long-press guide is shown at most once per fragment instance.
		if (!showcaseShown) {
			new GuideBuilder(getActivity())
					.addViewTarget(GuideBuilder.ButtonPosition.POSITION_6, view,
							R.string.calendar_week_view_showcase_long_press_title,
							R.string.calendar_week_view_showcase_long_press_content)
					.build();
			showcaseShown = true;
		}
	}

	@Override
	public void onDateSelected(LocalDate selectedDate) {
		// The picked date becomes midnight in the system zone before being mapped to a page; this
		// jump animates, unlike the placement in onViewCreated.
		ZonedDateTime dayStart = ZonedDateTime.of(selectedDate, LocalTime.MIDNIGHT, ZoneId.systemDefault());
		mViewPager.setCurrentItem(pagerAdapter.getWeekPosition(dayStart));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_calendar_week_view_goto:
			// The picker opens on the date of the page currently shown.
			DatePickerHelper.showDatePicker(pagerAdapter.getDateForPosition(mViewPager.getCurrentItem()).toLocalDate(), this, getActivity());
			return true;
		case R.id.action_calendar_week_view_goto_today:
			onDateSelected(TimeUtils.today().toLocalDate());
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		setActionBarOptions(14);
		setToolbarTitleRes(R.string.calendar_week_view_title);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the origin lets the rebuilt adapter map the saved current date back to the same
		// page.
		outState.putSerializable("originDayStart", pagerAdapter.startDate);
		outState.putSerializable("dayStart", pagerAdapter.getDateForPosition(mViewPager.getCurrentItem()));
	}

	@Override
	public void attachToolbar() {
		super.attachToolbar();
		Bundle args = getArguments();
		// Re-applies the "dayStart" argument whenever the toolbar is attached, moving without
		// animation.
		if (args.containsKey("dayStart")) {
			ZonedDateTime dayStart = (ZonedDateTime) args.getSerializable("dayStart");
			mViewPager.setCurrentItem(pagerAdapter.getWeekPosition(dayStart), false);
		}
	}
}
