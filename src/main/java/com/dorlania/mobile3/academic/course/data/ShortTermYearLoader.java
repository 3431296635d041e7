/*
 * Loads the semesters URI in the background and returns the cursor together with a map from each
 * year to the short terms derived from that year's rows. The field result holds the current data
 * and owns its cursor: replaceData swaps it in and closes the cursor it replaces, and onReset
 * closes it last. The cursor carries a ForceLoadContentObserver, so a change to the data forces a
 * new load while the loader is started, or is remembered for onStartLoading.
 */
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

public final class ShortTermYearLoader extends android.support.v4.content.AsyncTaskLoader {
    /**
     * termsByYear is null when the query returns no cursor or no rows.
     */
    public static final class ShortTermData {
        public Cursor cursor;
        public Map<Year, List<Term>> termsByYear;
        public ShortTermData(Cursor cursor, Map<Year, List<Term>> termsByYear) {
            this.cursor = cursor;
            this.termsByYear = termsByYear;
        }
    }

    private final android.support.v4.content.Loader<ShortTermData>.ForceLoadContentObserver observer = new android.support.v4.content.Loader.ForceLoadContentObserver();
    private ShortTermData result;

    public ShortTermYearLoader(Context context) {
        super(context);
    }

    /**
     * Keeps the first occurrence of each term and removes later ones. j runs downward so removals
     * never shift the indices still to be visited. Example: [A,B,A,B] becomes [A,B,B] at i=0 and
     * [A,B] at i=1.
     */
    private static ArrayList<Term> dedupeTerms(ArrayList<Term> terms) {
        // in-place deduplication
        for (int i = 0; i < terms.size() - 1; i++) {
            for (int j = terms.size() - 1; j > i; j--) {
                if (terms.get(j).equals(terms.get(i))) {
                    terms.remove(j);
                }
            }
        }
        return terms;
    }

    /**
     * The previous cursor is closed only when a different cursor replaces it. When the loader is reset, the
     * incoming cursor is closed and nothing is stored.
     */
    private void replaceData(ShortTermData data) {
        if (isReset()) {
            if (data != null && data.cursor != null) {
                data.cursor.close();
            }
            return;
        }
        ShortTermData before = result;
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

    private ShortTermData queryShortTerms() {
        Context context = getContext();
        Cursor cursor = context.getContentResolver().query(
                ProviderContract.Uris.semestersUri(context), null, null, null, null
        );

        if (cursor != null) {
            try {
                // ensure cursor window is filled
                cursor.getCount();
                // If filling the window or registering fails, the cursor is closed before
                // rethrowing so it does not leak.
                cursor.registerContentObserver(observer);
            } catch (RuntimeException ex) {
                cursor.close();
                throw ex;
            }
        }

        if (cursor == null || cursor.getCount() == 0) {
            return new ShortTermData(cursor, null);
        }

        // LinkedHashMap keeps years in cursor order. A year's rows must be adjacent; if a year
        // appears again after another, its later group replaces the earlier one.
        Map<Year, List<Term>> termsByYear = new LinkedHashMap<Year, List<Term>>();
        Year prevYear = null;
        int yearIndex = cursor.getColumnIndex("year");
        int termIndex = cursor.getColumnIndex("term_long");
        ArrayList<Term> terms = new ArrayList<Term>();
        ArrayList<Term> shortTerms = new ArrayList<Term>();
        while (cursor.moveToNext()) {
            Year year = Year.of(cursor.getInt(yearIndex));
            if (prevYear != null && !year.equals(prevYear)) {
                // flush preceding year terms into map
                termsByYear.put(prevYear, terms);

                terms = new ArrayList<Term>();
            }
            // long terms 1 and 5 are split into their two short terms
            if (cursor.getInt(termIndex) == 1
                    ||cursor.getInt(termIndex) == 5)
            {
                // Any other term_long value adds nothing, so a year can map to an empty list.
                Term term1 = Term.of(cursor.getInt(termIndex)).toFirstShortTerm();
                Term term2 = Term.of(cursor.getInt(termIndex)).toSecondShortTerm();

                terms.add(term1);
                terms.add(term2);
            }
            prevYear = year;
            // dedupeTerms returns the same list, so shortTerms aliases terms and holds the current
            // year's deduplicated list for the final flush below.
            shortTerms = dedupeTerms(terms);
        }
        // Rewinds to before the first row so the consumer can iterate from the start.
        cursor.moveToPosition(-1);
        // flush last year terms into map
        termsByYear.put(prevYear, shortTerms);

        return new ShortTermData(cursor, termsByYear);
    }

    @Override
    public final void onCanceled(Object data) {
        // Closes the cursor of a load that was canceled, because it will never reach replaceData.
        ShortTermData shortTermData = (ShortTermData)data;
        if (shortTermData != null && shortTermData.cursor != null && !shortTermData.cursor.isClosed()) {
            shortTermData.cursor.close();
        }
    }

    @Override
    public final void deliverResult(Object data) { replaceData((ShortTermData)data); }

    @Override
    public final Object loadInBackground() { return queryShortTerms(); }

    @Override
    public final void onStartLoading() {
        // Redelivers cached data; because the cursor is the same object, replaceData keeps it
        // open.
        if (result != null) {
            replaceData(result);
        }
        // Reloads if content changed while stopped or nothing is cached yet.
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    public final void onStopLoading() {
        // Only the load is canceled; the cached result and its cursor stay for the next start.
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
