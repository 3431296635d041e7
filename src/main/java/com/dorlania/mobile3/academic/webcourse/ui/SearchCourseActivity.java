/*
 * Searches courses as the user types and shows the results in a list that loads more pages when
 * pulled up. Every non-empty query restarts one loader with offset 0 and page size 15, and a
 * pull-up load restarts the same loader with the offset set to the number of courses already
 * shown. The fields query, offset, pageSize and loadingMore are shared state: they must be set
 * before restartLoader, because onCreateLoader reads them. onLoadFinished uses loadingMore to
 * decide whether to replace or append the list, then uses the total count to decide whether more
 * pages can be loaded.
 */
package com.dorlania.mobile3.academic.webcourse.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.academic.webcourse.loader.CourseLoader;
import com.dorlania.mobile3.academic.webcourse.model.WebCourse;
import com.dorlania.mobile3.recyclerview.DividerItemDecoration;
import com.dorlania.mobile3.recyclerview.LoadRefreshRecyclerView;
import com.dorlania.mobile3.sync.SyncManager;
import com.dorlania.mobile3.ui.BaseActivity;
import com.dorlania.mobile3.util.DensityUtil;
import com.dorlania.mobile3.util.LoadingHolder;
import com.dorlania.mobile3.util.Logger;
import com.dorlania.mobile3.umeng.analytics.ErrorReporter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SearchCourseActivity extends BaseActivity
        implements LoaderManager.LoaderCallbacks<CourseLoader.LoadResult>,
        SearchView.OnQueryTextListener, LoadRefreshRecyclerView.OnLoadStatusChangeListener {

    /**
     * Creates a plain intent with no extras.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, SearchCourseActivity.class);
    }

    /**
     * ButterKnife fills these fields in onCreate. They are package-visible so the binding class in
     * this package can assign them.
     */
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.courses_search_recyclerview) LoadRefreshRecyclerView
        recyclerView;
    @BindView(R.id.loading_empty_item_layout) FrameLayout emptyLayout;
    @BindView(R.id.courses_search_status_textview) TextView statusText;
    @BindView(R.id.courses_search_add_other) TextView addOtherText;
    private LoadingHolder emptyView;

    /**
     * Set in onCreateOptionsMenu, so it stays null until the menu exists; onResume checks for
     * that.
     */
    SearchView searchView;
    private WebCourseAdapter adapter;

    private String query;
    private int offset;
    private int pageSize;
    /**
     * True while the current load appends a further page rather than starting a new search.
     */
    private boolean loadingMore = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_course);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        emptyView = new LoadingHolder(emptyLayout,
                getString(R.string.courses_search_empty));
        // Before any search, the empty message is hidden.
        emptyView.setEmpty(false);
        adapter = new WebCourseAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this));
        recyclerView.setOnLoadStatusChangeListener(this);
        // The load view at the bottom of the list is 40dp tall, converted to pixels.
        recyclerView.setLoadViewHeight(DensityUtil.dip2px(this, 40.0F));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.courses_search, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        // Collapsing and then expanding leaves the search box open as soon as the menu appears.
        searchItem.collapseActionView();
        searchItem.expandActionView();

        searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getString(R.string.courses_search_menu_hint));
        searchView.onActionViewExpanded();
        final EditText editText = (EditText) searchView.findViewById(R.id
                .search_src_text);
        try {
            // Sets TextView's private cursor drawable field by reflection to a white cursor. Any
            // failure is reported, and the default cursor stays.
            Field cursorDrawable = TextView.class.getDeclaredField
                            ("mCursorDrawableRes");
            cursorDrawable.setAccessible(true);
            cursorDrawable.set(editText, R.drawable
                    .edit_text_white_cursor);
        } catch (Exception e) {
            ErrorReporter.report(e, this);
        }
        searchView.setOnQueryTextListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Drops focus from the search box when coming back to a list that already has results.
        if (adapter != null && adapter.getCourseCount() != 0 && searchView !=
                null) {
            searchView.clearFocus();
        }
    }

    /**
     * Typing and submitting run the same search; an unchanged query (after trimming) does nothing.
     */
    @Override
    public final boolean onQueryTextChange(String s) {
        return onQueryTextSubmit(s);
    }

    @Override
    public final boolean onQueryTextSubmit(String s) {
        s = s.trim();
        // A query that is unchanged after trimming returns early, so typing a trailing space
        // triggers no new request.
        if (TextUtils.equals(s, query)) {
            return false;
        }
        this.query = s;

        // A pull-up load still running for the old query is reset before the new search starts.
        if (recyclerView.getCurrentLoadStatus() == LoadRefreshRecyclerView
                .LoadStatus.LOADING) {
            recyclerView.resetLoadView();
        }

        // An empty query clears the list and destroys the loader, so no result for the old query
        // arrives.
        if (TextUtils.isEmpty(s)) {
            emptyView.setEmpty(false);
            adapter.setCourses((List<WebCourse>) null);
            getSupportLoaderManager().destroyLoader(R.id.web_courses_loader);
        } else {
            addOtherText.setVisibility(View.GONE);
            // A new search starts again from the first page of 15 results.
            offset = 0;
            pageSize = 15;
            loadingMore = false;
            getSupportLoaderManager().restartLoader(R.id.web_courses_loader, null, this);
        }
        return false;
    }

    @Override
    public final Loader<CourseLoader.LoadResult> onCreateLoader(int id, Bundle args) {
        Logger.info("");
        emptyView.showLoading();
        // The loader captures query, offset and pageSize now; later changes to these fields take
        // effect only after a restart.
        return new CourseLoader(this, query, offset, pageSize);
    }

    @Override
    public final void onLoadFinished(Loader<CourseLoader.LoadResult> loader,
                                     CourseLoader.LoadResult data) {
        Logger.info("");
        // A new search replaces the list and the total, and item 0 is refreshed. A further page is
        // appended to the existing list, and the load view is reset.
        if (!loadingMore) {
            adapter.setCourses(data.courses);
            adapter.resultCount = data.total;
            adapter.notifyItemChanged(0);
        } else {
            if (adapter.courses == null) {
                adapter.courses = new ArrayList<>();
            }
            adapter.courses.addAll(data.courses);
            adapter.notifyDataSetChanged();
            recyclerView.resetLoadView();
        }
        emptyView.setEmpty(adapter.getItemCount() == 0);
        if (data.status != SyncManager.SyncStatus.SUCCESS) {
            // On failure, the server's message is shown if it sent one; otherwise a message for
            // the sync status is shown.
            emptyView.setEmptyText(data.message == null ?
                    SyncManager.getSyncResultMessage(data.status, this) :
                    data.message);
            Logger.error(data.status.toString() + data.message);
        } else {
            emptyView.setEmptyText(getString(R.string.courses_search_empty));
        }

        // For example, with total 40, pages of 15 bring the count to 15 and then 30, keeping
        // loading enabled. The third page brings it to 40, which turns loading off and shows the
        // no-more text; an empty result with total 0 also turns it off.
        if (adapter.getCourseCount() >= data.total) {
            recyclerView.setLoadEnable(false);
            statusText.setText(R.string.courses_search_status_no_more);
        } else {
            recyclerView.setLoadEnable(true);
        }

        // Fewer than 15 courses means a single short page, so dragging to load more is disabled.
        if (adapter.getCourseCount() < 15) {
            recyclerView.setDragEnable(false);
        } else {
            recyclerView.setDragEnable(true);
        }
    }

    @Override
    public final void onLoadStatusChanged(LoadRefreshRecyclerView
                                                  .LoadStatus loadStatus) {
        switch (loadStatus) {
            // Reaching LOADING requests the next page, starting at the current course count.
            case LOADING: {
                statusText.setText(R.string.courses_search_status_loading);
                loadingMore = true;
                offset = adapter.getCourseCount();
                pageSize = 15;
                getSupportLoaderManager().restartLoader(R.id.web_courses_loader, null, this);
                break;
            }
            case PULL_UP_LOAD: {
                statusText.setText(R.string.courses_search_status_pull_up);
                break;
            }
            case LOOSEN_LOAD: {
                statusText.setText(R.string.courses_search_status_loosen);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void onLoaderReset(Loader<CourseLoader.LoadResult> loader) {
        Logger.info("");
        // When the loader is reset while loadingMore is true, the shown courses are kept so the
        // next page can be appended to them.
        if (!loadingMore) {
            adapter.setCourses((List<WebCourse>) null);
        }
    }
}
