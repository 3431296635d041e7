/*
 * Shows a weekly timetable of one semester's courses, chosen with a year spinner and a term
 * spinner. A semester loader fills termsByYear and the year list. Choosing a year refills the term
 * spinner, and choosing a term restarts the course loader, whose rows go into the shared static
 * courses list and are drawn as cards in seven day columns. Tapping a card opens its course
 * detail, or a choice dialog when several courses share that slot. A local broadcast can set
 * pendingSemester to steer the next selection, and a background task captures the table as an
 * image to share once the permission step has passed.
 */
package com.dorlania.mobile3.academic.course.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.dorlania.mobile3.R;
import com.dorlania.mobile3.academic.acal.helper.SemesterResolver;
import com.dorlania.mobile3.academic.acal.info.Semester;
import com.dorlania.mobile3.academic.acal.info.Term;
import com.dorlania.mobile3.academic.acal.info.Year;
import com.dorlania.mobile3.academic.course.data.CourseLongTermLoader;
import com.dorlania.mobile3.academic.course.data.ShortTermYearLoader;
import com.dorlania.mobile3.academic.course.time.CourseTime;
import com.dorlania.mobile3.academic.webcourse.ui.SearchCourseActivity;
import com.dorlania.mobile3.account.helper.AccountHelper;
import com.dorlania.mobile3.content.ProviderContract;
import com.dorlania.mobile3.content.SyncState;
import com.dorlania.mobile3.homework.util.ChoiceDialogUtil;
import com.dorlania.mobile3.main.ui.MainFragment;
import com.dorlania.mobile3.ui.FriendlyCardView;
import com.dorlania.mobile3.ui.ItemAdapter;
import com.dorlania.mobile3.umeng.analytics.ErrorReporter;
import com.dorlania.mobile3.util.AppUtils;
import com.dorlania.mobile3.util.DensityUtil;
import com.dorlania.mobile3.util.GuideBuilder;
import com.dorlania.mobile3.util.Logger;
import com.dorlania.mobile3.util.SnackbarHelper;
import com.dorlania.mobile3.util.StringUtil;
import com.dorlania.mobile3.util.ThemeHelper;
import com.dorlania.mobile3.util.ToastUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CoursesTableFragment extends MainFragment {
    /**
     * One course row read from the cursor. time and location hold "|"-separated lists that
     * renderTimetable pairs by position, and synced is true when _sync_type is not SyncState.NONE.
     */
    static final class CourseItem {
        long id;
        boolean determined;
        String code = "";
        String name = "";
        String teacher;
        String time = "";
        String location = "";
        boolean synced;
    }
    /**
     * Drives the spinners from the semester loader. An empty result clears them; otherwise the
     * year map goes to showSemesters, which selects a year, and the term follows through the year
     * spinner's listener.
     */
    final class SemesterLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        @Override
        public Loader<ShortTermYearLoader.ShortTermData> onCreateLoader(int id, Bundle args) {
            Logger.info("");
            return new ShortTermYearLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            ShortTermYearLoader.ShortTermData shortTermData = (ShortTermYearLoader.ShortTermData) data;
            Logger.info("");
            // A null map means there are no years or terms to choose from, so the semester bar is
            // hidden and both spinners are emptied.
            if (
                shortTermData.termsByYear == null
            ) {
                hideSemesterView(CoursesTableFragment.this);

                resetSemesterSelection(CoursesTableFragment.this);
                refreshMenu();
            } else {
                showSemesters(CoursesTableFragment.this, shortTermData.termsByYear);

                showSemesterView(CoursesTableFragment.this);
            }
        }

        /**
         * A reset clears the spinners and termsByYear in the same way as an empty result.
         */
        @Override
        public void onLoaderReset(Loader loader) {
            Logger.info("");
            hideSemesterView(CoursesTableFragment.this);

            resetSemesterSelection(CoursesTableFragment.this);
        }
    }
    /**
     * Loads the courses of the semester picked in the two spinners. currentSemester is set when
     * the loader is created, so it names the semester the drawn table belongs to.
     */
    final class CourseLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            Logger.info("");
            // Empties the list so a newly chosen semester starts with no courses before its rows
            // arrive.
            if (courses.size() > 0)
                courses.clear();
            // Reads the current selections. This runs after the term spinner's listener calls
            // restartCoursesLoader, once updateTermSpinner has filled that spinner.
            currentSemester = Semester.of(
                    (Year) yearSpinner.getSelectedItem(),
                    (Term) termSpinner.getSelectedItem()
            );
            return new CourseLongTermLoader(getActivity(), currentSemester.getYear(), currentSemester.getTerm());
        }

        @Override
        public void onLoadFinished(Loader loader, Object result) {
            Cursor data = (Cursor) result;
            Logger.info("");
            // A reload of the same loader (data changed while shown) comes without onCreateLoader,
            // so the list is emptied here too.
            courses.clear();
            // Rewinds to before the first row, because a reused cursor may already sit past its
            // end, and moveToNext then starts at row 0.
            data.moveToPosition(-1);
            while (data.moveToNext()) {
                // readCourse appends only rows whose determined column is 1.
                readCourse(data);
            }

            // Redraws every column from the refreshed list.
            renderTimetable(CoursesTableFragment.this);

            refreshMenu();
        }

        /**
         * The course list is left as it is; only the menu is refreshed.
         */
        @Override
        public void onLoaderReset(Loader loader) {
            Logger.info("");

            refreshMenu();
        }
    }

    /**
     * Holds the fragment weakly so a running task does not keep it alive. Every step returns early
     * once the fragment is gone or getContext() is null.
     */
    static final class ShareScreenshotTask extends AsyncTask<Void, Void, Uri> {
        /**
         * Set in onPreExecute on the main thread and read in doInBackground. It stays null when
         * the task is cancelled there.
         */
        private String watermark;
        private WeakReference<CoursesTableFragment> fragmentRef;

        ShareScreenshotTask(CoursesTableFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Captures courseTable with the watermark and saves the bitmap. Null comes back when the
         * fragment is gone or an IOException is thrown, and onPostExecute turns null into the
         * failure toast.
         */
        private Uri createScreenshotUri() {
            CoursesTableFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getContext() == null) {
                return null;
            }
            try {
                // Only weak references are handed to the capture, so the capture itself keeps
                // neither the view nor the activity alive.
                return DensityUtil.saveBitmap(DensityUtil.captureView(
                        new WeakReference<>(fragment.courseTable),
                        new WeakReference<>(fragment.getActivity()),
                        watermark
                ));
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        protected Uri doInBackground(Void... voids) {
            return createScreenshotUri();
        }

        @Override
        protected void onPostExecute(Uri uri) {
            super.onPostExecute(uri);
            CoursesTableFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getContext() == null) {
                return;
            }
            if (uri != null) {
                // The semester in the tip comes from currentSemester, which onPreExecute set from
                // the spinners just before the capture.
                ToastUtils.showToast(String.format(fragment.getResources().getString(R.string.courses_table_tips),
                        fragment.currentSemester.getYear(), fragment.currentSemester.getTerm().getName(fragment.context))
                        , Toast.LENGTH_SHORT, fragment.getActivity());
                Log.d("share", "uri:" + uri);
                fragment.startActivity(Intent.createChooser(new Intent()
                        .setAction(Intent.ACTION_SEND)
                        .putExtra(Intent.EXTRA_STREAM, uri)
                        .setType("image/*"), fragment.getString(R.string.courses_action_share)));
            } else {
                ToastUtils.showToastResDuration(R.string.courses_table_screenshot_failed, Toast.LENGTH_SHORT,
                        fragment.context);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CoursesTableFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getContext() == null) {
                return;
            }
            // The raw items are kept so a missing year or term can be detected below.
            Object yearItem = fragment.yearSpinner.getSelectedItem();
            Object termItem = fragment.termSpinner.getSelectedItem();
            // currentSemester is overwritten from the spinners before the null check.
            fragment.currentSemester = Semester.of(
                    (Year) fragment.yearSpinner.getSelectedItem(),
                    (Term) fragment.termSpinner.getSelectedItem()
            );
            // Calling cancel(true) here, before doInBackground has started, makes AsyncTask call
            // onCancelled instead of onPostExecute. So no capture, chooser or failure toast
            // follows, and only the snackbar explains why.
            if (termItem == null || yearItem == null) {
                cancel(true);
                SnackbarHelper.showSnackbarRes(fragment.coordinatorLayout, R.string.courses_table_lack_of_time_info);
            } else {
                // The watermark is built from the same year and localized term name as the later
                // tip.
                watermark = String.format(fragment.getResources().getString(R.string.courses_table_watermark),
                        fragment.currentSemester.getYear(), fragment.currentSemester.getTerm().getName(fragment.context));
                SnackbarHelper.showSnackbarRes(fragment.coordinatorLayout,
                        R.string.courses_table_start_share_tips);
            }
        }
    }

    /**
     * Handles the "added" broadcast. Its semester extra becomes pendingSemester, which
     * showSemesters and updateTermSpinner then use as the next selection.
     */
    final class SemesterChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            pendingSemester = intent.getParcelableExtra("semester");
            // The spinner lists short terms: an added course of a long term shows its first one.
            if (pendingSemester != null && pendingSemester.getTerm().isLongTerm())
                pendingSemester = Semester.of(pendingSemester.getYear(), pendingSemester.getTerm().toFirstShortTerm());
            // If the year map has not loaded yet, pendingSemester waits for the next semester load
            // to pick it up.
            if (termsByYear != null)
                showSemesters(CoursesTableFragment.this, termsByYear);
        }
    }

    private static String[] permissions = new String[] {
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Set in onAttach. openCourseDetail and showConflictingCourses return early while it is null.
     */
    Context context;
    /**
     * Static, so it is shared by every instance of the fragment. The course loader callbacks clear
     * and refill it, and renderTimetable and showConflictingCourses read it.
     */
    static ArrayList<CourseItem> courses = new ArrayList<>();
    /**
     * Column indices keyed by column name, kept for the life of the process. Every cursor passed
     * to readCourse is therefore taken to have the column layout of the first one seen.
     */
    private static Map<String,Integer> columnIndexCache = new HashMap<>();
    @BindView(R.id.course_time_table_search_fab)
    FloatingActionButton searchCoursesFab;
    @BindView(R.id.semesters_years_spinner)
    Spinner yearSpinner;
    @BindView(R.id.semesters_terms_spinner)
    Spinner termSpinner;
    private ItemAdapter<Year> yearAdapter;
    private ItemAdapter<Term> termAdapter;
    private CoursesTableFragment.SemesterLoaderCallbacks semesterLoaderCallbacks = new CoursesTableFragment.SemesterLoaderCallbacks();
    private CoursesTableFragment.CourseLoaderCallbacks courseLoaderCallbacks = new CoursesTableFragment.CourseLoaderCallbacks();
    @BindView(R.id.course_coordinator_layout)
    CoordinatorLayout coordinatorLayout;
    @BindView(R.id.course_time_table)
    NestedScrollView courseTable;
    @BindView(R.id.semesters_navigation_view)
    View semesterView;
    @BindView(R.id.courses_empty)
    View coursesEmptyView;
    /**
     * Height of one period in pixels; see its computation in onViewCreated.
     */
    private int rowHeight;
    /**
     * Width in pixels of one day column, taken from the Monday header after each layout. It is
     * zero until the first layout.
     */
    private int columnWidth;
    /**
     * Whether card text is shown. The menu toggles it, and each new card gets it through
     * setTipsVisible.
     */
    private boolean tipsVisible = true;
    /**
     * Text views of the cards now drawn. renderTimetable rebuilds it so that setTipsVisible
     * reaches exactly the current cards.
     */
    private ArrayList<TextView> cellTextViews = new ArrayList<>();
    /**
     * Seven columns filled in onViewCreated. Index 0 holds dayOfWeek value 1, the Monday column.
     */
    private ArrayList<RelativeLayout> dayColumns;
    private CoursesTableFragment.SemesterChangeReceiver semesterReceiver;

    /**
     * A one-shot target selection, set by the resolver or the broadcast. It takes priority over
     * currentSemester and is cleared once updateTermSpinner has used its term.
     */
    private Semester pendingSemester;
    private Semester currentSemester;
    /**
     * Makes the resolver run only on the first semester load of this instance; later loads keep
     * the user's choice.
     */
    private boolean needsSemesterResolve = true;
    /**
     * Null until the semester loader delivers, and null again after a reset.
     */
    private Map<Year, List<Term>> termsByYear;
    /**
     * Built from the map's key set, so the spinner shows years in the map's iteration order.
     */
    private List<Year> years;
    private ShowcaseView timetableTip;
    private ShowcaseView searchTip;
    /**
     * Each guide is built at most once per fragment instance.
     */
    private boolean searchTipShown = false, timetableTipShown = false;

    /**
     * Returns the cached index on a hit. On a miss it asks the cursor and caches whatever comes
     * back, including -1 for a column that does not exist.
     */
    private static int getColumnIndex(Cursor data, String columnName) {
        Integer columnIndex = columnIndexCache.get(columnName);
        if (columnIndex != null) {
            return columnIndex;
        }
        columnIndex = data.getColumnIndex(columnName);
        columnIndexCache.put(columnName, columnIndex);
        return columnIndex;
    }

    /**
     * Position of term in the selected year's term list. Returns 0 when there is no year, term or
     * list, and -1 when the term is absent, which updateTermSpinner maps to 0.
     */
    private int indexOfTerm(Term term) {
        Year selectedYear = (Year) yearSpinner.getSelectedItem();
        if (selectedYear == null || term == null) return 0;
        List<Term> terms = termsByYear.get(selectedYear);
        if (terms == null) return 0;
        return terms.indexOf(term);
    }

    /**
     * Returns -1 when the year is absent from the list; showSemesters maps that to 0.
     */
    private int indexOfYear(Year year) {
        if (year == null || years == null) return 0;
        return years.indexOf(year);
    }

    /**
     * Opens CourseDetailActivity with the course id appended to the provider's detail URI.
     */
    private void openCourseDetail(long id) {
        if (context == null) return;
        Intent intent = new Intent(context, CourseDetailActivity.class)
                .setData(ContentUris.withAppendedId(ProviderContract.Uris.detailUri(context), id));
        context.startActivity(intent);
    }

    /**
     * Fills a CourseItem from the cursor's current row. When the time column is null, time and
     * location stay empty, so location is read only alongside a time.
     */
    private static void readCourse(Cursor data) {
        CourseItem courseItem = new CourseItem();
        courseItem.id = data.getLong(getColumnIndex(data, "_id"));
        courseItem.determined = data.getInt(getColumnIndex(data, "determined")) == 1;
        courseItem.code = data.getString(getColumnIndex(data, "code"));
        courseItem.name = data.getString(getColumnIndex(data, "name"));
        courseItem.teacher =  data.getString(getColumnIndex(data, "teacher"));
        courseItem.time = "";
        courseItem.location = "";
        // Any sync type other than NONE counts as synced. A synced course is drawn in the
        // secondary colour with the hint icon, and only synced cards can be the target of the
        // table tip.
        courseItem.synced = data.getInt(getColumnIndex(data, "_sync_type"))
                != SyncState.NONE.ordinal();
        int timeColumn = getColumnIndex(data, "time");
        if (!data.isNull(timeColumn)) {
            courseItem.time = data.getString(timeColumn);
            courseItem.location = data.getString(getColumnIndex(data, "location"));
        }
        if (courseItem.determined) {
            courses.add(courseItem);
        }
    }

    /**
     * Refills the term spinner for the selected year. It chooses pendingSemester's term and
     * consumes it; otherwise currentSemester's term; otherwise the first. It returns early when no
     * year is selected or the year has no list. The chosen selection then reaches
     * restartCoursesLoader through the term spinner's listener.
     */
    private static void updateTermSpinner(CoursesTableFragment fragment) {
        Year year = (Year) fragment.yearSpinner.getSelectedItem();
        if (year == null) return;
        List<Term> terms = fragment.termsByYear.get(year);
        if (terms == null) {
            return;
        }
        fragment.termAdapter.setItems(terms);
        int termPos;
        if (fragment.pendingSemester != null) {
            termPos = fragment.indexOfTerm(fragment.pendingSemester.getTerm());
            fragment.pendingSemester = null;
        } else if (fragment.currentSemester != null) {
            termPos = fragment.indexOfTerm(fragment.currentSemester.getTerm());
        } else {
            termPos = 0;
        }
        // A remembered term that the new list lacks falls back to the first entry, for example
        // after switching to a year with fewer terms.
        if (termPos == -1) {
            termPos = 0;
        }
        AppUtils.setSpinnerSelection(fragment.termSpinner, termPos);
    }

    /**
     * Collects each loaded course with a time entry on the same weekday, with an equal week
     * frequency and an overlapping period range. One match opens directly, none opens the tapped
     * course, and several bring up a choice dialog by name. The tapped course normally matches
     * itself, so two overlapping Monday courses give a two-name dialog.
     */
    private static void showConflictingCourses(final CoursesTableFragment fragment, final CourseItem course, CourseTime courseTime) {
        if (fragment.context == null) return;
        final List<CourseItem> conflicts = new ArrayList<>();
        for (CourseItem current : courses) {
            for (String timeStr : StringUtil.split(current.time, "\\|")) {
                CourseTime courseTime1;
                try {
                    courseTime1 = CourseTime.parse(timeStr);
                } catch (IllegalArgumentException e) {
                    Logger.error("Unable to parse course time: " + timeStr);
                    e.printStackTrace();
                    ErrorReporter.reportError(e, fragment.getActivity());
                    continue;
                }
                if (courseTime1.dayOfWeek.getValue() == courseTime.dayOfWeek.getValue()
                        && courseTime1.getPeriodRange().intersects(courseTime.getPeriodRange())
                        && courseTime1.week == courseTime.week) {
                    conflicts.add(current);
                    // One matching entry is enough, and breaking here keeps a course from being
                    // added twice.
                    break;
                }
            }

        }
        if (conflicts.size() == 1) {
            fragment.openCourseDetail(conflicts.get(0).id);
            return;
        }
        if (conflicts.size() == 0) {
            fragment.openCourseDetail(course.id);
            return;
        }
        String[] names = new String[conflicts.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = conflicts.get(i).name;
        ChoiceDialogUtil.showChoiceDialog(fragment.context, names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The index chosen in the dialog follows the order of names, which is the order of
                // conflicts.
                fragment.openCourseDetail(conflicts.get(which).id);
            }
        });
    }

    private static void restartCoursesLoader(CoursesTableFragment fragment) {
        // restartLoader throws away the previous course loader, so onCreateLoader runs again and
        // reads the current spinner selection.
        fragment.getLoaderManager().restartLoader(R.id.courses_loader, null, fragment.courseLoaderCallbacks);
    }

    private static void showSemesterView(CoursesTableFragment fragment) {
        fragment.semesterView.setVisibility(View.VISIBLE);
    }

    private static void hideSemesterView(CoursesTableFragment fragment) {
        fragment.semesterView.setVisibility(View.GONE);
    }

    /**
     * Also drops termsByYear, so a broadcast received before the next semester load does not
     * refill the spinners.
     */
    private static void resetSemesterSelection(CoursesTableFragment fragment) {
        fragment.termSpinner.setSelection(Spinner.INVALID_POSITION);
        fragment.termAdapter.clear();
        fragment.yearSpinner.setSelection(Spinner.INVALID_POSITION);
        fragment.yearAdapter.clear();
        fragment.termsByYear = null;
    }

    /**
     * Uses INVISIBLE so cards keep their size, then invalidates the menu so that
     * onPrepareOptionsMenu swaps the toggle icon.
     */
    private void setTipsVisible(boolean visible) {
        for (TextView textView : cellTextViews) {
            textView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
        FragmentActivity activity = getActivity();
        if (activity != null)
            activity.invalidateOptionsMenu();
    }

    /**
     * Clears all columns and draws one card for each time entry of each course that parses. An
     * entry whose term is a short term other than the selected one is skipped; long-term or
     * term-less entries are always drawn. Odd-week cards take the left half of the column and
     * even-week cards the right half. A tip is posted once all cards are added.
     */
    private static void renderTimetable(final CoursesTableFragment fragment) {
        fragment.cellTextViews.clear();
        for (int i = 0; i < fragment.dayColumns.size(); i++) {
            fragment.dayColumns.get(i).removeAllViews();
        }
        for (final CourseItem course : courses) {
            String[] timeStrArr = StringUtil.split(course.time, "\\|");
            String[] locStrArr = StringUtil.split(course.location, "\\|");
            if (timeStrArr.length <= 0) continue;
            for (int i = 0; i < timeStrArr.length; i++) {
                CourseTime time;
                try {
                    time = CourseTime.parse(timeStrArr[i]);
                } catch (IllegalArgumentException e) {
                    Logger.error("Unable to parse course time: " + timeStrArr[i]);
                    e.printStackTrace();
                    ErrorReporter.reportError(e, fragment.getActivity());
                    continue;
                }
                final CourseTime courseTime = time;
                Term term = time.term;
                // This filter compares against the term spinner's current item, not against
                // currentSemester.
                if (term != null && !term.isLongTerm() && !term.equals(fragment.termSpinner.getSelectedItem()))
                    continue;
                int[] periods = time.classIndexes;
                // Only the first and last periods are used, so a card covers the whole span
                // between them.
                Integer periodStart = periods[0];
                Integer periodEnd = periods[periods.length - 1];
                String location;
                // Locations pair with times by index, and the last one repeats when there are
                // fewer. For times "A|B|C" with locations "X|Y", C gets Y. With no locations, a
                // placeholder string is shown.
                if (locStrArr.length > 0) {
                    if (i < locStrArr.length) {
                        location = locStrArr[i];
                    } else {
                        location = locStrArr[locStrArr.length - 1];
                    }
                } else {
                    location = fragment.getString(R.string.course_detail_location_empty);
                }
                Integer weekday = time.dayOfWeek.getValue();
                int leftMargin = 0, tempColumnWidth = fragment.columnWidth;
                // With columnWidth 300, an odd-week card is 150 wide at left margin 0, and an
                // even-week card is 150 wide at left margin 150.
                if (time.week == CourseTime.Frequency.ODD) {
                    fragment.getString(R.string.course_table_week_odd);
                    tempColumnWidth = fragment.columnWidth / 2;
                } else if (time.week == CourseTime.Frequency.EVEN) {
                    fragment.getString(R.string.course_table_week_even);
                    tempColumnWidth = fragment.columnWidth / 2;
                    leftMargin = fragment.columnWidth / 2;
                }
                // A dayOfWeek value from 1 to 7 selects column 0 to 6.
                final RelativeLayout linearLayout = fragment.dayColumns.get(weekday - 1);
                // create FrameLayout item and add it into column
                FrameLayout item = (FrameLayout) LayoutInflater
                        .from(fragment.dayColumns.get(weekday - 1).getContext())
                        .inflate(R.layout.timetable_item, linearLayout, false);
                ImageView timetableItemHint = (ImageView) item.findViewById(R.id.timetable_item_hint);
                TextView itemText = (TextView) item.findViewById(R.id.timetable_item_text);
                itemText.setText(course.name + "\n" + location);
                // The height is rowHeight times the number of periods. With rowHeight 100 and
                // periods 3 to 4, the card is 200 high, and the top margin below is 100 × (3 − 1)
                // = 200.
                int lengthHeight = fragment.rowHeight * (periodEnd - periodStart + 1);
                FrameLayout.LayoutParams itemTextLayoutParams = (FrameLayout.LayoutParams) itemText.getLayoutParams();
                itemTextLayoutParams.height = lengthHeight;
                itemText.setLayoutParams(itemTextLayoutParams);
                RelativeLayout.LayoutParams itemLayoutParams = (RelativeLayout.LayoutParams) item.getLayoutParams();
                fragment.cellTextViews.add(itemText);
                // set position and size of item
                itemLayoutParams.setMargins(leftMargin, fragment.rowHeight * (periodStart - 1),
                        0, 0);
                itemLayoutParams.height = lengthHeight;
                itemLayoutParams.width = tempColumnWidth;
                // theme
                ((FriendlyCardView) item).setCardBackgroundColor(ThemeHelper.getThemeColor(
                        fragment.getContext(), course.synced ? R.attr.textViewColorSecondary : R.attr.textViewColor,
                        Color.BLUE
                ));
                // The hint icon marks synced courses; INVISIBLE keeps the card's layout the same
                // either way.
                if (course.synced) {
                    timetableItemHint.setVisibility(View.VISIBLE);
                } else {
                    timetableItemHint.setVisibility(View.INVISIBLE);
                }
                item.setLayoutParams(itemLayoutParams);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The parsed time of this entry is captured, so the overlap check uses the
                        // slot that was tapped.
                        showConflictingCourses(fragment, course, courseTime);
                    }
                });
                // The tag lets showTableTip find the CourseItem behind a card.
                item.setTag(course);
                linearLayout.addView(item);

                // Called for each card so the newly added text view follows tipsVisible; each call
                // also invalidates the menu.
                fragment.setTipsVisible(fragment.tipsVisible);
            }
        }
        // Posted so the tip runs after layout, when card positions in the window are known.
        fragment.coordinatorLayout.post(new Runnable() {
            @Override
            public void run() {
                fragment.showTableTip();
            }
        });
    }

    /**
     * Stores the year map, resolves the current semester into pendingSemester on first use, and
     * refills the year spinner. It then selects pendingSemester's year, otherwise
     * currentSemester's, otherwise the first; a year that is absent (-1) also maps to 0. The term
     * spinner is refilled from the year spinner's listener.
     */
    private static void showSemesters(CoursesTableFragment fragment, Map<Year, List<Term>> semesters) {
        int selectedPos = 0;
        fragment.termsByYear = semesters;
        fragment.years = new ArrayList<>(semesters.keySet());

        if (fragment.needsSemesterResolve) {
            // The spinners hold short terms, so the current short term is resolved.
            fragment.pendingSemester = SemesterResolver.resolveCurrentSemester(fragment.years, semesters);
            fragment.needsSemesterResolve = false;
        }

        fragment.yearAdapter.setItems(fragment.years);

        if (fragment.pendingSemester != null) {
            Logger.info("Showing semester: " + fragment.pendingSemester);
            selectedPos = fragment.indexOfYear(fragment.pendingSemester.getYear());
        } else if (fragment.currentSemester != null) {
            Logger.info("Showing previously shown semester: " + fragment.currentSemester);
            selectedPos = fragment.indexOfYear(fragment.currentSemester.getYear());
        }
        selectedPos = selectedPos == -1 ? 0 : selectedPos;
        AppUtils.setSpinnerSelection(fragment.yearSpinner, selectedPos);
    }

    private void dismissShowcases() {
        if (searchTip != null && searchTip.isShowing())
            searchTip.hide();
        if (timetableTip != null && timetableTip.isShowing())
            timetableTip.hide();
    }

    /**
     * Builds a single guide step for the table and targets the first synced card found, scanning
     * column by column. The target is the card's horizontal centre, 20dp below its top. With no
     * synced card drawn, nothing is shown or marked as shown, so a later render or onResume tries
     * again.
     */
    void showTableTip() {
        if (timetableTipShown) return;
        if (getActivity() == null) return;
        GuideBuilder guideBuilder = new GuideBuilder(getActivity())
                .addStep(
                        GuideBuilder.ButtonPosition.POSITION_10,
                        R.string.courses_search_showcase_2_title,
                        R.string.courses_search_showcase_2_message_table
                );
        boolean noTimetableItemTipShown = false;
        outerLoop:
        for (RelativeLayout column : dayColumns) {
            if (noTimetableItemTipShown) {
                break;
            }
            for (int i = 0; i < column.getChildCount(); i++) {
                // Columns may hold other children, and only cards carry a CourseItem tag.
                if (!(column.getChildAt(i) instanceof FriendlyCardView))
                    continue;
                FrameLayout frameLayout = (FrameLayout) column.getChildAt(i);
                CoursesTableFragment.CourseItem item = (CoursesTableFragment.CourseItem) frameLayout.getTag();
                if (!item.synced) continue;
                int[] location = new int[2];
                // The window coordinates are valid only after layout, which is why renderTimetable
                // posts this call.
                frameLayout.getLocationInWindow(location);
                guideBuilder.addTarget(
                        location[0] + frameLayout.getWidth() / 2,
                        location[1] + DensityUtil.dpToPx(getActivity(), 20)
                );
                noTimetableItemTipShown = true;
                break outerLoop;
            }
        }
        if (noTimetableItemTipShown) {
            // Any guide still showing is hidden first, so two guides never overlap.
            dismissShowcases();
            timetableTip = guideBuilder
                    .build()
                    .guideView;
            timetableTipShown = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.courses_table_fragment, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Kept in a field so callbacks can reach a context without calling getContext() again.
        this.context = getContext();
    }

    @Override
    public View getRootView() {
        return coordinatorLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // setup menu
        setHasOptionsMenu(true);
        // setup toolbar
        setActionBarOptions(22);
        setToolbarTitleRes(R.string.courses_table_title);

        // Semester data drives everything else: its result fills the spinners, which in turn start
        // the course loader.
        getLoaderManager().restartLoader(R.id.courses_semesters_loader, null, semesterLoaderCallbacks);

        // init broadcast receiver
        if (semesterReceiver != null)
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(semesterReceiver);
        semesterReceiver = new CoursesTableFragment.SemesterChangeReceiver();
        // Must stay paired with the unregister in onDetach().
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(semesterReceiver,
                        new IntentFilter("com.dorlania.mobile3.action.added"));
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // unregister receiver
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(semesterReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Requested here as well as in onActivityCreated(), so the year list is read again on each call. The table
        // tip is also retried.
        getLoaderManager().restartLoader(R.id.courses_semesters_loader, null, semesterLoaderCallbacks);

        // A render finished while the fragment was paused may have left the tip unshown, so it is
        // retried here.
        showTableTip();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        ButterKnife.bind(this, v);

        dayColumns = new ArrayList<>();
        dayColumns.add((RelativeLayout) v.findViewById(R.id.linearLayout1));
        dayColumns.add((RelativeLayout) v.findViewById(R.id.linearLayout2));
        dayColumns.add((RelativeLayout) v.findViewById(R.id.linearLayout3));
        dayColumns.add((RelativeLayout) v.findViewById(R.id.linearLayout4));
        dayColumns.add((RelativeLayout) v.findViewById(R.id.linearLayout5));
        dayColumns.add((RelativeLayout) v.findViewById(R.id.linearLayout6));
        dayColumns.add((RelativeLayout) v.findViewById(R.id.linearLayout7));

        TextView textView_getHeight1 = (TextView) v.findViewById(R.id.textView_getHeight1);
        TextView textView_getHeight2 = (TextView) v.findViewById(R.id.textView_getHeight2);
        TextView textView_monday = (TextView) v.findViewById(R.id.textView_Monday);

        // One period's height is the sum of the two measuring views' layout heights; for example,
        // 40px plus 60px gives rowHeight 100.
        rowHeight = textView_getHeight1.getLayoutParams().height + textView_getHeight2.getLayoutParams().height;

        // The width is read after each layout, because it is not known until the header has been
        // measured.
        textView_monday.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                columnWidth = v.getWidth();
            }
        });

        // initialize toolbar spinners
        yearAdapter = new ItemAdapter<>(getActivity());
        yearAdapter.dropDownResource = R.layout.actionbar_spinner_dropdown_item;
        yearSpinner.setAdapter(yearAdapter);
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateTermSpinner(CoursesTableFragment.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        // Shows each Term by its localized name from getName(context).
        termAdapter = new ItemAdapter<>(R.layout.actionbar_spinner_item, new ItemAdapter.ViewBinder() {
            @Override
            public boolean bind(View view, Object item) {
                Term term = (Term) item;
                ((TextView) view).setText(term.getName(context));
                return true;
            }
        }, getActivity());
        termAdapter.dropDownResource = R.layout.actionbar_spinner_dropdown_item;
        termSpinner.setAdapter(termAdapter);
        termSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                restartCoursesLoader(CoursesTableFragment.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        // When isActiveAccountShort holds, the search button is hidden. For a test account, the
        // button shows a guest message instead of opening search.
        if (AccountHelper.isActiveAccountShort(getContext())) {
            searchCoursesFab.hide();
        } else {
            searchCoursesFab.show();
            if (AccountHelper.isTestAccount(AccountHelper.getActiveAccount(getContext()))) {
                searchCoursesFab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtils.showToastRes(R.string.courses_search_guest_message, getContext());
                        dismissShowcases();
                    }
                });
            } else {
                searchCoursesFab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(SearchCourseActivity.createIntent(getContext()));
                        dismissShowcases();
                    }
                });
            }
        }

        // Built only while the button is visible, and at most once per instance.
        if (!searchTipShown && searchCoursesFab.getVisibility() == View.VISIBLE) {
            searchTip = new GuideBuilder(getActivity())
                    .addViewStep(
                            GuideBuilder.ButtonPosition.POSITION_9,
                            searchCoursesFab,
                            R.string.courses_search_showcase_title,
                            R.string.courses_search_showcase_message
                    )
                    .build()
                    .positionButton()
                    .guideView;
            searchTipShown = true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_course_table_view_screenshot:
                // Screenshots first go through the storage permission request. The result is
                // passed on from onRequestPermissionsResult.
                CoursesTablePermissions.requestPermissions(this);
                return true;
            case R.id.action_course_table_view_hidetips:
                // XOR with true flips the flag.
                tipsVisible ^= true;
                setTipsVisible(tipsVisible);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CoursesTablePermissions.onPermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Picks the visible or invisible icon from the theme to match tipsVisible. On Lollipop and
        // later, the drawable is resolved against the context's theme.
        MenuItem toggleTipMenuItem = menu.findItem(R.id.action_course_table_view_hidetips);
        Resources.Theme theme = context.getTheme();
        int resId = tipsVisible ? ThemeHelper.getThemeAttrResId(context, R.attr.visibleIcon) :
                ThemeHelper.getThemeAttrResId(context, R.attr.invisibleIcon);
        toggleTipMenuItem.setIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                getResources().getDrawable(resId, theme):
                getResources().getDrawable(resId));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.course_table_view, menu);
    }

    void shareScreenshot() {
        // A new task is made on each call, because an AsyncTask instance can be executed only
        // once.
        new CoursesTableFragment.ShareScreenshotTask(this).execute();
    }

    void showPermissionDenied() {
        ToastUtils.showToast(getString(R.string.courses_table_permission_denied),
                Toast.LENGTH_LONG, context);
    }
}
