/*
 * Shows the courses of one semester as a list grouped under sticky term headers, filled by a
 * cursor loader and refreshed by a pull-to-refresh sync. onCreate reads the Semester from the
 * launching intent, wires the list, adapter and empty-state holder, registers the sync result
 * receiver and starts the loader. onResume restarts that loader, so the list is queried again each
 * time the screen returns. Each loader callback updates the empty-state holder and the adapter
 * together. onRefresh asks for a sync whose result broadcast stops the spinner and reports the
 * outcome. Sharing renders the visible window, over the wallpaper when that theme is active, into
 * the file the share intent names.
 */
package com.dorlania.mobile3.academic.course.ui;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.academic.acal.info.Semester;
import com.dorlania.mobile3.academic.course.data.CourseTermLoader;
import com.dorlania.mobile3.academic.webcourse.ui.SearchCourseActivity;
import com.dorlania.mobile3.account.helper.AccountHelper;
import com.dorlania.mobile3.sync.SyncManager;
import com.dorlania.mobile3.ui.BaseActivity;
import com.dorlania.mobile3.util.AdapterHelper;
import com.dorlania.mobile3.util.AppUtils;
import com.dorlania.mobile3.util.DensityUtil;
import com.dorlania.mobile3.util.FileUtils;
import com.dorlania.mobile3.util.LoadingHolder;
import com.dorlania.mobile3.util.Logger;
import com.dorlania.mobile3.util.ThemeHelper;
import com.dorlania.mobile3.util.ToastUtils;

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.io.File;

public class CourseListActivity extends BaseActivity implements LoaderManager.LoaderCallbacks, SwipeRefreshLayout.OnRefreshListener,
        ShareActionProvider.OnShareTargetSelectedListener {
    /**
     * The fully qualified class name plus a dot keeps this class's extra keys apart from keys of
     * other classes; semesterExtra ends in ".semester".
     */
    private static final String keyPrefix = CourseListActivity.class.getName() + ".";

    /**
     * Intent extra holding the Semester parcelable. onCreate calls getName on it directly, so the
     * launching intent must carry it.
     */
    public static final String semesterExtra = keyPrefix + "semester";

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.pull_to_refresh)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.course_list)
    RecyclerView mCourseList;
    @BindView(R.id.course_coordinator_layout)
    CoordinatorLayout mCoordinatorLayout;
    @BindView(R.id.course_search_fab)
    FloatingActionButton mSearchCoursesFab;
    @BindView(R.id.loading_empty_item_layout)
    FrameLayout mEmptyLayout;

    private CourseAdapter courseAdapter;
    private Semester semester;
    private LoadingHolder emptyState;
    private SmoothScrollLinearLayoutManager layoutManager;
    /**
     * Sync result handler. It acts only while the refresh spinner is showing: it stops the spinner
     * and passes the result status and message to SyncManager for display on the coordinator
     * layout. A broadcast that arrives while the spinner is not showing is ignored.
     */
    private BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (mRefreshLayout.isRefreshing()) {
                mRefreshLayout.setRefreshing(false);
                SyncManager.SyncStatus syncResult = SyncManager.getSyncResultFromIntent(intent);
                String message = SyncManager.getSyncMessage(intent);
                SyncManager.showSyncError(syncResult, message, mCoordinatorLayout, CourseListActivity.this);
            }
        }
    };
    private long lastRefreshTime = 0L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.courses_activity);
        ButterKnife.bind(this);

        // The semester must be set before the loader starts, because onCreateLoader reads its year
        // and term.
        semester = getIntent().getParcelableExtra(semesterExtra);
        setTitle(semester.getName(this));

        mRefreshLayout.setOnRefreshListener(this);
        AppUtils.initRefreshLayout(mRefreshLayout);
        // Registered here and unregistered in onDestroy, so results are received for the whole
        // life of the activity.
        SyncManager.registerResultReceiver(syncReceiver, this);

        mCourseList.setHasFixedSize(true);
        layoutManager = new SmoothScrollLinearLayoutManager(this);
        mCourseList.setLayoutManager(layoutManager);
        mCourseList.addItemDecoration(new eu.davidea.flexibleadapter.common.FlexibleItemDecoration(this).withDefaultDivider());
        courseAdapter = new CourseAdapter(this);
        // Term headers are shown as soon as items load and stay pinned at the top while their
        // courses scroll under them.
        courseAdapter.setDisplayHeadersAtStartUp(true).setStickyHeaders(true);
        AdapterHelper.bindAdapter(courseAdapter);
        mCourseList.setAdapter(courseAdapter);

        setSupportActionBar(mToolbar);
        // Created before initLoader because onCreateLoader calls emptyState.showLoading() and may
        // run during initLoader.
        emptyState = new LoadingHolder(mEmptyLayout, getString(R.string.course_empty_text));
        // The same resource id is reused by restartLoader in onResume, so both calls address one
        // loader.
        getSupportLoaderManager().initLoader(R.id.statistics_courses_loader, null, this);

        // Setup the FAB
        if (!AccountHelper.isActiveAccountShort(this)) {
            if (AccountHelper.isTestAccount(AccountHelper.getActiveAccount(this)))
                //if in guest login state, show a hint
                mSearchCoursesFab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtils.show(R.string.courses_search_guest_message, CourseListActivity.this);
                    }
                });
            else
                mSearchCoursesFab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(SearchCourseActivity.createIntent(CourseListActivity.this));
                    }
                });
        }
        // Set to GONE on every path, whichever listener was attached above.
        mSearchCoursesFab.setVisibility(View.GONE);

        // Checked on every scroll callback. Refresh stays enabled only while the first completely
        // visible position is zero or less.
        mCourseList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // findFirstCompletelyVisibleItemPosition returns -1 when no item is fully visible,
                // for example on an empty list, so refresh stays enabled then as well; at position
                // 3 it is disabled.
                mRefreshLayout.setEnabled(layoutManager.findFirstCompletelyVisibleItemPosition() <= 0);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        SyncManager.unregisterResultReceiver(syncReceiver, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // restartLoader drops the current loader and creates a new one through onCreateLoader, so
        // every resume, including the first right after onCreate, shows the loading state and
        // queries again.
        getSupportLoaderManager().restartLoader(R.id.statistics_courses_loader, null, this);
    }

    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Logger.info("");
        emptyState.showLoading();
        return new CourseTermLoader(this, semester.getYear(), semester.getTerm(), false);
    }

    @Override
    public final void onLoadFinished(Loader loader, Object result) {
        Cursor data = (Cursor) result;
        Logger.info("");
        // The empty-state view is decided from the cursor before the adapter takes it.
        emptyState.setEmptyFromCursor(data);
        courseAdapter.swapCursor(data);
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        Logger.info("");
        emptyState.showLoading();
        // Swapping in null drops the adapter's cursor once the loader resets its data, and the
        // loading state is shown until a new cursor arrives.
        courseAdapter.swapCursor(null);
    }

    @Override
    public final void onRefresh() {
        // Requests a sync of the three named areas. Completion comes back through syncReceiver,
        // which clears the spinner.
        SyncManager.requestSync(
            new String[]{"acal", "courses", "grades"},
            getApplicationContext()
        );
    }

    @Override
    public final boolean onShareTargetSelected(ShareActionProvider source, Intent shareIntent) {
        // The EXTRA_STREAM Uri's path names the output file. Any existing file there is deleted
        // before the new image is written.
        File outputFile = new File(((Uri) shareIntent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        FileUtils.deleteFile(outputFile);
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        Bitmap bitmap;
        if (ThemeHelper.isWallpaperThemeActive(this)) {
            View decorView = getWindow().getDecorView();
            Rect rect = new Rect();
            decorView.getWindowVisibleDisplayFrame(rect);
            // The bitmap is sized to the visible display frame, not the whole decor view.
            // Translating by -left and -top moves the frame's corner to (0,0): with a frame top of
            // 63 the window is drawn 63 px higher, so the strip above the frame falls outside the
            // bitmap.
            bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.translate(-rect.left, -rect.top);
            // Without both storage permissions nothing is drawn and bitmap is set to null.
            if (!AppUtils.hasPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                bitmap = null;
            } else {
                Drawable wallpaperDrawable = WallpaperManager.getInstance(this).getFastDrawable();
                // The wallpaper is sized to the full display. Translating by the decor view's
                // negative screen location lines it up with where the window sits on screen. save
                // and restore confine that shift to the wallpaper, so the window is then drawn on
                // top of it with only the frame offset.
                wallpaperDrawable.setBounds(0, 0,
                    decorView.getResources().getDisplayMetrics().widthPixels,
                    decorView.getResources().getDisplayMetrics().heightPixels);
                int[] location = new int[2];
                decorView.getLocationOnScreen(location);
                canvas.save();
                canvas.translate(-location[0], -location[1]);
                wallpaperDrawable.draw(canvas);
                canvas.restore();
                decorView.draw(canvas);
            }
        } else {
            View decorView = getWindow().getDecorView();
            Rect rect = new Rect();
            decorView.getWindowVisibleDisplayFrame(rect);
            bitmap = Bitmap.createBitmap(rect.width(),
                rect.height(),
                Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.translate(-rect.left, -rect.top);
            // Outside the wallpaper theme only the window itself is drawn.
            decorView.draw(canvas);
        }
        // The image is written to the share file as JPEG.
        DensityUtil.saveBitmap(bitmap, outputFile, format);
        return false;
    }

    @Override
    public final void navigateUp() {
        // Up navigation goes to the statistics drawer item.
        AppUtils.navigateToDrawerItem(this, R.id.statistics_drawer_item);
    }
}
