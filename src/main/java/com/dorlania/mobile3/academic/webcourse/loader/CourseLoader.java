/*
 * Loads one page of course search results off the main thread and keeps the last result, so it can
 * be handed back without a new request. loadInBackground passes the query, offset and page size
 * fixed at construction to AcademicSyncHelper.queryWebcourse. parseResult and errorResult are
 * static helpers that build a LoadResult from a server reply or from a failure. Delivery goes
 * through deliver, which caches the result and passes it on only while the loader is started;
 * onStartLoading reuses that cache or forces a load, and onReset drops it.
 */
package com.dorlania.mobile3.academic.webcourse.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.dorlania.mobile3.academic.acal.info.Semester;
import com.dorlania.mobile3.academic.acal.info.Term;
import com.dorlania.mobile3.academic.acal.info.Year;
import com.dorlania.mobile3.academic.acal.helper.SemesterResolver;
import com.dorlania.mobile3.academic.webcourse.model.WebCourse;
import com.dorlania.mobile3.academic.AcademicParsers.TermParsers.CourseParsers.TermParser;
import com.dorlania.mobile3.api.requests.AcademicSyncHelper;
import com.dorlania.mobile3.sync.SyncDataException;
import com.dorlania.mobile3.sync.SyncManager;
import com.dorlania.mobile3.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CourseLoader extends AsyncTaskLoader<CourseLoader.LoadResult> {

    /**
     * Result of one query: total counts all matches on the server, while courses holds only the
     * loaded page. message stays null on success.
     */
    public static final class LoadResult {
        public int total;
        public List<WebCourse> courses;
        public SyncManager.SyncStatus status;
        public String message;

        public LoadResult(int total, List<WebCourse> courses,
                          SyncManager.SyncStatus status, String message) {
            this.total = total;
            this.courses = courses;
            this.status = status;
            this.message = message;
        }
    }

    private String query;
    private int offset;
    private int pageSize;
    private LoadResult cachedResult;

    public CourseLoader(Context context, String query, int offset, int pageSize) {
        // The application context is kept so the loader does not hold on to the calling activity.
        super(context.getApplicationContext());
        this.cachedResult = null;
        this.query = query;
        this.offset = offset;
        this.pageSize = pageSize;
    }

    public static LoadResult errorResult(SyncManager.SyncStatus status,
                                         String message) {
        // Failure result with total 0 and an empty, non-null list, so callers can read courses
        // without a null check.
        return new LoadResult(0, new ArrayList<WebCourse>(), status, message);
    }

    public static LoadResult parseResult(JSONObject data) throws
            SyncDataException, JSONException {
        // Each entry of data must carry code, name, teacher, week_time, credit and semester. A
        // missing key throws JSONException, and a credit string that isn't a number throws
        // NumberFormatException.
        JSONArray jsonCourses = data.getJSONArray("data");
        List<WebCourse> courses = new ArrayList<>(jsonCourses.length());
        for (int i = 0; i < jsonCourses.length(); i++) {
            JSONObject jsonCourse = jsonCourses.getJSONObject(i);
            String code = jsonCourse.getString("code");
            String name = jsonCourse.getString("name");
            String teacher = jsonCourse.getString("teacher");
            String weekTimeRaw = jsonCourse.getString("week_time");
            float credit = Float.valueOf(jsonCourse.getString("credit"));
            String category = jsonCourse.isNull("category") ? null :
                    jsonCourse.getString("category");

            String raw = jsonCourse.getString("semester");
            // A semester name the parser does not recognise fails the whole reply, not just this
            // entry.
            Term term = TermParser.termOfName(raw);
            if (term == null) {
                throw new SyncDataException("Cannot convert raw semester " +
                        "to " + "term: " + raw);
            }

            // Without a year, the closest semester for the term is used. Otherwise the first four
            // characters of year give the year, so "2016-2017" becomes 2016.
            Semester semester = jsonCourse.isNull("year") ?
                    SemesterResolver.getClosestSemester(term) :
                    Semester.of(Year.of(Integer.parseInt(
                            jsonCourse.getString("year").substring(0, 4))),
                            term);
            // A null first element gives null, and so does an empty array, which org.json also
            // reports as null. Otherwise the array's elements are joined by StringUtil.joinJson.
            String time = jsonCourse.getJSONArray("time").isNull(0) ?
                    null : StringUtil.joinJson(
                    jsonCourse.getJSONArray("time"));
            String place = jsonCourse.getJSONArray("place").isNull(0) ?
                    null : StringUtil.joinJson(
                    jsonCourse.getJSONArray("place"));
            WebCourse course = new WebCourse(teacher, code, name, category,
                    weekTimeRaw, credit, time, place, semester);
            courses.add(course);

        }

        int total = data.getInt("total");
        return new LoadResult(total, courses,
                SyncManager.SyncStatus.SUCCESS, null);
    }

    private void deliver(LoadResult result) {
        // Once the loader is reset, results are dropped rather than cached or delivered.
        if (isReset())
            return;
        cachedResult = result;
        // While stopped, the result is only cached; onStartLoading delivers it later.
        if (isStarted())
            super.deliverResult(result);
    }

    @Override
    public final void deliverResult(LoadResult result) {
        deliver(result);
    }

    @Override
    public final LoadResult loadInBackground() {
        return AcademicSyncHelper.queryWebcourse(query, offset, pageSize, getContext());
    }

    @Override
    public final void onStartLoading() {
        // A cached result is delivered again and no new request is made; a request runs only when
        // nothing is cached.
        if (cachedResult != null)
            deliver(cachedResult);

        if (cachedResult == null)
            forceLoad();
    }

    @Override
    public final void onStopLoading() {
        cancelLoad();
    }

    @Override
    public final void onReset() {
        super.onReset();
        // The load is cancelled before the cache is cleared, and deliver also refuses results
        // after reset.
        cancelLoad();
        cachedResult = null;
    }
}
