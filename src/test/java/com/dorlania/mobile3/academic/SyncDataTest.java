package com.dorlania.mobile3.academic;

import static com.dorlania.mobile3.AppFixture.app;
import static com.dorlania.mobile3.academic.SyncData.*;
import static org.junit.Assert.*;

import android.net.Uri;

import com.dorlania.mobile3.academic.statistics.data.StatisticsSync;
import com.dorlania.mobile3.academic.statistics.info.NativeOverviewStatistics;
import com.dorlania.mobile3.academic.statistics.info.SemesterStatistics;
import com.dorlania.mobile3.academic.statistics.info.Statistics;
import com.dorlania.mobile3.content.ProviderContract;
import com.dorlania.mobile3.content.ProviderContract.Uris;
import com.dorlania.mobile3.sync.SyncDataException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The courses, exams, grades and statistics items of the sync as their parsers store them. */
@RunWith(RobolectricTestRunner.class)
public class SyncDataTest {
    private static final String UNDERGRADUATE = "3190100002";

    /** "(2026-2027-1)-21120010-3190100002-1": the half at index 11, the course code at 14 to 22. */
    private static String identifier(int year, int half, String code) {
        return "(" + year + "-" + (year + 1) + "-" + half + ")-" + code + "-" + UNDERGRADUATE + "-1";
    }

    private static void syncCourses() throws Exception {
        JSONArray courses = new JSONArray()
                .put(course("21120010", "Calculus I", "5.0", "General Required", "秋冬", "周一第1,2节", "周四第3,4,5节"))
                .put(course("06120060", "Academic Writing Online", "1.0", null, "秋"));
        assertTrue(apply("courses", new JSONObject().put("2026-2027AW", courses)).gradesChanged);
    }

    private static JSONObject exam(String identifier, String code, String start) throws JSONException {
        Object none = JSONObject.NULL;
        return new JSONObject().put("identifier", identifier).put("code", code).put("name", "Calculus I")
                .put("credit", "5.0").put("isRelearning", false).put("semester", "AW")
                .put("timeStart", start == null ? none : start + "T14:00+08:00")
                .put("timeEnd", start == null ? none : start + "T16:00+08:00")
                .put("place", start == null ? none : "East 1-101").put("seat", start == null ? none : "17");
    }

    private static JSONObject grade(String code, String credit, String score, String gradePoint, String makeup)
            throws JSONException {
        return new JSONObject().put("identifier", identifier(2025, 1, code)).put("code", code).put("name", code)
                .put("credit", credit).put("score", score).put("gradePoint", gradePoint).put("makeup", makeup);
    }

    @Test
    public void coursesAndExamsAreStoredWithTheirTermsAndTimes() throws Exception {
        activeAccount(UNDERGRADUATE);
        syncCourses();
        Uri courses = Uris.coursesUri(UNDERGRADUATE);
        assertEquals("year=2026 term=1 term_long=1 credit=5 category=General Required time=周一第1,2节|周四第3,4,5节",
                row(courses, "code", "21120010", "year", "term", "term_long", "credit", "category", "time"));
        assertEquals("term=2 term_long=1 category=null time=null location=null",
                row(courses, "code", "06120060", "term", "term_long", "category", "time", "location"));

        // A course of an unknown term refuses the whole item; the stored courses stay
        try {
            apply("courses", new JSONObject().put("2026-2027AW", new JSONArray().put(course("1", "X", "1", null, "秋季"))));
            fail();
        } catch (SyncDataException expected) {
        }
        assertEquals(2, column(courses, "code").size());

        // A mid-term is held in the first half of the long term, a final in the second
        String mid = identifier(2026, 1, "21120010") + "-mid";
        String last = identifier(2026, 1, "21120010") + "-final";
        JSONArray exams = new JSONArray().put(exam(mid, "x", "2026-12-09")).put(exam(last, "x", null));
        assertTrue(apply("exams", new JSONObject().put("2026-2027AW", exams)).scheduleChanged);
        Uri examsUri = Uris.examsUri(UNDERGRADUATE);
        assertEquals("code=21120010 credit=5 year=2026 term=1 term_end=2 time_start=1796796000 location=East 1-101 seat=17",
                row(examsUri, "identifier", mid, "code", "credit", "year", "term", "term_end", "time_start", "location", "seat"));
        assertEquals("term_end=3 time_start=null location=null",
                row(examsUri, "identifier", last, "term_end", "time_start", "location"));

        // A graduate's exam keeps the code it comes with and has no credit
        activeAccount("21930002");
        String graduate = "(2026-2027-1)-G2001010-21930002-1-final";
        apply("exams", new JSONObject().put("2026-2027AW", new JSONArray().put(exam(graduate, "G2001010", "2027-01-05"))));
        assertEquals("code=G2001010 credit=0 term_end=3",
                row(Uris.examsUri("21930002"), "identifier", graduate, "code", "credit", "term_end"));
    }

    @Test
    public void gradesGiveTheGradePointAveragesAndStatisticsTheirDifferences() throws Exception {
        activeAccount("3190100003");
        syncCourses();
        JSONArray list = new JSONArray()
                .put(grade("21110010", "3.5", "92", "4.7", ""))
                .put(grade("06110010", "3.0", "88", "4.3", ""))
                .put(grade("06110040", "4.0", "55", "0.0", "72"))
                .put(grade("10110020", "2.0", "优秀", "4.5", ""))     // a word grade counts as 45 + 10 * point
                .put(grade("051F0600", "1.0", "95", "5.0", ""))      // physical education is not counted
                .put(grade("06110030", "3.0", "弃修", "0.0", ""));   // nor a dropped course
        JSONObject semester = new JSONObject().put("averageScore", "3.07").put("totalCredit", "12.5").put("scoreList", list);
        assertTrue(apply("grades", new JSONObject().put("scoreObject", new JSONObject().put("2025-2026AW", semester))).gradesChanged);

        Uri grades = Uri.withAppendedPath(ProviderContract.CONTENT_URI, "3190100003/grades");
        assertEquals(6, column(grades, "code").size());
        assertEquals("year=2025 termLong=1 makeupGrade=72", row(grades, "code", "06110040", "year", "termLong", "makeupGrade"));
        assertEquals("makeupGrade=null", row(grades, "code", "21110010", "makeupGrade"));
        NativeOverviewStatistics computed = StatisticsSync.readStatistics(app()).getNativeOverview();
        assertEquals(12.5f, computed.getCredit(), 1e-4);
        assertEquals(38.35f / 12.5f, computed.getGpa5(), 1e-4);    // credit-weighted
        assertEquals(34f / 12.5f, computed.getGpa4(), 1e-4);       // points capped at 4
        assertEquals(986f / 12.5f, computed.getGpa100(), 1e-3);

        // The server's zero average falls back to the one computed; a later one shows its change
        JSONObject statistics = new JSONObject().put("averageGradePoint", "0").put("totalCredit", "12.5")
                .put("averageGradePointMajor", "4.30").put("totalCreditMajor", "3.0");
        assertFalse(apply("statistics", statistics).gradesChanged);
        assertEquals(3.07f, StatisticsSync.readStatistics(app()).getOverview().getGpa(), 1e-4);
        apply("statistics", statistics.put("averageGradePoint", "3.20"));
        Statistics stored = StatisticsSync.readStatistics(app());
        assertEquals(0.13f, stored.getOverview().getGpaDiff(), 1e-4);

        // Each semester: its grades' average, and the credits and weekly classes of its courses
        assertEquals("[2025-2026 FALL_WINTER 3.07 12.5 0.0 0 0.0, 2026-2027 FALL_WINTER 0.0 0.0 6.0 2 5.0]",
                semesters(stored));
    }

    private static String semesters(Statistics statistics) {
        String text = "";
        for (SemesterStatistics s : statistics.getSemesters()) {
            text += ", " + s.getSemester() + " " + s.getGpa() + " " + s.getCredit() + " " + s.getTargetCredit()
                    + " " + s.getNumberOfCourses() + " " + s.getClassesPerWeek();
        }
        return "[" + text.substring(2) + "]";
    }
}
