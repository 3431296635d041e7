/*
 * Lets the user pick a course and returns the choice to the caller as an activity result. On
 * creation it maps the current semester to a fall-winter or spring-summer semester and loads that
 * semester's courses with CourseTermLoader. onLoadFinished builds the list: a "more" entry first,
 * then the loaded courses grouped under term headers, then entries from courseMap that were not
 * loaded. courseMap comes from the launching intent or saved state and is saved again in
 * onSaveInstanceState.
 */
package com.dorlania.mobile3.homework.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.academic.acal.helper.SemesterResolver;
import com.dorlania.mobile3.academic.acal.info.Semester;
import com.dorlania.mobile3.academic.acal.info.Term;
import com.dorlania.mobile3.academic.acal.info.Year;
import com.dorlania.mobile3.academic.course.data.CourseTermLoader;
import com.dorlania.mobile3.ui.BaseActivity;
import com.dorlania.mobile3.util.AdapterHelper;
import com.dorlania.mobile3.util.Logger;
import com.dorlania.mobile3.util.ToastUtils;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;

public class PickCourseActivity
        extends BaseActivity
        implements LoaderManager.LoaderCallbacks<Cursor>, PickCourseUiItem.CourseSelectListener {

    private RecyclerView courseList;
    private Semester semester;
    private ArrayList<PickCourseUiItem> items = new ArrayList<>();
    /**
     * Keyed by course name; each value list is handed to the list items, and the map is saved
     * across recreation under "data".
     */
    private HashMap<String, ArrayList<Long>> courseMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homework_pickcourse_activity);

        Semester now = SemesterResolver.getCurrentSemester();
        if (now == null)
            semester = null;
        else {
            // Maps the current term to the semester whose courses are offered. Example:
            // SUMMER_MINI in year N becomes FALL_WINTER of year N + 1, and FALL in year N becomes
            // FALL_WINTER of year N. Any term without a case keeps the current semester.
            switch (now.getTerm()) {
                case SUMMER_MINI:
                    semester = Semester.of(Year.of(now.getYear().toInt() + 1), Term.FALL_WINTER);
                    break;

                case FALL:
                case WINTER:
                case FALL_WINTER:
                case SUMMER_SHORT:
                    semester = Semester.of(now.getYear(), Term.FALL_WINTER);
                    break;

                case SPRING_SUMMER:
                case SPRING:
                case SUMMER:
                case WINTER_SHORT:
                    semester = Semester.of(now.getYear(), Term.SPRING_SUMMER);
                    break;

                default:
                    semester = now;
                    break;
            }
        }

        // The intent extra wins over saved state, so a relaunch with fresh data ignores the saved
        // map.
        courseMap = (HashMap<String, ArrayList<Long>>) (getIntent().hasExtra("data") ?  getIntent().getSerializableExtra("data") : savedInstanceState.getSerializable("data"));

        setTitle(getResources().getString(R.string.pickcourse_title));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        courseList = (RecyclerView) findViewById(R.id.pick_course_list);
        courseList.setHasFixedSize(true);
        courseList.addItemDecoration(new eu.davidea.flexibleadapter.common.FlexibleItemDecoration(this).withDefaultDivider());
        courseList.setLayoutManager(new SmoothScrollLinearLayoutManager(this));
        courseList.setItemAnimator(new DefaultItemAnimator());

        setSupportActionBar(toolbar);
        // Without a current semester only the "more" entry and the coming classes are listed.
        if (semester != null)
            getSupportLoaderManager().initLoader(R.id.statistics_courses_loader, null, this);
        else
            onLoadFinished(null, null);
    }


    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Logger.info("");
        // The loader is only initialised when semester is non-null, so semester can be
        // dereferenced here.
        return new CourseTermLoader(this, semester.getYear(), semester.getTerm().toLongTerm());
    }

    @Override
    public final void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        Logger.info("");

        PickCourseUiItem moreItem = new PickCourseUiItem(getString(R.string.pickcourse_more),
                getString(R.string.pickcourse_more_date), "");
        moreItem.listener = this;

        // Cleared first so a repeated load does not append a second copy of the list.
        items.clear();
        items.add(moreItem);

        HashMap<PickCourseUiItem.Header, ArrayList<PickCourseUiItem>> itemMap = new HashMap<>();
        ArrayList<PickCourseUiItem.Header> headers = new ArrayList<>();
        ArrayList<String> existingCourses = new ArrayList<>();

        // Rows are grouped by their term header; headers records each new header in the order it
        // first appears, because the HashMap does not keep order.
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                PickCourseUiItem.Header header =
                        new PickCourseUiItem.Header(Term.of(cursor.getInt(cursor.getColumnIndex("term"))), this);

                PickCourseUiItem itemTemp = new PickCourseUiItem(header, cursor, this, courseMap);
                itemTemp.listener = this;
                existingCourses.add(itemTemp.name);
                if (itemMap.containsKey(header)) {
                    itemMap.get(header).add(itemTemp);
                } else {
                    ArrayList<PickCourseUiItem> newList = new ArrayList<>();
                    newList.add(itemTemp);
                    itemMap.put(header, newList);
                    headers.add(header);
                }
            } while (cursor.moveToNext());
        }

        boolean isFirst;
        // Only the first course of each term group keeps its header. Example: a group [x, y, z]
        // shows the header on x and clears it on y and z.
        for (PickCourseUiItem.Header s : headers) {
            isFirst = true;
            for (PickCourseUiItem item : itemMap.get(s)) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    item.clearHeader();
                }
                items.add(item);
            }
        }

        // Courses in courseMap that the cursor did not return are added at the end, with only the
        // first keeping its header; their order follows HashMap iteration.
        isFirst = true;
        for (String key : courseMap.keySet())
            if (!existingCourses.contains(key)) {
                PickCourseUiItem itemTemp = new PickCourseUiItem(this, key, courseMap);
                itemTemp.listener = this;
                if (isFirst) {
                    isFirst = false;
                } else {
                    itemTemp.clearHeader();
                }

                items.add(itemTemp);
            }

        // A size of 1 means only the "more" entry is listed, so no course was found.
        if (items.size() == 1)
            ToastUtils.show(R.string.pickcourse_toast_noCourseInTwoMonth, this);

        FlexibleAdapter<PickCourseUiItem> adapter = new FlexibleAdapter<>(items);
        adapter.setDisplayHeadersAtStartUp(true).setStickyHeaders(true);
        AdapterHelper.configure(adapter);
        courseList.setAdapter(adapter);
    }

    @Override
    public final void onLoaderReset(Loader<Cursor> loader) {
        Logger.info("");
    }

    /**
     * Returns the course name and, only when one is given, the "start" value, then closes this
     * screen.
     */
    @Override
    public final void onCourseSelected(String courseName, Long item) {
        Intent i = new Intent();
        i.putExtra("name", courseName);
        if (item != null)
            i.putExtra("start", item);
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("data", courseMap);
    }


}
