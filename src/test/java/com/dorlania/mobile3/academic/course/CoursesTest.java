package com.dorlania.mobile3.academic.course;

import static com.dorlania.mobile3.AppFixture.app;
import static com.dorlania.mobile3.academic.AcademicScreens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorlania.mobile3.AppFixture;
import com.dorlania.mobile3.R;
import com.dorlania.mobile3.academic.acal.info.Semester;
import com.dorlania.mobile3.academic.acal.info.Term;
import com.dorlania.mobile3.academic.acal.info.Year;
import com.dorlania.mobile3.academic.course.ui.CourseDetailActivity;
import com.dorlania.mobile3.academic.course.ui.CourseListActivity;
import com.dorlania.mobile3.academic.web.TeacherHomepageActivity;
import com.dorlania.mobile3.main.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.time.LocalDate;

/** Jobs 7 and 8: the course list and a course's detail, the timetable and its screenshot. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CoursesTest {
    @Rule public AppFixture fixture = new AppFixture();

    private static MainActivity open(int drawerItem) {
        AppFixture.signInAndSync();
        MainActivity main = AppFixture.mainScreen().get();
        AppFixture.openDrawerItem(main, drawerItem);
        return main;
    }

    /** The timetable card of the day's column (1 = Monday) that shows the course at East 1-101, or its first. */
    private static View card(MainActivity main, int day, String course) {
        int[] columns = {R.id.linearLayout1, R.id.linearLayout2, R.id.linearLayout3, R.id.linearLayout4,
                R.id.linearLayout5, R.id.linearLayout6, R.id.linearLayout7};
        ViewGroup column = main.findViewById(columns[day - 1]);
        AppFixture.waitFor(() -> column.getChildCount() > 0);
        return course == null ? column.getChildAt(0) : (View) shows(column, course + "\nEast 1-101").getParent();
    }

    private static int top(View card) {
        return ((ViewGroup.MarginLayoutParams) card.getLayoutParams()).topMargin;
    }

    @Test
    public void courseListShowsTheRunningTermAndOpensDetailAndTeacherPage() throws Exception {
        MainActivity main = open(R.id.courses_drawer_item);
        View list = main.findViewById(R.id.courses);
        shows(main.findViewById(R.id.content), currentTerm(false).getName(app()));
        shows(list, calculus());
        assertNull("only the running term", find(list, calculus().equals("Calculus I") ? "Calculus II" : "Calculus I"));

        tapRow(list, calculus());
        CourseDetailActivity detail = startNext();
        View times = shows(detail.findViewById(R.id.course_time_location), "周一第1,2节");
        assertEquals("East 1-101", text((View) times.getParent(), R.id.course_detail_time_location_row_location));
        shows(detail.findViewById(R.id.course_time_location), "周四第3,4,5节");
        assertEquals("李伟", text(detail.getWindow().getDecorView(), R.id.course_teacher));
        assertTrue(text(detail.getWindow().getDecorView(), R.id.course_final_exam_location).matches("East 1-101, seat \\d+"));
        assertTrue("the final, the day after tomorrow", text(detail.getWindow().getDecorView(), R.id.course_final_exam_time)
                .contains(" " + LocalDate.now(CAMPUS).plusDays(2).getDayOfMonth() + ","));
        assertTrue(detail.findViewById(R.id.course_mid_exam).isShown());

        detail.findViewById(R.id.course_detail_teacher_cardView).performClick();
        TeacherHomepageActivity page = startNext();
        String identifier = text(detail.getWindow().getDecorView(), R.id.course_identifier);
        assertTrue(identifier.contains(calculus().equals("Calculus I") ? "-21120010-" : "-21120020-"));
        String url = "https://app.campus.example/teacher/search.html?q=%E6%9D%8E%E4%BC%9F&code=" + identifier
                + "&name=" + calculus().replace(" ", "%20") + "&cat=General%20Required";
        assertEquals(url, page.getIntent().getDataString());
        assertEquals(url, shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void courseListOfAShortTermShowsItsHalfsCourses() {
        AppFixture.signInAndSync();
        LocalDate today = LocalDate.now(CAMPUS);
        Year year = Year.of(today.getMonthValue() >= 9 ? today.getYear() : today.getYear() - 1);
        Intent intent = new Intent(app(), CourseListActivity.class)
                .putExtra(CourseListActivity.semesterExtra, Semester.of(year, Term.FALL));
        CourseListActivity courses = Robolectric.buildActivity(CourseListActivity.class, intent).setup().get();
        shows(courses.findViewById(R.id.course_list), "Calculus I");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void timetablePlacesCoursesByDayAndPeriodAndSharesAPng() throws Exception {
        MainActivity main = open(R.id.course_table_drawer_item);
        answerPermissions(main, false); // the main screen's own request at start
        shows(main.findViewById(R.id.content), currentTerm(true).getName(app()));
        int period = main.findViewById(R.id.textView_getHeight1).getLayoutParams().height * 2;
        View monday = card(main, 1, calculus());
        View thursday = card(main, 4, calculus());
        View sunday = card(main, 7, null);
        assertEquals(0, top(monday));
        assertEquals(2 * period, monday.getLayoutParams().height);
        assertEquals(2 * period, top(thursday));
        assertEquals(3 * period, thursday.getLayoutParams().height);
        assertEquals("periods 11 and 12 of 15", 10 * period, top(sunday));

        shadowOf(main).clickMenuItem(R.id.action_course_table_view_screenshot);
        answerPermissions(main, true);
        AppFixture.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri png = send.getParcelableExtra(Intent.EXTRA_STREAM);
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(png.getPath())) {
            assertEquals(4, in.read(head));
        }
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head);
    }

    @Test
    public void refusedStoragePermissionExplainsOrLeadsToSettings() throws Exception {
        MainActivity main = open(R.id.course_table_drawer_item);
        answerPermissions(main, false);
        // After a refusal the system advises explaining before asking again
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        shadowOf(main).clickMenuItem(R.id.action_course_table_view_screenshot);
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        shows(rationale.getWindow().getDecorView(), app().getString(R.string.courses_table_permission_alert));
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppFixture.waitFor(() -> true);
        assertEquals(app().getString(R.string.courses_table_permission_denied), ShadowToast.getTextOfLatestToast());
        assertNull("nothing shared", started());

        // Refused for good: no rationale any more, the app offers its settings screen
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        shadowOf(main).clickMenuItem(R.id.action_course_table_view_screenshot);
        answerPermissions(main, false);
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        shows(settings.getWindow().getDecorView(), app().getString(R.string.courses_table_ask_for_permission));
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFixture.waitFor(() -> true);
        Intent intent = started();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:com.dorlania.mobile3", intent.getDataString());
    }

    @Test
    public void conflictingCoursesAreChosenFromADialog() throws Exception {
        MainActivity main = open(R.id.course_table_drawer_item);
        card(main, 1, calculus());
        // The course taken twice: added again through the timetable's search
        main.findViewById(R.id.course_time_table_search_fab).performClick();
        android.app.Activity search = startNext();
        typeSearch(search, calculus());
        tapRow(search.findViewById(R.id.courses_search_recyclerview), calculus());
        CourseDetailActivity added = startNext();
        added.findViewById(R.id.course_add_fab).performClick();
        AppFixture.waitFor(() -> find(main.findViewById(R.id.linearLayout1), "*" + calculus() + "\nEast 1-101") != null);

        card(main, 1, calculus()).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView names = choice.getListView();
        assertEquals(2, names.getCount());
        int own = "*".equals(names.getItemAtPosition(0).toString().substring(0, 1)) ? 1 : 0;
        assertEquals(calculus(), names.getItemAtPosition(own));
        names.performItemClick(names.getChildAt(own), own, own);
        CourseDetailActivity detail = startNext();
        shows(detail.findViewById(R.id.course_name), calculus());

        // A course alone in its slot opens at once
        card(main, 2, null).performClick();
        assertEquals(CourseDetailActivity.class.getName(), started().getComponent().getClassName());
    }
}
