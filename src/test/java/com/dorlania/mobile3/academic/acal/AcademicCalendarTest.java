package com.dorlania.mobile3.academic.acal;

import static com.dorlania.mobile3.AppFixture.app;
import static com.dorlania.mobile3.academic.SyncData.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.academic.SyncData;
import com.dorlania.mobile3.academic.acal.helper.SemesterResolver;
import com.dorlania.mobile3.academic.acal.info.Acal;
import com.dorlania.mobile3.academic.acal.info.Semester;
import com.dorlania.mobile3.academic.acal.info.Term;
import com.dorlania.mobile3.academic.acal.info.Year;
import com.dorlania.mobile3.academic.acal.provider.AcalStore;
import com.dorlania.mobile3.calendar.ui.HomeCalendarFragment;
import com.dorlania.mobile3.content.ProviderContract;
import com.dorlania.mobile3.sync.SyncDataException;
import com.dorlania.mobile3.util.GsonProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.LocalDate;
import org.threeten.bp.temporal.ChronoUnit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/** The academic calendar as the sync stores it and the Home card, course events and screens read it. */
@RunWith(RobolectricTestRunner.class)
public class AcademicCalendarTest {
    private static final String USER = "3190100001"; // each test class its own account: the databases outlive a test
    private final TimeZone deviceZone = TimeZone.getDefault();
    private Year year;

    @Before
    public void setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        AcalStore.current = null;
        activeAccount(USER);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(deviceZone);
        AcalStore.current = null;
    }

    private void syncCalendar(int weeksAgo) throws Exception {
        assertTrue(apply("acal", acal(weeksAgo)).scheduleChanged);
        year = Year.of(Integer.parseInt(yearKey(weeksAgo).substring(0, 4)));
    }

    /** The Home calendar card (drawer item 0's first card) after its first refresh. */
    private static View homeCard() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new HomeCalendarFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.home_calendar);
    }

    private static String text(View card, int id) {
        TextView view = card.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void aBadCalendarIsRefusedAndTheStoredOneSurvivesARestart() throws Exception {
        syncCalendar(2);
        assertEquals(Semester.of(year, Term.FALL), SemesterResolver.getCurrentSemester());

        // A calendar with a bad date is refused whole and the stored one stays
        JSONObject bad = acal(30);
        bad.getJSONObject(yearKey(30)).getJSONArray("holidays").getJSONObject(0).put("end", "next Friday");
        try {
            apply("acal", bad);
            fail();
        } catch (SyncDataException expected) {
        }

        // The next start loads the saved calendar as MobileApplication does
        AcalStore.current = GsonProvider.getGson().fromJson(
                AcalStore.getPreferences(app()).getString("pref_key_acal", null), Acal.class);
        assertEquals(Semester.of(year, Term.FALL), SemesterResolver.getCurrentSemester());
    }

    @Test
    public void betweenSemestersTheCardHidesTheTermAndScreensFallBack() throws Exception {
        syncCalendar(8); // today is in the week between Autumn and Winter
        assertNull(SemesterResolver.getCurrentSemester());
        View card = homeCard();
        assertNull(text(card, R.id.home_calendar_zju_semester_english));
        assertNull(text(card, R.id.home_calendar_zju_week));

        // Courses: no short term now, so the latest one held; exams: the long term running now
        Map<Year, List<Term>> terms = new HashMap<>();
        terms.put(year, Arrays.asList(Term.FALL, Term.WINTER));
        assertEquals(Semester.of(year, Term.WINTER),
                SemesterResolver.resolveCurrentSemester(Collections.singletonList(year), terms));
        terms.put(year, Arrays.asList(Term.FALL_WINTER, Term.SPRING_SUMMER));
        assertEquals(Semester.of(year, Term.FALL_WINTER),
                SemesterResolver.resolveSemester(Collections.singletonList(year), terms));
    }

    @Test
    public void courseEventsSkipTheHolidayAndKeepCampusTimeWhenTheZoneChanges() throws Exception {
        syncCalendar(2);
        JSONArray courses = new JSONArray().put(course("21120010", "Calculus I", "5.0", "General Required", "秋", "周一第1,2节"));
        apply("courses", new JSONObject().put(yearKey(2) + "AW", courses));
        List<Long> starts = syncEvents();
        LocalDate autumn = monday(-2);
        List<Long> expected = new ArrayList<>();
        for (int week = 0; week < 8; week++) {
            if (week != 4) expected.add(autumn.plusWeeks(week).atTime(8, 0).atZone(CAMPUS).toEpochSecond());
        }
        assertEquals(expected, starts);

        TimeZone.setDefault(TimeZone.getTimeZone("UTC")); // the user travels
        assertEquals(starts, syncEvents());
        long weeks = ChronoUnit.DAYS.between(autumn, LocalDate.now()) / 7;
        assertEquals("Week " + (weeks + 1), text(homeCard(), R.id.home_calendar_zju_week));
    }

    /** Rebuilds the course events as the sync does and returns the instance starts. */
    private static List<Long> syncEvents() throws Exception {
        SyncData.syncEvents();
        List<Long> starts = new ArrayList<>();
        for (String start : column(ProviderContract.Uris.instancesUri(USER), "start")) {
            starts.add(Long.valueOf(start));
        }
        Collections.sort(starts);
        return starts;
    }
}
