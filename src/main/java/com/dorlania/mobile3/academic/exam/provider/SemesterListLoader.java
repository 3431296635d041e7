/*
 * Loads, on a background thread, the year and term pairs that have exams for the active account.
 * It returns the open cursor together with a map of terms grouped by year. A content observer on
 * the cursor triggers a reload when the data changes. replaceResult is the single place where
 * results are kept, delivered and where superseded cursors are closed. onCanceled and onReset
 * close cursors that will never be delivered or are no longer needed.
 */
package com.dorlania.mobile3.academic.exam.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.Loader;

import com.dorlania.mobile3.academic.acal.info.Term;
import com.dorlania.mobile3.academic.acal.info.Year;
import com.dorlania.mobile3.account.helper.AccountHelper;
import com.dorlania.mobile3.content.ProviderContract;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A Loader that queries the semesters having exams, grouped by year.
 */
public final class SemesterListLoader extends android.support.v4.content.AsyncTaskLoader {
    /**
     * Registered on each loaded cursor. A change in the data marks the loader's content as changed
     * and forces a reload while it is started.
     */
    private final Loader<SemesterResult>.ForceLoadContentObserver contentObserver = new Loader.ForceLoadContentObserver();
    private SemesterResult currentResult;

    public SemesterListLoader(Context context) {
        super(context);
    }

    /**
     * When the loader is reset, the new result's cursor is closed and nothing is kept. Otherwise the result
     * is stored and the cursor it replaces is closed.
     */
    private void replaceResult(SemesterResult result) {
        if (isReset()) {
            // The Loader is reset, release the result
            if (result != null && result.cursor != null) {
                result.cursor.close();
            }
            return;
        }
        // The previous result is swapped out before delivery, and its cursor is closed only
        // afterwards, so the client never holds a closed cursor. Redelivering the same result, as
        // onStartLoading does, leaves the cursor open because both cursors are the same object.
        SemesterResult previous = currentResult;
        currentResult = result;
        if (isStarted()) {
            // call super.deliverResult if the loader is started
            super.deliverResult(result);
        }
        if (previous != null && previous.cursor != null && (result == null || previous.cursor != result.cursor)
                && !previous.cursor.isClosed()) {
            previous.cursor.close();
        }
    }

    private SemesterResult querySemesters() {
        final Context context = getContext();
        Cursor cursor = context.getContentResolver().query(
                Uri.withAppendedPath(ProviderContract.Uris.examsUri(AccountHelper.getActiveAccount(context).name),
                        "semesters"),
                null, null, null, null
        );
        if (cursor != null) {
            try {
                // getCount makes the cursor run its query here on the background thread. A failure
                // closes the cursor before the exception is rethrown.
                cursor.getCount();
                cursor.registerContentObserver(contentObserver);
            } catch (RuntimeException ex) {
                cursor.close();
                throw ex;
            }
        }
        // An empty or missing cursor yields a null map, so clients must expect termsByYear to be
        // null.
        if (cursor == null || cursor.getCount() == 0) {
            return new SemesterResult(cursor, null);
        }
        // Relies on the rows of one year being adjacent. For example, rows (2017, FALL), (2017,
        // WINTER), (2018, SPRING) become {2017: [FALL, WINTER], 2018: [SPRING]}. If a year
        // reappears after another year, its later list replaces the earlier one. LinkedHashMap
        // keeps the years in cursor order.
        final Map<Year, List<Term>> termsByYear = new LinkedHashMap<>();
        final int yearColumn = cursor.getColumnIndex("year");
        final int termColumn = cursor.getColumnIndex("term_end");
        Year currentYear = null;
        Year year;
        Term term;
        List<Term> terms = new ArrayList<>();
        while (cursor.moveToNext()) {
            year = Year.of(cursor.getInt(yearColumn));
            term = Term.of(cursor.getInt(termColumn));
            if (currentYear != null && !year.equals(currentYear)) {
                // write previous year's terms and replace
                termsByYear.put(currentYear, terms);
                terms = new ArrayList<>();
            }
            terms.add(term);
            currentYear = year;
        }
        // Rewinds the cursor so the client can iterate it from the first row.
        cursor.moveToPosition(-1);
        // write final year's terms
        termsByYear.put(currentYear, terms);
        return new SemesterResult(cursor, termsByYear);
    }

    @Override
    public final void onCanceled(Object data) {
        // A result that finishes after cancellation is never delivered, so its cursor is closed
        // here.
        SemesterResult result = (SemesterResult) data;
        if (result != null && result.cursor != null && !result.cursor.isClosed()) {
            result.cursor.close();
        }
    }

    @Override
    public final void deliverResult(Object data) {
        replaceResult((SemesterResult) data);
    }

    @Override
    public final Object loadInBackground() {
        return querySemesters();
    }

    @Override
    public final void onStartLoading() {
        // A cached result is handed out at once, and a new load runs only if the data changed
        // while the loader was stopped or nothing has been loaded yet.
        if (currentResult != null) {
            replaceResult(currentResult);
        }
        if (takeContentChanged() || currentResult == null) {
            forceLoad();
        }
    }

    @Override
    public final void onStopLoading() {
        cancelLoad();
    }

    @Override
    public final void onReset() {
        // cancelLoad follows super.onReset, so a load still finishing sees isReset() and has its
        // cursor closed in replaceResult.
        super.onReset();
        cancelLoad();
        // Clearing currentResult here makes the next onStartLoading() start a fresh load.
        if (currentResult != null && currentResult.cursor != null && !currentResult.cursor.isClosed()) {
            currentResult.cursor.close();
        }
        currentResult = null;
    }

    /**
     * The map is derived from the cursor's rows, and the cursor stays open for the client until
     * the next result or a reset closes it.
     */
    public static final class SemesterResult {
        public Cursor cursor;
        public Map<Year, List<Term>> termsByYear;

        public SemesterResult(Cursor cursor, Map<Year, List<Term>> termsByYear) {
            this.cursor = cursor;
            this.termsByYear = termsByYear;
        }
    }
}
