package com.dorlania.mobile3.academic.statistics;

import static com.dorlania.mobile3.AppFixture.app;
import static com.dorlania.mobile3.academic.AcademicScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.view.View;

import com.dorlania.mobile3.AppFixture;
import com.dorlania.mobile3.R;
import com.dorlania.mobile3.academic.acal.info.Term;
import com.dorlania.mobile3.main.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;

/** Job 11: grade point averages and credits, overall and by semester. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class StatisticsTest {
    @Rule public AppFixture fixture = new AppFixture();

    private static MainActivity statistics(String user, String password) {
        AppFixture.signIn(user, password);
        AppFixture.sync();
        MainActivity main = AppFixture.mainScreen().get();
        AppFixture.openDrawerItem(main, R.id.statistics_drawer_item);
        return main;
    }

    /** A semester row's name: "2025-2026 Spring-Summer" for yearsBack 1 in the academic year 2026-2027. */
    private static String semester(int yearsBack, Term term) {
        LocalDate today = LocalDate.now(CAMPUS);
        int year = (today.getMonthValue() >= 9 ? today.getYear() : today.getYear() - 1) - yearsBack;
        return year + "-" + (year + 1) + " " + term.getName(app());
    }

    @Test
    public void statisticsShowGpaAndCreditsAndASemesterOpensItsCourses() throws Exception {
        MainActivity main = statistics(AppFixture.UNDERGRADUATE, AppFixture.UNDERGRADUATE_PASSWORD);
        View screen = main.findViewById(R.id.content);
        shows(screen, "19.5");
        assertEquals("19.5", text(screen, R.id.statistics_overview_item_all_credit_value));
        assertEquals("3.27", text(screen, R.id.statistics_overview_item_all_five_value));
        // Worked out by the app from the grades: last year's PE (051F0600) and dropped course left out
        assertEquals("3.04", text(screen, R.id.statistics_overview_item_all_four_value));
        assertEquals("79.74", text(screen, R.id.statistics_overview_item_all_hundred_value));
        assertEquals("8.0", text(screen, R.id.statistics_overview_item_major_credit_value));
        assertEquals("3.76", text(screen, R.id.statistics_overview_item_major_grade_value));

        tapRow(main.findViewById(R.id.statistics), semester(0, Term.SPRING_SUMMER));
        Activity courses = startNext();
        assertEquals(semester(0, Term.SPRING_SUMMER), courses.getTitle().toString());
        shows(courses.findViewById(R.id.course_list), "Calculus II");
        shows(courses.findViewById(R.id.course_list), "Operating Systems");
    }

    @Test
    public void graduatesSeeCreditsAgainstTheirTargets() throws Exception {
        MainActivity main = statistics(AppFixture.GRADUATE, AppFixture.GRADUATE_PASSWORD);
        View screen = main.findViewById(R.id.content);
        shows(screen, "10.0 / 28.0");
        assertEquals("10.0 / 28.0", text(screen, R.id.statistics_grs_overview_item_all_credit));
        assertEquals("5.0 / 19.0", text(screen, R.id.statistics_grs_overview_item_major_credit));
        assertNull("no undergraduate grade points", screen.findViewById(R.id.statistics_overview_item_all_five_value));
    }

    @Test
    public void anotherAccountsFirstSyncShowsNoDifferenceTakenFromTheOneBefore() throws Exception {
        Account undergraduate = AppFixture.signIn(AppFixture.UNDERGRADUATE, AppFixture.UNDERGRADUATE_PASSWORD);
        AppFixture.sync();
        fixture.server.academic.addGrade(AppFixture.UNDERGRADUATE, "06119030", "91");
        AppFixture.sync(); // the new statistics are compared with the stored ones
        // The account is removed in the system's settings; the guest signs in, in the same process
        assertTrue(AccountManager.get(app()).removeAccountExplicitly(undergraduate));
        AppFixture.signIn("3130000000", "GUEST_PASSWORD_PLACEHOLDER");
        AppFixture.sync();
        View home = AppFixture.mainScreen().get().findViewById(R.id.content);
        // The Home card's change is the guest's own first figures, not a change from the other account's
        assertEquals("4.02 / 6.5", text(home, R.id.home_statistics_all_gpa_credit));
        assertEquals("+4.02 / +6.5", text(home, R.id.home_statistics_all_gpa_credit_diff));
        assertEquals("+4.50 / +3.0", text(home, R.id.home_statistics_major_gpa_credit_diff));
    }

    @Test
    public void aSemesterWithoutCoursesShowsTheEmptyList() throws Exception {
        MainActivity main = statistics(AppFixture.UNDERGRADUATE, AppFixture.UNDERGRADUATE_PASSWORD);
        tapRow(main.findViewById(R.id.statistics), semester(2, Term.SPRING_SUMMER)); // grades only
        Activity courses = startNext();
        shows(courses.findViewById(R.id.loading_empty_item_layout), app().getString(R.string.course_empty_text));
        assertNull(find(courses.findViewById(R.id.course_list), "College English I"));
    }
}
