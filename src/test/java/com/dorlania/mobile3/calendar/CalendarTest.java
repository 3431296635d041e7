package com.dorlania.mobile3.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.codetroopers.betterpickers.recurrencepicker.RecurrencePickerDialogFragment;
import com.dorlania.mobile3.AppFixture;
import com.dorlania.mobile3.R;
import com.dorlania.mobile3.calendar.appwidget.Provider;
import com.dorlania.mobile3.calendar.ui.AddEventActivity;
import com.dorlania.mobile3.calendar.ui.EditEventActivity;
import com.dorlania.mobile3.calendar.ui.InstanceDetailActivity;
import com.dorlania.mobile3.content.ProviderContract;
import com.dorlania.mobile3.main.ui.MainActivity;
import com.dorlania.mobile3.util.TimeUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.TextStyle;
import org.threeten.bp.temporal.ChronoUnit;
import org.threeten.bp.temporal.TemporalAdjusters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** Jobs 4, 5, 6 and 30: the Home calendar cards, the day and week views, own events, widget updates. */
public class CalendarTest extends CalendarTestBase {

    /** Job 4: Home's calendar card shows today, the stand-in calendar's running term and its teaching week. */
    @Test
    public void homeCardShowsTodayTermAndTeachingWeek() {
        AppFixture.signInAndSync();
        View home = AppFixture.mainScreen().get().findViewById(R.id.home_calendar);
        LocalDate today = TimeUtils.now().toLocalDate();
        // The stand-in's terms of an academic year, from 1 September
        int year = today.getMonthValue() >= 9 ? today.getYear() : today.getYear() - 1;
        LocalDate[] starts = {LocalDate.of(year, 9, 1), LocalDate.of(year, 11, 16), LocalDate.of(year + 1, 2, 15),
                LocalDate.of(year + 1, 5, 1), LocalDate.of(year + 1, 9, 1)};
        String[] terms = {"Autumn", "Winter", "Spring", "Summer"};
        int term = 0;
        while (!today.isBefore(starts[term + 1])) term++;
        long week = ChronoUnit.DAYS.between(starts[term].with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)), today) / 7 + 1;

        assertEquals(String.valueOf(today.getYear()), text(home, R.id.home_calendar_year));
        assertEquals(today.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US), text(home, R.id.home_calendar_weekday));
        assertTrue(text(home, R.id.home_calendar_date).endsWith(" " + today.getDayOfMonth()));
        assertEquals(terms[term] + " semester", text(home, R.id.home_calendar_zju_semester_english));
        assertEquals("Week " + week, text(home, R.id.home_calendar_zju_week));
    }

    /** Job 6: the countdown cards count to the next class, the next exam (and keep counting) and the next own event. */
    @Test
    public void homeCountsDownToTheNextClassAndExam() {
        AppFixture.signInAndSync();
        Instance course = next(1, TimeUtils.nowEpochSecond() + 3600);
        Instance exam = next(2, TimeUtils.nowEpochSecond());
        setTime(course.start - 120);
        View home = AppFixture.mainScreen().get().findViewById(R.id.home_items_container);
        AppFixture.waitFor(() -> !text(home, R.id.home_course_countdown_name).isEmpty());
        assertEquals(course.name, text(home, R.id.home_course_countdown_name));
        assertEquals("Next class starts in", text(home, R.id.home_course_countdown_hint));
        // Showing a screen moves Robolectric's clock on by some seconds
        assertCountdown(course.start - TimeUtils.nowEpochSecond(), text(home, R.id.home_course_countdown_time));

        setTime(exam.start - 7200);
        MainActivity main = AppFixture.mainScreen().get();
        View later = main.findViewById(R.id.home_items_container);
        AppFixture.waitFor(() -> !text(later, R.id.home_exam_countdown_name).isEmpty());
        assertEquals(exam.name, text(later, R.id.home_exam_countdown_name));
        assertEquals(exam.location, text(later, R.id.home_exam_countdown_location));
        String shown = text(later, R.id.home_exam_countdown_time);
        assertCountdown(exam.start - TimeUtils.nowEpochSecond(), shown);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertCountdown(exam.start - TimeUtils.nowEpochSecond(), text(later, R.id.home_exam_countdown_time));
        assertFalse(shown.equals(text(later, R.id.home_exam_countdown_time)));

        AppFixture.openDrawerItem(main, R.id.calendar_drawer_item);
        swipeToTomorrow(main);
        addFromDayView(main, "Lab report");
        AppFixture.openDrawerItem(main, R.id.home_drawer_item);
        // The own-events card: HomeFragment's frame for item 3
        View own = main.findViewById(13020204 + 3);
        AppFixture.waitFor(() -> text(own, R.id.home_course_countdown_name).equals("Lab report"));
        assertEquals("Next event starts in", text(own, R.id.home_course_countdown_hint));
        long tomorrowAtEight = TimeUtils.now().toLocalDate().plusDays(1).atTime(8, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
        assertCountdown(tomorrowAtEight - TimeUtils.nowEpochSecond(), text(own, R.id.home_course_countdown_time));
    }

    /** Job 5: after a sync, the day view lists an exam day's classes and exam, and the week view places them. */
    @Test
    public void dayAndWeekViewsShowTheSyncedClassesAndExams() {
        AppFixture.signInAndSync();
        List<Instance> all = instances(null);
        LocalDate day = null;
        List<Instance> expected = new ArrayList<>();
        List<String> rows = new ArrayList<>();
        // The first exam day that has a class too, with everything it holds
        for (Instance exam : instances("events.calendar_id=2 AND instances.start>?", Long.toString(TimeUtils.nowEpochSecond()))) {
            day = at(exam.start).toLocalDate();
            long from = day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
            expected.clear();
            rows.clear();
            boolean classes = false;
            for (Instance instance : all) {
                if (instance.end <= from || instance.start >= from + 86400) continue;
                expected.add(instance);
                rows.add(instance.row());
                classes |= instance.calendar == 1;
            }
            if (classes) break;
        }

        MainActivity main = AppFixture.mainScreen().get();
        AppFixture.openDrawerItem(main, R.id.calendar_drawer_item);
        assertEquals(rows, dayRows(main, day));

        AppFixture.openDrawerItem(main, R.id.week_view_drawer_item);
        View grid = weekGrid(main, day);
        for (Instance instance : expected) {
            ZonedDateTime middle = at((instance.start + instance.end) / 2);
            AppFixture.waitFor(() -> tap(grid, middle).contains(instance.id));
        }
    }

    /**
     * Job 5: an own weekly event added from a long press on an empty slot of the week view shows
     * on each week's day; edited and then deleted from its details, both views follow. The weekly
     * repeat is chosen in the real recurrence picker.
     */
    @Test
    public void ownWeeklyEventIsAddedEditedAndDeletedInBothViews() {
        AppFixture.signIn(AppFixture.UNDERGRADUATE, AppFixture.UNDERGRADUATE_PASSWORD);
        LocalDate today = TimeUtils.now().toLocalDate();
        MainActivity main = AppFixture.mainScreen().get();
        AppFixture.openDrawerItem(main, R.id.week_view_drawer_item);
        View grid = weekGrid(main, today);
        touch(grid, point(grid, today.atTime(1, 20).atZone(ZoneId.systemDefault()), .5f), true);

        ActivityController<AddEventActivity> add = addScreen();
        ((EditText) add.get().findViewById(R.id.event_name)).setText("Reading group");
        ((EditText) add.get().findViewById(R.id.event_location)).setText("Library");
        pickTime(add.get(), R.id.event_end_time, 2, 30);
        add.get().findViewById(R.id.event_rrule).performClick();
        idle();
        View picker = ((RecurrencePickerDialogFragment) add.get().getSupportFragmentManager().getFragments().get(0)).getView();
        ((CompoundButton) picker.findViewById(com.codetroopers.betterpickers.R.id.repeat_switch)).setChecked(true);
        picker.findViewById(com.codetroopers.betterpickers.R.id.done_button).performClick();
        add.get().findViewById(R.id.button_done).performClick();
        close(add);

        AppFixture.waitFor(() -> tap(grid, today.atTime(2, 0).atZone(ZoneId.systemDefault())).size() == 1);
        AppFixture.openDrawerItem(main, R.id.calendar_drawer_item);
        assertTrue(dayRows(main, today.plusDays(14)).contains("Reading group @ Library"));
        assertFalse(dayRows(main, today.plusDays(1)).contains("Reading group @ Library"));
        assertTrue(dayRows(main, today.plusDays(7)).contains("Reading group @ Library"));

        // Edit: from the row's details, a new name and a start at 03:00 (the length stays)
        ListView list = dayPage(main).findViewById(R.id.calendar_day_instances_list);
        list.performItemClick(null, dayRows(main).indexOf("Reading group @ Library"), 0);
        ActivityController<InstanceDetailActivity> detail = details(started(InstanceDetailActivity.class).get(0));
        shadowOf(detail.get()).clickMenuItem(R.id.action_calendar_instance_detail_edit);
        close(detail);
        ActivityController<EditEventActivity> edit = Robolectric.buildActivity(EditEventActivity.class,
                started(EditEventActivity.class).get(0)).setup();
        EditText name = edit.get().findViewById(R.id.event_name);
        AppFixture.waitFor(() -> name.length() > 0);
        name.setText("Reading circle");
        pickTime(edit.get(), R.id.event_start_time, 3, 0);
        edit.get().findViewById(R.id.button_done).performClick();
        close(edit);
        AppFixture.waitFor(() -> dayRows(main).contains("Reading circle @ Library"));
        assertFalse(dayRows(main).contains("Reading group @ Library"));
        AppFixture.openDrawerItem(main, R.id.week_view_drawer_item);
        View edited = weekGrid(main, today);
        AppFixture.waitFor(() -> tap(edited, today.atTime(1, 30).atZone(ZoneId.systemDefault())).isEmpty());
        Set<Long> moved = tap(edited, today.atTime(4, 0).atZone(ZoneId.systemDefault()));
        assertEquals(1, moved.size());

        // Delete, from the details of the week view's event
        detail = details(new Intent(app(), InstanceDetailActivity.class).setData(ContentUris.withAppendedId(
                ProviderContract.Uris.withEventsAndCalendarsUri(app()), moved.iterator().next())));
        shadowOf(detail.get()).clickMenuItem(R.id.action_calendar_instance_detail_delete);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Event deleted", ShadowToast.getTextOfLatestToast());
        close(detail);
        AppFixture.waitFor(() -> tap(edited, today.atTime(4, 0).atZone(ZoneId.systemDefault())).isEmpty());
        AppFixture.openDrawerItem(main, R.id.calendar_drawer_item);
        assertFalse(dayRows(main, today.plusDays(7)).contains("Reading circle @ Library"));
    }

    /** Job 30: a placed widget, drawn from the main screen's start, lists today's instances and an event added today. */
    @Test
    public void widgetListsTodaysInstances() {
        AppFixture.signInAndSync();
        AppWidgetManager widgets = AppWidgetManager.getInstance(app());
        shadowOf(widgets).bindAppWidgetId(1, new ComponentName(app(), Provider.class));
        MainActivity main = AppFixture.mainScreen().get();
        AppFixture.waitFor(() -> shadowOf(widgets).getViewFor(1) != null);
        View widget = shadowOf(widgets).getViewFor(1);
        long from = TimeUtils.today().toEpochSecond();
        List<Instance> today = instances("instances.end>? AND instances.start<?", Long.toString(from), Long.toString(from + 86400));
        String shown = text(widget, R.id.calendar_widget_instances);
        assertEquals(TimeUtils.formatDate(TimeUtils.today(), app()), text(widget, R.id.calendar_widget_date));
        if (today.isEmpty()) assertEquals(app().getString(R.string.calendar_widget_empty), shown);
        for (Instance instance : today) assertTrue(shown, shown.contains("  " + instance.name));

        AppFixture.openDrawerItem(main, R.id.calendar_drawer_item);
        addFromDayView(main, "Lab report");
        AppFixture.waitFor(() -> text(widget, R.id.calendar_widget_instances).contains("  Lab report"));
    }

    /**
     * A weekly rule repeats on the same local time of the event's zone (across a change to summer
     * time), COUNT counts the first time, UNTIL keeps a time on its bound, and no bound stops at
     * 366 times.
     */
    @Test
    public void weeklyRepeatFollowsLocalTimeAndItsBound() {
        AppFixture.signIn(AppFixture.UNDERGRADUATE, AppFixture.UNDERGRADUATE_PASSWORD);
        ZonedDateTime start = ZonedDateTime.of(2030, 3, 24, 9, 0, 0, 0, ZoneId.of("Europe/Berlin"));
        List<ZonedDateTime> counted = new ArrayList<>();
        for (Instance instance : insert(start, "FREQ=WEEKLY;COUNT=3")) counted.add(TimeUtils.atZone(instance.start, start.getZone()));
        assertEquals(java.util.Arrays.asList(start, start.plusWeeks(1), start.plusWeeks(2)), counted);
        // The second week is an hour shorter
        assertEquals(7 * 86400 - 3600, counted.get(1).toEpochSecond() - start.toEpochSecond());
        assertEquals(3, insert(start, "FREQ=WEEKLY;UNTIL=" + start.plusWeeks(2).toEpochSecond()).size());
        assertEquals(366, insert(start, "FREQ=WEEKLY").size());
    }

    /** A day without events (a holiday of the stand-in calendar) shows the empty state with the month's picture. */
    @Test
    public void dayWithoutEventsShowsEmptyStateAndHoliday() {
        AppFixture.signInAndSync();
        MainActivity main = AppFixture.mainScreen().get();
        AppFixture.openDrawerItem(main, R.id.calendar_drawer_item);
        // The stand-in puts a three-day holiday 15 days ahead, between exams
        assertEquals(Collections.emptyList(), dayRows(main, TimeUtils.now().toLocalDate().plusDays(15)));
        View page = dayPage(main);
        assertEquals(View.VISIBLE, page.findViewById(R.id.empty_layout).getVisibility());
        assertEquals("Nothing planned for this day", text(page, R.id.empty_text));
        assertNotNull(((ImageView) page.findViewById(R.id.empty_image)).getDrawable());
        assertEquals("* Sports Meet (holiday)", text(page, R.id.calendar_day_description));
    }

    /** The day view jumped away and back twice before its pages' transactions ran still shows its day. */
    @Test
    public void dayViewJumpedAwayAndBackTwiceShowsItsDay() {
        AppFixture.signIn(AppFixture.UNDERGRADUATE, AppFixture.UNDERGRADUATE_PASSWORD);
        MainActivity main = AppFixture.mainScreen().get();
        AppFixture.openDrawerItem(main, R.id.calendar_drawer_item);
        ViewPager pager = main.findViewById(R.id.calendar_day_view_pager);
        int today = pager.getCurrentItem();
        for (int i = 0; i < 2; i++) {
            pager.setCurrentItem(today + 10, false);
            pager.setCurrentItem(today, false);
        }
        idle();
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, today);
        assertTrue("the day's page is added", page.isAdded());
        assertNotNull(page.getView());
    }

    /** An end before the start is refused with a message, and the end stays as it was. */
    @Test
    public void endBeforeStartIsRefused() {
        AppFixture.signIn(AppFixture.UNDERGRADUATE, AppFixture.UNDERGRADUATE_PASSWORD);
        MainActivity main = AppFixture.mainScreen().get();
        AppFixture.openDrawerItem(main, R.id.calendar_drawer_item);
        swipeToTomorrow(main);
        main.findViewById(R.id.action_calendar_day_view_add).performClick();
        // Tomorrow's new event starts at 08:00 and lasts an hour
        AddEventActivity add = addScreen().get();
        String end = text(add, R.id.event_end_time);
        pickTime(add, R.id.event_end_time, 7, 30);
        assertEquals("The end must be after the start", ShadowToast.getTextOfLatestToast());
        assertEquals(end, text(add, R.id.event_end_time));
    }

    private static void swipeToTomorrow(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.calendar_day_view_pager);
        pager.setCurrentItem(pager.getCurrentItem() + 1);
    }

    private static ActivityController<AddEventActivity> addScreen() {
        return Robolectric.buildActivity(AddEventActivity.class, started(AddEventActivity.class).get(0)).setup();
    }

    /** Adds an event of that name on the day view's page on screen, through its add button. */
    private static void addFromDayView(MainActivity main, String name) {
        main.findViewById(R.id.action_calendar_day_view_add).performClick();
        ActivityController<AddEventActivity> add = addScreen();
        ((EditText) add.get().findViewById(R.id.event_name)).setText(name);
        add.get().findViewById(R.id.button_done).performClick();
        close(add);
    }

    /** A countdown under a day as the cards show it, drawn at most a refresh (half a second) ago. */
    private static void assertCountdown(long seconds, String shown) {
        List<String> clocks = new ArrayList<>();
        for (long s : new long[]{seconds, seconds + 1}) {
            clocks.add(String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
        }
        assertTrue(shown + " in " + clocks, clocks.contains(shown));
    }

    private static void pickTime(android.app.Activity screen, int button, int hour, int minute) {
        screen.findViewById(button).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static ActivityController<InstanceDetailActivity> details(Intent intent) {
        ActivityController<InstanceDetailActivity> detail = Robolectric.buildActivity(InstanceDetailActivity.class, intent).setup();
        AppFixture.waitFor(() -> text(detail.get(), R.id.instance_name).length() > 0);
        return detail;
    }

    /** A screen that finished is destroyed, as the phone does (its loaders stop). */
    private static void close(ActivityController<?> screen) {
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
    }

    /** Stores an own event the way the add screen does, and returns its instances. */
    private static List<Instance> insert(ZonedDateTime start, String rule) {
        ContentValues values = new ContentValues();
        values.put("calendar_id", 3L);
        values.put("name", rule);
        values.put("start", start.toEpochSecond());
        values.put("end", start.plusHours(1).toEpochSecond());
        values.put("timezone", start.getZone().getId());
        values.put("rdate", "");
        values.put("exdate", "");
        values.put("rrule", rule);
        Uri event = app().getContentResolver().insert(ProviderContract.Uris.eventsUri(app()), values);
        return instances("instances.event_id=?", Long.toString(ContentUris.parseId(event)));
    }
}
