/*
 * Shows academic statistics as an overview panel of credits and GPAs above a sticky-header list of
 * semesters, filled from a StatisticsLoader through the LoaderManager callbacks. onCreateView
 * picks one of two layouts depending on AccountHelper.isActiveAccountShort, and onLoadFinished
 * fills either the two "grs" credit views or the six regular overview views to match. The
 * lifecycle sets the call order: onViewCreated builds the adapter, the emptyState holder and the
 * cached context before onActivityCreated starts the loader whose callbacks use them. onResume
 * triggers an overview sync, and a refresh syncs courses, grades and statistics.
 */
package com.dorlania.mobile3.academic.statistics.ui;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.academic.grade.GradeHelper;
import com.dorlania.mobile3.academic.statistics.data.StatisticsLoader;
import com.dorlania.mobile3.academic.statistics.data.StatisticsSync;
import com.dorlania.mobile3.academic.statistics.info.OverviewGrsStatistics;
import com.dorlania.mobile3.academic.statistics.info.OverviewStatistics;
import com.dorlania.mobile3.academic.statistics.info.SemesterStatistics;
import com.dorlania.mobile3.academic.statistics.info.Statistics;
import com.dorlania.mobile3.account.helper.AccountHelper;
import com.dorlania.mobile3.main.ui.RefreshableMainFragment;
import com.dorlania.mobile3.sync.SyncFailureException;
import com.dorlania.mobile3.util.AdapterHelper;
import com.dorlania.mobile3.util.LoadingHolder;
import com.dorlania.mobile3.util.Logger;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class StatisticsFragment extends RefreshableMainFragment implements LoaderManager.LoaderCallbacks<StatisticsLoader.LoadResult> {
    @BindView(R.id.statistics) RecyclerView statisticsList;
    /**
     * These views are nullable because the layout chosen in onCreateView may not contain them;
     * every write goes through setNotAvailable or setTextIfPresent, which skip null views.
     */
    @Nullable @BindView(R.id.statistics_grs_overview_item_all_credit) TextView grs_allCreditText;
    @Nullable @BindView(R.id.statistics_grs_overview_item_major_credit) TextView grs_majorCreditText;
    @Nullable @BindView(R.id.statistics_overview_item_all_credit_value) TextView allCreditText;
    @Nullable @BindView(R.id.statistics_overview_item_all_five_value) TextView allGradeText_5;
    @Nullable @BindView(R.id.statistics_overview_item_all_four_value) TextView allGradeText_4;
    @Nullable @BindView(R.id.statistics_overview_item_all_hundred_value) TextView allGradeText_100;
    @Nullable @BindView(R.id.statistics_overview_item_major_credit_value) TextView majorCreditText;
    @Nullable @BindView(R.id.statistics_overview_item_major_grade_value) TextView majorGradeText;
    @BindView(R.id.loading_empty_item_layout) FrameLayout mEmptyLayout;

    /**
     * Cached in onViewCreated and read by getGpaText and onResume, both of which run after it in
     * the fragment lifecycle.
     */
    private Context context;
    /**
     * Holds the most recent loader result and may be null; getGpaText reads it, so it must be
     * assigned before the overview texts are built.
     */
    private Statistics statistics;
    private FlexibleAdapter<SemesterUiItem> adapter;
    private LoadingHolder emptyState;

    /**
     * Grade systems 4 and 100 read the native overview, and any other value, such as 5, reads the
     * regular overview's GPA. For example, getGpaText(4) with a null native overview returns the
     * not_available string even when the regular overview has a GPA. A missing statistics object
     * or overview gives the same result.
     */
    private String getGpaText(final int gradeSystem) {
        final Float gpa;
        if (statistics != null && statistics.getOverview() != null) {
            switch (gradeSystem) {
                case 4:
                    gpa = statistics.getNativeOverview() == null ? null : statistics.getNativeOverview().getGpa4();
                    break;
                case 100:
                    gpa = statistics.getNativeOverview() == null ? null : statistics.getNativeOverview().getGpa100();
                    break;
                default:
                    gpa = statistics.getOverview().getGpa();
                    break;
            }
        } else {
            gpa = null;
        }
        return gpa == null ? context.getString(R.string.not_available) : GradeHelper.formatGpa(gpa);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The short-account layout holds the grs overview views, and the other layout holds the
        // regular ones; the nullable bindings follow from this choice.
        return inflater.inflate(AccountHelper.isActiveAccountShort(getContext()) ? R.layout.statistics_grs_fragment : R.layout.statistics_fragment, container, false);
    }

    @Override
    public final Loader<StatisticsLoader.LoadResult> onCreateLoader(int id, Bundle args) {
        // The loading indicator shows before the load begins; onLoadFinished later replaces it
        // with the list or the empty text.
        emptyState.showLoading();
        return new StatisticsLoader(getActivity());
    }

    @Override
    public final void onLoadFinished(Loader<StatisticsLoader.LoadResult> loader, StatisticsLoader.LoadResult data) {
        Logger.info("");
        // Assumes the result object itself is non-null, though its statistics may be null; every
        // branch below checks for that.
        statistics = data.statistics;

        // Must use the same account test as onCreateView so that the branch writes to the views
        // the inflated layout actually has.
        if (!AccountHelper.isActiveAccountShort(getContext())) {
            if (statistics == null || statistics.getOverview() == null) {
                setNotAvailable(allCreditText);
                setNotAvailable(allGradeText_5);
                setNotAvailable(allGradeText_4);
                setNotAvailable(allGradeText_100);
                setNotAvailable(majorCreditText);
                setNotAvailable(majorGradeText);
            } else {
                final OverviewStatistics overview = statistics.getOverview();
                setTextIfPresent(allCreditText, GradeHelper.formatScore(overview.getCredit()));
                setTextIfPresent(allGradeText_5, getGpaText(5));
                setTextIfPresent(allGradeText_4, getGpaText(4));
                setTextIfPresent(allGradeText_100, getGpaText(100));
                setTextIfPresent(majorCreditText, GradeHelper.formatScore(overview.getMajorCredit()));
                setTextIfPresent(majorGradeText, GradeHelper.formatGpa(overview.getMajorGpa()));
            }
        } else {
            if (statistics == null || statistics.getOverviewGrs() == null) {
                setNotAvailable(grs_allCreditText);
                setNotAvailable(grs_majorCreditText);
            } else {
                final OverviewGrsStatistics overview = statistics.getOverviewGrs();
                // Each grs line shows earned credit against its target, both formatted with
                // formatScore and placed into one format string.
                setTextIfPresent(grs_allCreditText, getString(R.string.courses_grade_grade_point_format,
                        GradeHelper.formatScore(overview.getTotalCredit()),
                        GradeHelper.formatScore(overview.getTotalCreditTarget())));
                setTextIfPresent(grs_majorCreditText, getString(R.string.courses_grade_grade_point_format,
                        GradeHelper.formatScore(overview.getMajorCredit()),
                        GradeHelper.formatScore(overview.getMajorCreditTarget())));
            }
        }

        // The empty text shows when the semester list is null or has zero entries; otherwise the
        // list is shown.
        if (statistics != null && statistics.getSemesters() != null) {
            if (statistics.getSemesters().size() > 0) {
                emptyState.setEmpty(false);
            } else {
                emptyState.setEmpty(true);
            }
            // Newest semester first
            Collections.sort(statistics.getSemesters(), new Comparator<SemesterStatistics>() {
                @Override
                public int compare(SemesterStatistics lhs, SemesterStatistics rhs) {
                    return -lhs.compareTo(rhs);
                }
            });
        } else {
            emptyState.setEmpty(true);
        }

        // createItems receives null when no statistics were loaded, and the adapter still gets a
        // data set from it.
        adapter.updateDataSet(SemesterUiItem.createItems(statistics == null ? null : statistics.getSemesters()));
    }

    @Override
    public final void onLoaderReset(Loader<StatisticsLoader.LoadResult> loader) {
        Logger.info("");
        // Clears the list so that no rows keep pointing at data from the discarded loader.
        adapter.updateDataSet(new ArrayList<SemesterUiItem>());
        emptyState.showLoading();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Syncs the overview on every resume when there is an active account. A sync failure is
        // only printed, and the screen keeps whatever the loader last delivered.
        Account account = AccountHelper.getActiveAccount(context);
        if (account != null) {
            try {
                StatisticsSync.syncOverview(account.name, context, null);
            } catch (SyncFailureException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        setActionBarOptions(14);
        setToolbarTitleRes(R.string.statistics_title);
        // initLoader reuses an existing loader with this id when there is one, so a recreated
        // fragment gets its cached result instead of a new load.
        getLoaderManager().initLoader(R.id.statistics_loader, null, this);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.bind(this, view);
        // Must be created before onActivityCreated starts the loader, because onCreateLoader calls
        // showLoading on it.
        emptyState = new LoadingHolder(mEmptyLayout, getString(R.string.statistics_empty_text));
        context = getContext();

        statisticsList.setHasFixedSize(true);
        statisticsList.addItemDecoration(new eu.davidea.flexibleadapter.common.FlexibleItemDecoration(context).withDefaultDivider());
        statisticsList.setLayoutManager(new SmoothScrollLinearLayoutManager(context));

        // Starts empty; onLoadFinished and onLoaderReset later swap the data with updateDataSet.
        adapter = new FlexibleAdapter<>(new ArrayList<SemesterUiItem>());
        AdapterHelper.setupAdapter(adapter);
        // Headers show from the first layout and stick to the top while the semester rows scroll
        // under them.
        adapter.setDisplayHeadersAtStartUp(true).setStickyHeaders(true);
        statisticsList.setAdapter(adapter);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);

        menuInflater.inflate(R.menu.statistics, menu);
    }

    @Override
    public final void onRefresh() {
        // A refresh resyncs grades and courses along with statistics.
        startSync(new String[]{"courses", "grades", "statistics"});
    }

    /**
     * The null check lets both layouts share one code path, even though each layout binds only
     * some of the overview views.
     */
    private static void setNotAvailable(TextView textView) {
        if (textView != null) {
            textView.setText(R.string.not_available);
        }
    }

    private static void setTextIfPresent(TextView textView, CharSequence text) {
        if (textView != null) {
            textView.setText(text);
        }
    }
}
