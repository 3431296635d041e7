/*
 * Loads the statistics table off the UI thread and turns its rows into a Statistics object,
 * keeping the cursor it read from open inside the result. The cursor is registered with a
 * force-load observer, so a change to the table triggers a fresh load. The cached result is
 * delivered again on each start. Cursors of replaced, cancelled or reset results are closed. The
 * active account type decides which overview shape is parsed and which LoadResult constructor is
 * used.
 */
package com.dorlania.mobile3.academic.statistics.data;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorlania.mobile3.academic.statistics.info.NativeOverviewStatistics;
import com.dorlania.mobile3.academic.statistics.info.OverviewGrsStatistics;
import com.dorlania.mobile3.academic.statistics.info.OverviewStatistics;
import com.dorlania.mobile3.academic.statistics.info.SemesterStatistics;
import com.dorlania.mobile3.academic.statistics.info.Statistics;
import com.dorlania.mobile3.account.helper.AccountHelper;
import com.dorlania.mobile3.content.ProviderContract;
import com.dorlania.mobile3.util.GsonProvider;
import com.dorlania.mobile3.util.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class StatisticsLoader
        extends AsyncTaskLoader<StatisticsLoader.LoadResult> {

    /**
     * Registered on each loaded cursor; a change calls onContentChanged, which forces a load while
     * started or marks the content changed for onStartLoading otherwise.
     */
    private final        ForceLoadContentObserver    observer   = new ForceLoadContentObserver();

    /**
     * Last delivered result, owning its open cursor; it is re-delivered by onStartLoading and
     * closed by onReset or when replaced.
     */
    private LoadResult cachedResult;

    /**
     * Gson needs the full generic type to build SemesterStatistics objects rather than maps;
     * StatisticsSync reuses this constant.
     */
    public final static Type semesterListType = new TypeToken<ArrayList<SemesterStatistics>>() {}.getType();

    public StatisticsLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(LoadResult data) {
        replaceResult(data);
    }

    private void replaceResult(LoadResult result) {
        // Nothing will take ownership of a result arriving after reset, so its cursor is closed
        // here and the cache stays null.
        if (isReset()) {
            // An async query came in while the loader is reset
            if (result != null && result.cursor != null) {
                result.cursor.close();
            }
            return;
        }
        // The result is cached even while stopped, so onStartLoading can deliver it later.
        LoadResult oldResult = cachedResult;
        cachedResult = result;
        if (isStarted()) {
            super.deliverResult(result);
        }
        // The old cursor is closed only after the new result is delivered, and not when both share
        // one cursor, as when onStartLoading re-delivers cachedResult.
        if (oldResult != null && oldResult.cursor != null &&
            (result == null || oldResult.cursor != result.cursor) &&
            !oldResult.cursor.isClosed()) {
            oldResult.cursor.close();
        }
    }

    /* Runs on a worker thread */
    @Override
    public LoadResult loadInBackground() {
        return loadStatistics();
    }

    /**
     * Queries the context's statistics URI and folds each row into the matching field by key. With
     * a null cursor, every part passed to LoadResult is null.
     */
    private LoadResult loadStatistics() {
        final Context  context  = getContext();
        final Cursor   cursor   = context.getContentResolver()
                                         .query(ProviderContract.Uris.statisticsUri(context),
                                                null, null, null, null);

        OverviewGrsStatistics       overviewGrs;
        OverviewStatistics          overview;
        NativeOverviewStatistics    nativeOverview;
        List<SemesterStatistics>    semesters;

        overviewGrs     = null;
        overview        = null;
        nativeOverview  = null;
        semesters       = null;

        if (cursor != null) {
            try {
	            /* Ensure the cursor window is filled */
                cursor.getCount();
                // If filling or registering throws, the cursor is closed before rethrowing, since
                // no result will own it.
                cursor.registerContentObserver(observer);
            } catch (RuntimeException ex) {
                cursor.close();
                throw ex;
            }

            // Indexes are looked up by literal name; getColumnIndex returns -1 for an absent
            // column.
            int keyColumn   = cursor.getColumnIndex("key");
            int valueColumn = cursor.getColumnIndex("value");

            Gson gson       = GsonProvider.getGson();

            while (cursor.moveToNext()) {
                String  key     = cursor.getString(keyColumn);
                String  value   = cursor.getString(valueColumn);

                // A switch on a null String throws NullPointerException.
                switch (key) {
                    case "overview":
                        // Overview JSON has two shapes; the account type picks the class Gson
                        // parses into, and the other variable stays null.
                        if (!AccountHelper.isActiveAccountShort(context)) {
                            overview = gson.fromJson(value, OverviewStatistics.class);
                        }
                        else {
                            overviewGrs = gson.fromJson(value, OverviewGrsStatistics.class);
                        }
                        break;

                    case "semesters":
                        semesters = gson.fromJson(value, semesterListType);
                        break;

                    case "native_overview":
                        nativeOverview = gson.fromJson(value, NativeOverviewStatistics.class);
                        break;

                    default:
                        Logger.error("Unexpected key in statistics table: " + key);
                }
            }

            // Rewinds before the first row so whoever reads the cursor from the result starts at
            // the beginning.
            cursor.moveToPosition(-1);
        }

        // A short-account result has no native overview; a native_overview row is parsed but
        // dropped.
        if (!AccountHelper.isActiveAccountShort(context))
            return new LoadResult(cursor, overview, semesters, nativeOverview);
        else
            return new LoadResult(cursor, overviewGrs, semesters);
    }

    /**
     * Must be called from the UI thread
     */
    @Override
    protected void onStartLoading() {
        // Re-delivers the cached result; since the cursor is the same, replaceResult does not
        // close it.
        if (cachedResult != null) {
            replaceResult(cachedResult);
        }
        // A new load runs if the observer flagged a change while stopped, or if nothing has been
        // loaded yet.
        if (takeContentChanged() || cachedResult == null) {
            forceLoad();
        }
    }

    /**
     * Must be called from the UI thread
     */
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    @Override
    public void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        // Only the cached cursor is closed here; results cancelled in flight are closed in
        // onCanceled.
        if (cachedResult != null && cachedResult.cursor != null &&
            !cachedResult.cursor.isClosed()) {
            cachedResult.cursor.close();
        }
        cachedResult = null;
    }

    @Override
    public void onCanceled(LoadResult data) {
        // A load finished after cancellation never reaches deliverResult, so its cursor is closed
        // here.
        if (data != null && data.cursor != null &&
            !data.cursor.isClosed()) {
            data.cursor.close();
        }
    }

    /**
     * Pairs the parsed statistics with the open cursor they came from; the loader, not the caller,
     * closes that cursor.
     */
    public static final class LoadResult {

        /* package */ Cursor              cursor;
        public Statistics                 statistics;

        public LoadResult(Cursor cursor, OverviewStatistics overview,
                          List<SemesterStatistics> semesters, NativeOverviewStatistics nativeOverview) {
            this.cursor     = cursor;
            statistics      = new Statistics(overview, semesters, nativeOverview);
        }

        public LoadResult(Cursor cursor, OverviewGrsStatistics overviewGrs,
                          List<SemesterStatistics> semesters) {
            this.cursor     = cursor;
            statistics      = new Statistics(overviewGrs, semesters);
        }

    }

}
