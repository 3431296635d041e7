package com.dorlania.mobile3.calendar;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlania.mobile3.AppFixture;
import com.dorlania.mobile3.R;
import com.dorlania.mobile3.calendar.ui.InstanceDetailActivity;
import com.dorlania.mobile3.content.ProviderContract;
import com.dorlania.mobile3.main.ui.MainActivity;
import com.dorlania.mobile3.util.TimeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZonedDateTime;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

/**
 * What the calendar tests share. The phone is in the campus zone, and its clock (the one the app
 * reads "now" from: TimeUtils, ThreeTen's clock, AlarmScheduler) is Robolectric's paused clock,
 * set to the real time when a test starts; a test moves it forward to the moment it needs (the
 * stand-in's classes keep their fixed hours, so "the next class" is otherwise wherever the run
 * falls). The screen is tall enough for the week view to show all 24 hours unscrolled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"org.threeten.bp", "com.dorlania.mobile3.util.TimeUtils",
        "com.dorlania.mobile3.calendar.cursor.AlarmScheduler"}, qualifiers = "h1400dp")
public abstract class CalendarTestBase {
    @Rule public AppFixture fixture = new AppFixture();
    private TimeZone zone;

    @Before
    public void setUpPhone() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        // The recurrence picker selects its spinner again from onItemSelected. Robolectric's
        // spinner reports every selection at once, so that recursed until the stack overflowed;
        // a phone reports a change only, as the real selection code this switches to does.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        setTime(System.currentTimeMillis() / 1000);
    }

    @After
    public void restore() {
        TimeZone.setDefault(zone);
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    static Application app() {
        return (Application) AppFixture.app();
    }

    /** Moves the phone's clock forward to the epoch second. */
    static void setTime(long epochSecond) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(epochSecond * 1000 - TimeUtils.nowMillis()));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(android.app.Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** An event instance as the calendar screens read it from the provider. */
    static final class Instance {
        final long id, calendar, start, end;
        final String name, location;

        Instance(Cursor c) {
            id = c.getLong(c.getColumnIndex("_id"));
            calendar = c.getLong(c.getColumnIndex("calendar_id"));
            start = c.getLong(c.getColumnIndex("start"));
            end = c.getLong(c.getColumnIndex("end"));
            name = c.getString(c.getColumnIndex("name"));
            location = c.getString(c.getColumnIndex("location"));
        }

        /** The day view's row of it: the name, and the place when there is one. */
        String row() {
            return location == null ? name : name + " @ " + location;
        }
    }

    static List<Instance> instances(String selection, String... args) {
        List<Instance> list = new ArrayList<>();
        try (Cursor c = app().getContentResolver().query(ProviderContract.Uris.withEventsAndCalendarsUri(app()),
                null, selection, args, "instances.start")) {
            while (c.moveToNext()) list.add(new Instance(c));
        }
        return list;
    }

    /** The calendar's first instance starting after the epoch second. */
    static Instance next(long calendar, long after) {
        List<Instance> list = instances("events.calendar_id=? AND instances.start>?",
                Long.toString(calendar), Long.toString(after));
        assertNotNull("an instance of calendar " + calendar, list.isEmpty() ? null : list.get(0));
        return list.get(0);
    }

    /** The intents the app started since the last call, of the given activity only. */
    static List<Intent> started(Class<?> activity) {
        List<Intent> found = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName())) {
                found.add(intent);
            }
        }
        return found;
    }

    /** Goes to the date through the calendar view's "go to date" menu item and date picker. */
    static void goTo(MainActivity main, int menuItem, LocalDate date) {
        shadowOf(main).clickMenuItem(menuItem);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The day view's page on screen, once its first load has ended. */
    static View dayPage(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.calendar_day_view_pager);
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
        AppFixture.waitFor(() -> page.findViewById(R.id.loading_progress).getVisibility() != View.VISIBLE);
        return page;
    }

    /** The rows the day view's page on screen lists (see {@link Instance#row()}). */
    static List<String> dayRows(MainActivity main) {
        ListView list = dayPage(main).findViewById(R.id.calendar_day_instances_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            boolean placed = item.findViewById(R.id.calendar_day_item_location).getVisibility() == View.VISIBLE;
            rows.add(text(item, R.id.calendar_day_item_name)
                    + (placed ? " @ " + text(item, R.id.calendar_day_item_location) : ""));
        }
        return rows;
    }

    /** Goes to the date in the day view and returns its rows. */
    static List<String> dayRows(MainActivity main, LocalDate date) {
        goTo(main, R.id.action_calendar_day_view_goto, date);
        return dayRows(main);
    }

    /** The week view's grid for the week holding the date. */
    static View weekGrid(MainActivity main, LocalDate date) {
        goTo(main, R.id.action_calendar_week_view_goto, date);
        ViewPager pager = main.findViewById(R.id.calendar_week_view_pager);
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView()
                .findViewById(R.id.week_view);
    }

    /**
     * Where the grid shows a time of its week, at a share of the day's column width. Laid out as
     * the week view places it: a header row and an hour-label column (12sp text with 4dp padding
     * round it), seven day columns from Monday, 48dp an hour from midnight at the header.
     */
    static float[] point(View grid, ZonedDateTime time, float share) {
        float density = grid.getResources().getDisplayMetrics().density;
        TextPaint paint = new TextPaint();
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, grid.getResources().getDisplayMetrics()));
        float labels = 0;
        for (int hour = 0; hour < 24; hour++) labels = Math.max(labels, paint.measureText(hour + ":00"));
        labels += 8 * density;
        float header = paint.descent() - paint.ascent() + 8 * density;
        float day = (grid.getWidth() - labels) / 7;
        float hours = time.getHour() + time.getMinute() / 60f;
        return new float[]{labels + (time.getDayOfWeek().getValue() - 1 + share) * day, header + hours * 48 * density};
    }

    /** A finger's tap (or, held, a long press) on the view. */
    static void touch(View view, float[] at, boolean hold) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        if (hold) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0], at[1], 0));
        // Apart by more than a double tap, so that the next tap counts on its own
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 10));
    }

    /** Taps the grid at the time across its day column; the instances whose details opened. */
    static Set<Long> tap(View grid, ZonedDateTime time) {
        Set<Long> ids = new HashSet<>();
        for (float share : new float[]{.125f, .375f, .625f, .875f}) {
            touch(grid, point(grid, time, share), false);
            for (Intent detail : started(InstanceDetailActivity.class)) ids.add(ContentUris.parseId(detail.getData()));
        }
        return ids;
    }

    static ZonedDateTime at(long epochSecond) {
        return TimeUtils.toZonedDateTime(epochSecond);
    }
}
