/*
 * Lists courses for one year and term, chosen through two spinners, with pull-to-refresh and two
 * guide overlays shown at most once. Creating the activity and each resume restart the semesters
 * loader. Its result fills the year spinner, the year listener fills the term spinner and picks a
 * term, and the term listener restarts the courses loader, whose cursor feeds the CourseAdapter.
 * shownSemester is a one-shot target, set on first load by SemesterResolver or by a course-added
 * broadcast, and cleared once the year listener has used it. previousSemester remembers the last
 * semester requested, so a reload lands on it again.
 */
package com.dorlania.mobile3.academic.course.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.dorlania.mobile3.R;
import com.dorlania.mobile3.account.helper.AccountHelper;
import com.dorlania.mobile3.academic.acal.helper.SemesterResolver;
import com.dorlania.mobile3.academic.acal.info.Semester;
import com.dorlania.mobile3.academic.acal.info.Term;
import com.dorlania.mobile3.academic.acal.info.Year;
import com.dorlania.mobile3.academic.course.data.CourseTermLoader;
import com.dorlania.mobile3.academic.course.data.YearTermLoader;
import com.dorlania.mobile3.academic.webcourse.ui.SearchCourseActivity;
import com.dorlania.mobile3.main.ui.RefreshableMainFragment;
import com.dorlania.mobile3.ui.ItemAdapter;
import com.dorlania.mobile3.util.AdapterHelper;
import com.dorlania.mobile3.util.AppUtils;
import com.dorlania.mobile3.util.GuideBuilder;
import com.dorlania.mobile3.util.LoadingHolder;
import com.dorlania.mobile3.util.Logger;
import com.dorlania.mobile3.util.ToastUtils;

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CoursesFragment extends RefreshableMainFragment {
    private final SemestersLoaderCallbacks semestersLoaderCallbacks
            = new SemestersLoaderCallbacks();
    private final CoursesLoaderCallbacks coursesLoaderCallbacks
            = new CoursesLoaderCallbacks();
    @BindView(R.id.course_coordinator_layout)
    CoordinatorLayout coordinatorLayout;
    @BindView(R.id.courses)
    RecyclerView coursesList;
    @BindView(R.id.semesters_navigation_view)
    View semesterView;
    @BindView(R.id.semesters_years_spinner)
    Spinner yearSpinner;
    @BindView(R.id.semesters_terms_spinner)
    Spinner termSpinner;
    @BindView(R.id.loading_empty_item_layout)
    FrameLayout mEmptyLayout;
    @BindView(R.id.course_search_fab)
    FloatingActionButton searchCoursesFab;
    private ItemAdapter<Year> yearAdapter;

    private List<Year> years;
    private Map<Year, List<Term>> termsByYear;
    private ItemAdapter<Term> termSpinnerAdapter;
    /**
     * Semester of the last courses load, set in the courses loader's onCreateLoader. It restores
     * the selection when the spinners are rebuilt and no one-shot target is set.
     */
    private Semester previousSemester;
    /**
     * One-shot selection target that takes precedence over previousSemester; the year listener
     * clears it after choosing a term from it.
     */
    private Semester shownSemester;
    private SmoothScrollLinearLayoutManager layoutManager;
    /**
     * True until the first semesters result with data; only that first pass consults
     * SemesterResolver.
     */
    private boolean firstLoad = true;
    private Context context;
    private BroadcastReceiver courseAddedReceiver;
    private LoadingHolder emptyState;

    /**
     * Looks up the term within the terms of the year currently selected in the year spinner.
     * Returns 0 when the term, the selected year or its term list is missing. Returns -1 when the
     * list lacks the term, which callers turn into 0.
     */
    private int indexOfTerm(Term term) {
        Year year = (Year) yearSpinner.getSelectedItem();
        if (term == null || year == null) {
            return 0;
        }
        final List<Term> terms = termsByYear.get(year);
        return terms == null ? 0 : terms.indexOf(term);
    }

    /**
     * Returns 0 when the year or the year list is null; otherwise returns the position from
     * indexOf, which is -1 for an absent year.
     */
    private int indexOfYear(Year year) {
        return year == null || years == null
                ? 0
                : years.indexOf(year);
    }


    @Override
    public final View getRootView() {
        return coordinatorLayout;
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.courses_fragment, container, false);
        return rootView;
    }

    /**
     * The receiver is registered here and unregistered in onDetach, so course-added broadcasts are
     * handled between attach and detach.
     */
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        courseAddedReceiver = new CourseAddedReceiver();
        LocalBroadcastManager.getInstance(
                activity)
                .registerReceiver(courseAddedReceiver
                        , new IntentFilter("com.dorlania.mobile3.action.added"));
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Stores the context for the term spinner's view binder, which reads it when naming each
        // term.
        this.context = getContext();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        final FragmentActivity activity = getActivity();

        coursesList.setHasFixedSize(true);

        layoutManager = new SmoothScrollLinearLayoutManager(activity);
        coursesList.setLayoutManager(layoutManager);
        coursesList.addItemDecoration(
                new eu.davidea.flexibleadapter.common.FlexibleItemDecoration(
                        activity)
                        .withDefaultDivider());
        // A fresh adapter is built for each new view, so the term header map starts empty each
        // time.
        adapter = new CourseAdapter(getContext());
        adapter.setDisplayHeadersAtStartUp(true).setStickyHeaders(true);
        AdapterHelper.configure(adapter);
        coursesList.setAdapter(adapter);


        yearAdapter = new ItemAdapter<>(getActivity());
        yearAdapter.dropDownResource = R.layout.actionbar_spinner_dropdown_item;
        yearSpinner.setAdapter(yearAdapter);
        // Fires when the year selection changes, including the programmatic selection made after
        // semesters load. It swaps in the chosen year's terms, then selects the one-shot target
        // term, else the previously loaded term, else the first. A term missing from the list (-1)
        // becomes 0. For example, with terms [A, B] and previousSemester on B, index 1 is
        // selected.
        yearSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long
                            id) {
                        final Year year = (Year) yearSpinner.getSelectedItem();

                        if (year == null) {
                            return;
                        }

                        final List<Term> terms = termsByYear.get(year);
                        if (terms == null) {
                            return;
                        }

                        termSpinnerAdapter.setItems(terms);
                        int index;
                        if (shownSemester != null) {
                            index = indexOfTerm(shownSemester.getTerm());
                            // Clearing here makes the target apply to one selection only, so later
                            // year changes fall back to previousSemester.
                            shownSemester = null;
                        } else if (previousSemester != null){
                            index = indexOfTerm(previousSemester.getTerm());
                        } else {
                            index = 0;
                        }
                        index = index == -1 ? 0 : index;

                        AppUtils.setSpinnerSelection(termSpinner, index);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
        //noinspection ResourceType
        termSpinnerAdapter = new ItemAdapter<>(R.layout.actionbar_spinner_item, new ItemAdapter.ViewBinder() {
            @Override
            public boolean bind(View view, Object data) {
                Term term = (Term) data;
                ((TextView) view).setText(term.getName(context));
                return true;
            }
        },getActivity());
        termSpinnerAdapter.dropDownResource = R.layout.actionbar_spinner_dropdown_item;
        termSpinner.setAdapter(termSpinnerAdapter);
        // Any term selection, including the programmatic one from the year listener, restarts the
        // courses loader, which reads both spinners' current selections. Restarting drops the
        // loader of the former semester.
        termSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long
                            id) {
                        getLoaderManager()
                                .restartLoader(R.id.courses_loader, null
                                        , coursesLoaderCallbacks);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

        emptyState = new LoadingHolder(mEmptyLayout
                , getString(R.string.course_empty_text));

        // The search button is hidden for accounts flagged short. Test accounts get a toast
        // instead of search, and other accounts open SearchCourseActivity. Both click paths hide
        // any guide that is showing.
        if (AccountHelper.isActiveAccountShort(getContext())) {
            searchCoursesFab.setVisibility(View.GONE);
        } else {
            searchCoursesFab.setVisibility(View.VISIBLE);
            if (AccountHelper.isTestAccount(
                    AccountHelper.getActiveAccount(getContext()))) {
                searchCoursesFab.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ToastUtils.show(R.string.courses_search_guest_message,
                                        getContext());
                                dismissShowcases();
                            }
                        });
            } else {
                searchCoursesFab.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(
                                        SearchCourseActivity.createIntent(
                                                getContext()));
                                dismissShowcases();
                            }
                        });
            }

        }

        // Pull-to-refresh stays enabled only while the first visible position is 0 or below; an
        // empty list reports -1 and so keeps it enabled.
        coursesList.addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        int position = layoutManager.findFirstVisibleItemPosition();
                        setRefreshEnabled(position <= 0);
                    }
                });

        // The search guide is built at most once per fragment instance. introShown is set after
        // the first view creation whether or not the guide was built, so a hidden button on that
        // first view means no search guide later either.
        if (!introShown &&
                searchCoursesFab.getVisibility() == View.VISIBLE) {
            searchFabShowcase
                    = new GuideBuilder(getActivity())
                    .addViewStep(
                            GuideBuilder.ButtonPosition.POSITION_9
                            , searchCoursesFab
                            , R.string.courses_search_showcase_title
                            , R.string.courses_search_showcase_message)
                    .build()
                    .positionButton()
                    .guideView;
        }
        introShown = true;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setActionBarOptions(22);
        setToolbarTitleRes(R.string.courses_title);
        // Starts the semester chain; onResume restarts it again, so each resume reloads years and
        // terms and, through the spinners, the courses.
        getLoaderManager().restartLoader(R.id.courses_semesters_loader, null
                , semestersLoaderCallbacks);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(courseAddedReceiver);
    }

    @Override
    public final void onRefresh() {
        startSync(new String[]{"acal", "courses", "grades"});
    }

    @Override
    public final void onResume() {
        super.onResume();
        getLoaderManager()
                .restartLoader(R.id.courses_semesters_loader, null
                        , semestersLoaderCallbacks);
        // Posted so the check runs later on the UI thread, after resume returns. It finds the
        // first checked course and points the list guide at it, at most once per fragment
        // instance. The same check repeats after each courses load, since the list may still be
        // empty here.
        coursesList.post(
                new Runnable() {
                    @Override
                    public void run() {
                        // Show the list showcase once, on the first checked course
                        if (listShowcaseShown || adapter == null) {
                            return;
                        }
                        // The list guide waits while a search guide exists and is showing, so
                        // the two guides are not shown together.
                        if(searchFabShowcase == null || !searchFabShowcase.isShowing()) {
                            for (int position = 0; position < adapter.getItemCount(); position++) {
                                CourseUiItem item;
                                try {
                                    // Items that fail to load are skipped rather than ending the
                                    // search.
                                    item = adapter.getItem(position);
                                } catch (Exception ignore) {
                                    continue;
                                }
                                if (item != null && item.courseData.checked) {
                                    listShowcaseShown = true;
                                    // Any other guide is hidden first, so only the list guide
                                    // shows.
                                    dismissShowcases();
                                    listItemShowcase = new GuideBuilder(getActivity())
                                            .addRecyclerTarget(GuideBuilder.ButtonPosition.POSITION_10, position
                                                    , R.string.courses_search_showcase_2_title
                                                    , R.string.courses_search_showcase_2_message_list
                                                    , coursesList)
                                            .build()
                                            .guideView;
                                    return;
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Guide pointing at the search button; it stays null when the button was hidden on first view
     * creation.
     */
    ShowcaseView searchFabShowcase;
    private boolean introShown = false;
    /**
     * Guide on the first checked course in the list.
     */
    ShowcaseView listItemShowcase;
    /**
     * Set when the list guide is built, so neither the resume check nor the load check builds it
     * again.
     */
    boolean listShowcaseShown = false;

    /**
     * Both guides may be null, and each one is only acted on while it is showing.
     */
    final void dismissShowcases() {
        if (searchFabShowcase != null && searchFabShowcase.isShowing()) {
            searchFabShowcase.hide();
        }
        if (listItemShowcase != null && listItemShowcase.isShowing()) {
            listItemShowcase.hide();
        }
    }

    /**
     * Set in onViewCreated; the posted guide checks guard against it still being null.
     */
    CourseAdapter adapter;

    /**
     * Loads the map of years to terms and drives the spinners from it. The courses loader is only
     * started indirectly, through the spinner selections this triggers.
     */
    private class SemestersLoaderCallbacks implements
            LoaderManager.LoaderCallbacks<YearTermLoader.YearTermData> {

        @Override
        public Loader<YearTermLoader.YearTermData> onCreateLoader(int id, Bundle args) {
            Logger.info("");
            emptyState.showLoading();
            return new YearTermLoader(
                    getActivity());
        }

        @Override
        public void onLoadFinished(Loader<YearTermLoader.YearTermData> loader, YearTermLoader.YearTermData data) {
            Logger.info("");
            // A null map means no semester data. The navigation is hidden, both spinners and their
            // adapters are cleared, and termsByYear is dropped so later broadcasts return early.
            // The empty state is then shown.
            if (data.termsByYear == null) {
                semesterView.setVisibility(View.GONE);
                termSpinner.setSelection(Spinner.INVALID_POSITION);
                termSpinnerAdapter.clear();
                yearSpinner.setSelection(Spinner.INVALID_POSITION);
                yearAdapter.clear();

                termsByYear = null;
                refreshMenu();

                emptyState.setEmpty(true);
                return;
            }

            termsByYear = data.termsByYear;
            // Year order follows the map's key order.
            years = new ArrayList<>(termsByYear.keySet());
            if (firstLoad) {
                // The spinners hold long terms, so the current long term is resolved here.
                shownSemester = SemesterResolver.resolveSemester(years
                        , termsByYear);
                firstLoad = false;
            }
            yearAdapter.setItems(years);
            int index;
            // The year is chosen with the same precedence as the term: the one-shot target, then
            // the last loaded semester, then the first year; -1 becomes 0.
            if (shownSemester != null) {

                Logger.info("Showing semester: "+shownSemester);
                index = indexOfYear(
                        shownSemester.getYear());
            } else if (previousSemester != null) {
                Logger.info("Showing previously shown semester: "+previousSemester);
                index = indexOfYear(previousSemester.getYear());
            } else {
                index = 0;
            }
            index = index == -1 ? 0 : index;
            AppUtils.setSpinnerSelection(yearSpinner, index);

            emptyState.setEmpty(false);
            semesterView.setVisibility(View.VISIBLE);

        }

        /**
         * Clears the spinners like the null-data branch, but shows loading instead of the empty
         * text and leaves the menu as it is.
         */
        @Override
        public void onLoaderReset(Loader<YearTermLoader.YearTermData> loader) {
            Logger.info("");
            emptyState.showLoading();
            semesterView.setVisibility(View.GONE);
            termSpinner.setSelection(Spinner.INVALID_POSITION);
            termSpinnerAdapter.clear();
            yearSpinner.setSelection(Spinner.INVALID_POSITION);
            yearAdapter.clear();

            termsByYear = null;
        }
    }

    /**
     * Loads the course cursor for the semester the two spinners currently show.
     */
    private class CoursesLoaderCallbacks
            implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            Logger.info("");
            emptyState.showLoading();
            // Recording the semester at loader creation makes previousSemester the last requested
            // semester, even before its cursor arrives.
            previousSemester = Semester
                    .of((Year) yearSpinner.getSelectedItem()
                            , (Term) termSpinner.getSelectedItem());
            return new CourseTermLoader(getActivity()
                    , previousSemester.getYear()
                    , previousSemester.getTerm());
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            Logger.info("");
            // The new cursor replaces the old one in the adapter; the list scrolls back to the top
            // only when it has items.
            adapter.swapCursor(data);
            if(adapter.getItemCount() > 0) {
                layoutManager.scrollToPosition(0);
            }

            refreshMenu();
            emptyState.setEmptyFromCursor(data);

            // Same once-only list guide check as in onResume, rerun now that the adapter holds
            // this semester's courses.
            coursesList.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (listShowcaseShown || adapter == null) {
                                return;
                            }

                            if(searchFabShowcase == null || !searchFabShowcase.isShowing()) {
                                for (int position = 0; position < adapter.getItemCount(); position++) {
                                    CourseUiItem item;
                                    try {
                                        item = adapter.getItem(position);
                                    } catch (Exception ignore) {
                                        continue;
                                    }
                                    if (item != null && item.courseData.checked) {
                                        listShowcaseShown = true;
                                        dismissShowcases();
                                        listItemShowcase = new GuideBuilder(getActivity())
                                                .addRecyclerTarget(GuideBuilder.ButtonPosition.POSITION_10, position
                                                        , R.string.courses_search_showcase_2_title
                                                        , R.string.courses_search_showcase_2_message_list
                                                        , coursesList)
                                                .build()
                                                .guideView;
                                        return;
                                    }
                                }

                            }
                        }
                    });
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            Logger.info("");
            // Drops the adapter's cursor, since the loader is releasing the one it delivered.
            adapter.swapCursor((Cursor) null);
            refreshMenu();
            emptyState.showLoading();
        }
    }

    /**
     * Handles course-added broadcasts by making the added course's semester the next one shown.
     */
    private class CourseAddedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            shownSemester = intent.
                    getParcelableExtra("semester");
            // The spinner lists long terms: an added course of a short term shows its long term.
            if (shownSemester != null)
                shownSemester = Semester.of(shownSemester.getYear(), shownSemester.getTerm().toLongTerm());
            // Without year data, the target stays in shownSemester and is applied by the next
            // semesters load instead.
            if(termsByYear == null) {
                return;
            }
            years = new ArrayList<>(termsByYear.keySet());

            if(firstLoad) {
                shownSemester = SemesterResolver.resolveSemester(years
                        , termsByYear);
                firstLoad = false;
            }

            yearAdapter.setItems(years);
            int index;
            // Only the year is selected here; the year listener then picks the term from
            // shownSemester and clears it.
            if(shownSemester != null) {
                Logger.info(
                        "Showing semester: " + shownSemester);
                index = indexOfYear(shownSemester.getYear());
            } else if(previousSemester != null) {
                Logger.info(
                        "Showing previously shown semester: " + previousSemester);
                index = indexOfYear(previousSemester.getYear());
            } else {
                index = 0;
            }
            AppUtils.setSpinnerSelection(yearSpinner, index);
        }
    }
}
