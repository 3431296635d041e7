package com.dorlania.mobile3.academic.webcourse;

import static com.dorlania.mobile3.AppFixture.app;
import static com.dorlania.mobile3.academic.AcademicScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dorlania.mobile3.AppFixture;
import com.dorlania.mobile3.R;
import com.dorlania.mobile3.academic.acal.info.Term;
import com.dorlania.mobile3.main.ui.MainActivity;
import com.dorlania.mobile3.recyclerview.LoadRefreshRecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Job 9: searching the course catalogue page by page and adding a course. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SearchCourseTest {
    @Rule public AppFixture fixture = new AppFixture();

    /** Pulls the list up past its end and lets go, as a finger does to load more. */
    private static void pullUp(LoadRefreshRecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppFixture.waitFor(() -> true);
        long t = SystemClock.uptimeMillis();
        int[] ys = {800, 600, 200, 200};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], 100, ys[i], 0));
        }
    }

    private long searches(int offset) {
        return fixture.server.requests().stream()
                .filter(r -> r.path.endsWith("/search") && r.body.contains("\"offset\":" + offset + ",")).count();
    }

    @Test
    public void searchListsMatchesPageByPageAndAddsACourseToListAndTimetable() throws Exception {
        AppFixture.signInAndSync();
        MainActivity main = AppFixture.mainScreen().get();
        AppFixture.openDrawerItem(main, R.id.course_table_drawer_item);
        AppFixture.openDrawerItem(main, R.id.courses_drawer_item);
        main.findViewById(R.id.course_search_fab).performClick();
        Activity search = startNext();
        typeSearch(search, "0"); // in every code of the stand-in's 18 courses
        LoadRefreshRecyclerView list = search.findViewById(R.id.courses_search_recyclerview);
        shows(list, "18 courses found");
        shows(list, "Calculus I");
        assertEquals(1, searches(0));
        assertNull("the second page is not asked yet", find(list, "Research Methods"));

        pullUp(list);
        shows(list, "Research Methods");
        assertEquals(1, searches(15));
        shows(search.findViewById(R.id.courses_search_status_textview), app().getString(R.string.courses_search_status_no_more));

        tapRow(list, "Research Methods");
        Activity detail = startNext();
        assertTrue(text(detail.getWindow().getDecorView(), R.id.course_semester).endsWith(Term.SPRING_SUMMER.getName(app())));
        detail.findViewById(R.id.course_add_fab).performClick();
        assertTrue(detail.isFinishing());
        assertEquals(app().getString(R.string.courses_search_add), ShadowToast.getTextOfLatestToast());

        // Both screens jump to the course's term and show it, marked as added
        View content = main.findViewById(R.id.content);
        shows(main.findViewById(R.id.courses), "*Research Methods");
        shows(content, Term.SPRING_SUMMER.getName(app()));
        AppFixture.openDrawerItem(main, R.id.course_table_drawer_item);
        shows(content, Term.SPRING.getName(app()));
        shows(main.findViewById(R.id.linearLayout3), "*Research Methods\nYuquan 7-402");
    }

    @Test
    public void guestsAreRefusedTheSearch() throws Exception {
        AppFixture.signIn("3130000000", "GUEST_PASSWORD_PLACEHOLDER");
        AppFixture.sync();
        MainActivity main = AppFixture.mainScreen().get();
        AppFixture.openDrawerItem(main, R.id.courses_drawer_item);
        while (started() != null) continue;
        main.findViewById(R.id.course_search_fab).performClick();
        assertEquals(app().getString(R.string.courses_search_guest_message), ShadowToast.getTextOfLatestToast());
        assertNull(started());
        assertEquals(0, fixture.server.requests().stream().filter(r -> r.path.endsWith("/search")).count());
    }
}
