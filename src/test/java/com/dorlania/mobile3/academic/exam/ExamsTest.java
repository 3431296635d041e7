package com.dorlania.mobile3.academic.exam;

import static com.dorlania.mobile3.AppFixture.app;
import static com.dorlania.mobile3.academic.AcademicScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorlania.mobile3.AppFixture;
import com.dorlania.mobile3.R;
import com.dorlania.mobile3.academic.acal.info.Term;
import com.dorlania.mobile3.academic.course.ui.CourseDetailActivity;
import com.dorlania.mobile3.main.ui.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Iterator;
import java.util.TimeZone;

/** Job 10: the exams of the chosen term, under their dates. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ExamsTest {
    @Rule public AppFixture fixture = new AppFixture();
    private final TimeZone deviceZone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(deviceZone);
    }

    /** The short term an exam is listed under: a long term's mid-term in its first half, its final in its second. */
    private static Term termOf(JSONObject exam) {
        boolean mid = exam.optString("identifier").endsWith("-mid");
        switch (exam.optString("semester")) {
            case "AW":
                return mid ? Term.FALL : Term.WINTER;
            case "SS":
                return mid ? Term.SPRING : Term.SUMMER;
            case "Au":
                return Term.FALL;
            case "Wi":
                return Term.WINTER;
            case "Sp":
                return Term.SPRING;
            default:
                return Term.SUMMER;
        }
    }

    @Test
    public void examsOfTheRunningTermAreGroupedByDate() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC")); // west of campus
        Settings.System.putString(app().getContentResolver(), Settings.System.TIME_12_24, "24");
        AppFixture.signInAndSync();
        MainActivity main = AppFixture.mainScreen().get();
        AppFixture.openDrawerItem(main, R.id.exams_drawer_item);
        shows(main.findViewById(R.id.content), currentTerm(true).getName(app()));
        RecyclerView list = main.findViewById(R.id.exams);
        AppFixture.waitFor(() -> list.getChildCount() > 1);

        // What the stand-in sent for the term: name, date in the device zone, place and seat
        JSONObject sent = new JSONObject(fixture.server.academic.data(AppFixture.UNDERGRADUATE, "exams"));
        DateTimeFormatter day = DateTimeFormatter.ofPattern(app().getString(R.string.month_day_pattern),
                app().getResources().getConfiguration().locale);
        int expected = 0;
        for (Iterator<String> keys = sent.keys(); keys.hasNext(); ) {
            JSONArray exams = sent.getJSONArray(keys.next());
            for (int i = 0; i < exams.length(); i++) {
                if (!exams.getJSONObject(i).isNull("timeStart") && termOf(exams.getJSONObject(i)) == currentTerm(true)) expected++;
            }
        }
        String header = null;
        int rows = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child.getId() == R.id.section_time_text) {
                header = text(child, R.id.section_time_text);
                continue;
            }
            JSONObject match = null;
            for (Iterator<String> keys = sent.keys(); keys.hasNext(); ) {
                JSONArray exams = sent.getJSONArray(keys.next());
                for (int j = 0; j < exams.length(); j++) {
                    JSONObject exam = exams.getJSONObject(j);
                    if (exam.getString("name").equals(text(child, R.id.exams_item_name)) && !exam.isNull("timeStart")
                            && OffsetDateTime.parse(exam.getString("timeStart")).atZoneSameInstant(ZoneId.systemDefault()).format(day).equals(header)) {
                        match = exam;
                    }
                }
            }
            assertNotNull(text(child, R.id.exams_item_name) + " under its date " + header, match);
            assertEquals(app().getString(R.string.exams_location_seat_format, match.getString("place"), match.getString("seat")),
                    text(child, R.id.exams_item_location_seat));
            rows++;
        }
        assertTrue(rows > 0);
        assertEquals("the term's exams, no other", expected, rows);

        // The row opens its course, which shows the exam at the same time
        View last = list.getChildAt(list.getChildCount() - 1);
        String time = text(last, R.id.exams_item_time).replace(" – ", " - ");
        last.performClick();
        CourseDetailActivity detail = startNext();
        View shown = detail.getWindow().getDecorView();
        assertTrue(time, (text(shown, R.id.course_mid_exam_time) + text(shown, R.id.course_final_exam_time)).contains(time));
    }
}
