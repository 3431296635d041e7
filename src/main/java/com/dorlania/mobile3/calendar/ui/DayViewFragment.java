/*
 * Shows one calendar day per page in a ViewPager backed by CalendarPagerAdapter. The toolbar lets
 * the user jump to a picked date or to today, and the add button opens AddEventActivity for the
 * day on screen. The pager's current page is the single source of the selected day:
 * getSelectedDate, the add button, the date picker and onSaveInstanceState all read it through the
 * adapter. onViewCreated builds the adapter from the saved origin date, then picks the first page
 * from the arguments, the saved state or a fixed default. Picked dates come back through
 * onDateSelected, which turns the date into a page position.
 */
package com.dorlania.mobile3.calendar.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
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
import com.dorlania.mobile3.util.SnackbarHelper;
import com.dorlania.mobile3.util.TimeUtils;
import com.dorlania.mobile3.util.TodayIconDrawable;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

/**
 * Fragment for day view in Calendar
 */
public class DayViewFragment extends MainFragment implements DatePickerHelper.DateSelectedListener {

    /**
     * ButterKnife injects
     */
    @BindView(R.id.calendar_day_view_pager)
    ViewPager viewPager;

    /**
     * Created in onViewCreated; its date field and the page for the visible day are written out in
     * onSaveInstanceState and read back on recreation.
     */
    private CalendarPagerAdapter adapter;

    /**
     * Held per instance and not saved, so it limits the showcase to once per fragment object.
     */
    private boolean showcaseShown = false;

    private Handler handler;

    /**
     * Maps the visible page back to its zoned start and drops the time and zone; needs adapter and
     * viewPager from onViewCreated.
     */
    private LocalDate getSelectedDate() {
        return adapter.getDateForPosition(viewPager.getCurrentItem()).toLocalDate();
    }

    /**
     * {@inheritDoc}
     * Inflates the calendar_day_view_fragment layout
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.calendar_day_view_fragment, container, false);
    }

    /**
     * {@inheritDoc}
     * Sets up Handler
     */
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        handler = new Handler();
    }

    /**
     * Assigns day number to the icon for "Go to today" menu item
     * {@inheritDoc}
     */
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.calendar_day_view, menu);
        MenuItem todayButton = menu.findItem(R.id.action_calendar_day_view_goto_today);
        /* Get drawable first and decide which icon to use based on SDK version*/
        if (Build.VERSION.SDK_INT >= 16) {
            // The menu icon is cast to LayerDrawable here, so on these versions the menu resource
            // must supply a layer list for the today item.
            TodayIconDrawable.updateDayIcon((LayerDrawable) todayButton.getIcon(), getContext());
        } else {
            // On SDK 15 or under, shows empty icon instead
            todayButton.setIcon(R.drawable.ic_menu_today_no_date_white);
        }
    }

    /**
     * The first time the goto date menu item is present, shows a showcase for it
     * {@inheritDoc}
     */
    @Override
    public final void updateMenu(Menu menu, boolean isVisible) {
        super.updateMenu(menu, isVisible);
        // findItem returns null when the goto item is not in the current menu, and then both the
        // visibility change and the showcase are skipped.
        MenuItem gotoItem = menu.findItem(R.id.action_calendar_day_view_goto);
        if (gotoItem != null) {
            gotoItem.setVisible(isVisible);
        }
        if (gotoItem != null && !showcaseShown) {
            GuideBuilder guideBuilder = new GuideBuilder(getActivity());
            int position = GuideBuilder.ButtonPosition.POSITION_2;
            guideBuilder.builder
                    .setContentTitle(R.string.calendar_day_view_showcase_goto_title)
                    .setContentText(R.string.calendar_day_view_showcase_goto_content)
                    .singleShot((long) (position - 1))
                    .setTarget(new GuideBuilder.ToolbarTargetPoint(mToolbar));
            guideBuilder.build();
            // Set right after build so later updateMenu calls on this instance do not queue the
            // showcase again.
            showcaseShown = true;
        }
    }

    /**
     * Called when this fragment has been created and initializes {@link ButterKnife} injects
     * {@inheritDoc}
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        ZonedDateTime originDayStart = null;
        if (savedInstanceState != null) {
            // Origin date stored by onSaveInstanceState; it stays null on a first creation and is
            // handed to the adapter as is.
            originDayStart = (ZonedDateTime) savedInstanceState.getSerializable("originDayStart");
        }
        ZonedDateTime dayStart = null;
        Bundle argument = this.getArguments();
        // getArguments must return a bundle here. A dayStart argument wins over the saved page, so
        // a restored fragment that was started with that argument reopens at the argument's day
        // rather than where the user left it.
        if (argument.containsKey("dayStart")) {
            dayStart = (ZonedDateTime) argument.getSerializable("dayStart");
        } else if (savedInstanceState != null) {
            dayStart = (ZonedDateTime) savedInstanceState.getSerializable("dayStart");
        }
        adapter = new CalendarPagerAdapter(originDayStart, AppUtils.fragmentManagerOf(this), getActivity());
        viewPager.setAdapter(adapter);
        // show the default page if dayStart is not specified
        if (dayStart != null) {
            // No smooth scroll, so the chosen day appears at once.
            viewPager.setCurrentItem(adapter.getPositionForDate(dayStart), false);
        } else {
            // Fallback page 2048, reached with a smooth scroll, when neither the arguments nor the
            // saved state give a date.
            viewPager.setCurrentItem(2048, true);
        }
        // Keeps four pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(4);
        ((FloatingActionButton) view.findViewById(R.id.action_calendar_day_view_add))
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date is read at click time, so it follows any swipe made after the view was
                // set up.
                Intent intent = new Intent(getActivity(), AddEventActivity.class)
                        .putExtra("date", getSelectedDate());
                startActivity(intent);
            }
        });

        // Optional message from the arguments, shown as a short snackbar each time the view is
        // created.
        if (argument.containsKey("snackBarMsg")) {
            SnackbarHelper.showSnackbarDuration(
                    view,
                    argument.getString("snackBarMsg"),
                    SnackbarHelper.SnackbarDuration.DURATION_SHORT);
        }
    }

    @Override
    public final void onDateSelected(LocalDate date) {
        // getPositionForDate takes a ZonedDateTime, so the picked date becomes midnight in the
        // device's zone; for example, 5 March becomes 5 March 00:00 local time.
        ZonedDateTime atMidnight = ZonedDateTime.of(date, LocalTime.MIDNIGHT, ZoneId.systemDefault());
        viewPager.setCurrentItem(adapter.getPositionForDate(atMidnight));
    }

    /**
     * Action for menu items in {@link com.dorlania.mobile3.R.menu#calendar_day_view}
     * {@inheritDoc}
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_calendar_day_view_goto:
                // Seeds the picker with the visible day; the result comes back through
                // onDateSelected because this fragment is the listener.
                DatePickerHelper.showDatePicker(getSelectedDate(), this, getActivity());
                return true;
            case R.id.action_calendar_day_view_goto_today:
                // Reuses the picker path with today's date, so today is reached the same way as a
                // picked day.
                onDateSelected(TimeUtils.now().toLocalDate());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * {@inheritDoc}
     * Sets up the options menu, action bar options and toolbar title
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setActionBarOptions(14);
        setToolbarTitleRes(R.string.calendar_day_view_title);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both keys are read back in onViewCreated: originDayStart rebuilds the adapter, and
        // dayStart restores the visible page when the arguments hold none.
        outState.putSerializable("originDayStart", adapter.date);
        outState.putSerializable("dayStart", adapter.getDateForPosition(viewPager.getCurrentItem()));
    }

    @Override
    public final void attachToolbar() {
        super.attachToolbar();
        // moves to the day passed in the arguments, if any
        Bundle argument = this.getArguments();
        // Uses the adapter and pager built in onViewCreated. The arguments are not changed here,
        // so each call jumps back to the argument's day and drops any swipe made since.
        if (argument.containsKey("dayStart")) {
            ZonedDateTime dayStart = (ZonedDateTime) argument.getSerializable("dayStart");
            viewPager.setCurrentItem(adapter.getPositionForDate(dayStart), false);
        }
    }

}
