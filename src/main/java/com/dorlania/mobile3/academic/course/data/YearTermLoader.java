package com.dorlania.mobile3.academic.course.data;

import android.content.Context;
import android.database.Cursor;

import com.dorlania.mobile3.academic.acal.info.Term;
import com.dorlania.mobile3.academic.acal.info.Year;
import com.dorlania.mobile3.content.ProviderContract;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads every semester row and maps each year to its long terms. The cursor stays open and is
 * handed on with the map.
 */
public final class YearTermLoader extends android.support.v4.content.AsyncTaskLoader {
    public static final class YearTermData {
        public Cursor cursor;
        public Map<Year, List<Term>> termsByYear;
        public YearTermData(Cursor cursor, Map<Year, List<Term>> termsByYear) {
            this.cursor = cursor;
            this.termsByYear = termsByYear;
        }
    }

    private final android.support.v4.content.Loader<YearTermData>.ForceLoadContentObserver observer = new android.support.v4.content.Loader.ForceLoadContentObserver();
    private YearTermData result;

    public YearTermLoader(Context context) {
        super(context);
    }

    /**
     * The previous cursor is closed only when a different cursor replaces it. When the loader is reset, the
     * incoming cursor is closed and nothing is stored.
     */
    private void replaceData(YearTermData data) {
        if (isReset()) {
            if (data != null && data.cursor != null) {
                data.cursor.close();
            }
            return;
        }
        YearTermData before = result;
        result = data;
        if (isStarted())
            super.deliverResult(data);

        // close the previous cursor unless the new data still uses it
        if (before != null && before.cursor != null) {
            // onStartLoading() passes the cached result back in. Comparing by identity keeps its cursor open in
            // that case.
            if (data == null || before.cursor != data.cursor) {
                if (!before.cursor.isClosed()) {
                    before.cursor.close();
                }
            }
        }
    }

    /**
     * Rows of one year must be adjacent. For example, rows with years A, A, B, A give A only the
     * last row's term, because the second put for A replaces the first list.
     */
    private YearTermData queryYearTerms() {
        Context context = getContext();
        Cursor cursor = context.getContentResolver().query(
                ProviderContract.Uris.semestersUri(context), null, null, null, null
        );

        if (cursor != null) {
            try {
                // ensure cursor window is filled
                cursor.getCount();
                // If counting or registering throws, the cursor is closed before rethrowing so it
                // is not leaked.
                cursor.registerContentObserver(observer);
            } catch (RuntimeException ex) {
                cursor.close();
                throw ex;
            }
        }

        // A null or empty result yields a null map, not an empty one.
        if (cursor == null || cursor.getCount() == 0) {
            return new YearTermData(cursor, null);
        }

        Map<Year, List<Term>> termsByYear = new LinkedHashMap<Year, List<Term>>();
        Year prevYear = null;
        int yearIndex = cursor.getColumnIndex("year");
        int termIndex = cursor.getColumnIndex("term_long");
        ArrayList<Term> terms = new ArrayList<Term>();
        while (cursor.moveToNext()) {
            Year year = Year.of(cursor.getInt(yearIndex));
            Term term = Term.of(cursor.getInt(termIndex));
            if (prevYear != null && !year.equals(prevYear)) {
                // flush preceding year terms into map
                termsByYear.put(prevYear, terms);

                terms = new ArrayList<Term>();
            }
            prevYear = year;
            terms.add(term);
        }
        // The grouping loop consumed the cursor. Rewinding lets consumers iterate it again from
        // the first row.
        cursor.moveToPosition(-1);
        // flush last year terms into map
        termsByYear.put(prevYear, terms);

        return new YearTermData(cursor, termsByYear);
    }

    /**
     * Closes the cursor of a result that is being discarded, if it is still open.
     */
    @Override
    public final void onCanceled(Object data) {
        YearTermData yearTermData = (YearTermData)data;
        if (yearTermData != null && yearTermData.cursor != null && !yearTermData.cursor.isClosed()) {
            yearTermData.cursor.close();
        }
    }

    @Override
    public final void deliverResult(Object data) { replaceData((YearTermData)data); }

    @Override
    public final Object loadInBackground() { return queryYearTerms(); }

    /**
     * A cached result is handed back through replaceData; its cursor survives because it is the
     * same object.
     */
    @Override
    public final void onStartLoading() {
        if (result != null) {
            replaceData(result);
        }
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    public final void onStopLoading() {
        cancelLoad();
    }

    /**
     * The held cursor is closed only after super.onReset() and cancelLoad(), and then the result is dropped.
     */
    @Override
    public final void onReset() {
        super.onReset();

        cancelLoad();

        if (result != null && result.cursor != null && !result.cursor.isClosed()) {
            result.cursor.close();
        }
        result = null;
    }
}
