/*
 * Loads homework rows from the content provider on a background thread and turns them into
 * Homework objects. The Cursor is kept open next to the list so that the content observer
 * registered on it can trigger reloads. One constructor filters by row id and the other by state.
 * loadInBackground runs the query, setResult caches and delivers the LoadResult and closes the
 * cursor it replaces, and onReset closes the cursor and drops the result.
 */
package com.dorlania.mobile3.homework.data;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.dorlania.mobile3.content.ProviderContract;
import com.dorlania.mobile3.homework.model.Homework;
import com.dorlania.mobile3.homework.model.HomeworkState;
import com.dorlania.mobile3.util.TimeUtils;

import java.util.ArrayList;

public final class HomeworkLoader extends AsyncTaskLoader {
    private String selection;
    private Loader.ForceLoadContentObserver observer;
    private String[] selectionArgs;
    private LoadResult result;

    public HomeworkLoader(Context context, long rowId) {
        super(context);
        selection = "_id = ?";
        selectionArgs = new String[] {String.valueOf(rowId)};
        observer = new ForceLoadContentObserver();
    }

    /**
     * A state of -1 leaves selection null, so every row is returned. Otherwise the ordinal picks a
     * filter. Unfinished and Overdue both match stored Unfinished rows and are split by comparing
     * due with the current epoch second.
     */
    public HomeworkLoader(int state, Context context) {
        super(context);
        if (state == -1) {
            selection = null;
        } else {
            switch (HomeworkState.fromOrdinal(state)) {
                case Finished:
                    selection = "state = ?";
                    break;
                case Unfinished:
                    selection = "state = ? and due > ?";
                    break;
                case Overdue:
                    selection = "state = ? and due <= ?";
                    break;
            }

            switch (HomeworkState.fromOrdinal(state)) {
                case Finished:
                    selectionArgs = new String[] {String.valueOf(HomeworkState.Finished.ordinal())};
                    break;
                case Unfinished:
                    selectionArgs = new String[] {String.valueOf(HomeworkState.Unfinished.ordinal()), String.valueOf(TimeUtils.nowEpochSecond())};
                    break;
                case Overdue:
                    selectionArgs = new String[] {String.valueOf(HomeworkState.Unfinished.ordinal()), String.valueOf(TimeUtils.nowEpochSecond())};
                    break;
            }
        }
        observer = new ForceLoadContentObserver();
    }

    /**
     * Returns null rather than an empty list when the cursor is null or has no rows. Rows whose id
     * is 0 come back null from Homework.fromCursor and are skipped.
     */
    private static ArrayList<Homework> readHomeworks(Cursor c) {
        ArrayList<Homework> homeworks = null;
        if (c != null && c.getCount() != 0) {
            homeworks = new ArrayList<>();
            Homework u;
            c.moveToFirst();
            do {
                u = Homework.fromCursor(c, null);
                if (u != null) homeworks.add(u);
            } while (c.moveToNext());
        }
        return homeworks;
    }

    @Override
    public final void onCanceled(Object o) {
        LoadResult result = (LoadResult) o;
        if (result != null && result.cursor != null && !result.cursor.isClosed()) {
            result.cursor.close();
        }
    }

    @Override
    public final void deliverResult(Object o) {
        setResult((LoadResult) o);
    }

    /**
     * After a reset the incoming cursor is closed instead of kept. Otherwise the new result
     * replaces the cached one and is delivered if the loader is started. The old cursor is closed
     * only after that, and only when it is not the same object as the new one, so the old data
     * stays readable until the new result has been handed over.
     */
    private void setResult(LoadResult result) {
        if (isReset()) {
            if (result != null && result.cursor != null) {
                result.cursor.close();
            }
            return;
        }
        LoadResult oldResult = this.result;
        this.result = result;
        if (isStarted()) {
            super.deliverResult(result);
        }
        if (oldResult != null && oldResult.cursor != null
                && (result == null || oldResult.cursor != result.cursor)
                && !oldResult.cursor.isClosed()) {
            oldResult.cursor.close();
        }
    }

    @Override
    public final Object loadInBackground() {
        Context context = getContext();
        Cursor c = context.getContentResolver().query(
                ProviderContract.Uris.homeworkUri(context),
                null, selection, selectionArgs, null);
        if (c != null) {
            try {
                // The observer reports provider changes on this cursor, which leads to a fresh
                // load. If registering fails, the cursor is closed before the exception is
                // rethrown.
                c.registerContentObserver(observer);
            } catch (RuntimeException e) {
                c.close();
                throw e;
            }
        }
        return new LoadResult(c, readHomeworks(c));
    }

    @Override
    public final void onStartLoading() {
        if (result != null) {
            setResult(result);
        }
        // Loads when nothing is cached yet or when a content change arrived while the loader was
        // stopped; otherwise the redelivered cache is enough.
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    public final static class LoadResult {
        Cursor cursor;
        public ArrayList<Homework> homeworks;

        public LoadResult(final Cursor cursor, final ArrayList<Homework> homeworks) {
            this.cursor = cursor;
            this.homeworks = homeworks;
        }
    }

    @Override
    public final void onStopLoading() {
        cancelLoad();
    }

    @Override
    public final void onReset() {
        super.onReset();
        cancelLoad();
        if (result != null && result.cursor != null
                && !result.cursor.isClosed()) {
            result.cursor.close();
        }
        result = null;
    }
}
