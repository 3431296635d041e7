/*
 * Builds a CursorLoader over the summary URI for one year's long term. The three-argument
 * constructor delegates with withUnsynced true, which matches every row with that year and
 * term_long.
 */
package com.dorlania.mobile3.academic.course.data;

import android.content.Context;

import com.dorlania.mobile3.academic.acal.info.Term;
import com.dorlania.mobile3.academic.acal.info.Year;
import com.dorlania.mobile3.content.ProviderContract;
import com.dorlania.mobile3.content.SyncState;

public final class CourseTermLoader extends android.support.v4.content.CursorLoader {
    public CourseTermLoader(Context context, Year year, Term term) {
        this(context, year, term, true);
    }

    public CourseTermLoader(Context context, Year year, Term term, boolean withUnsynced) {
        // Passing a short term still selects its whole long term, because the selection matches
        // term_long against term.toLongTerm(). With withUnsynced false, rows must also have
        // _sync_type equal to SyncState.NONE's ordinal, so reordering SyncState's constants
        // changes which rows match.
        super(
                context,
                ProviderContract.Uris.summaryUri(context),
                null,
                withUnsynced
                        ? "courses.year=? AND courses.term_long=?"
                        : "courses.year=? AND courses.term_long=? AND courses._sync_type=?",
                withUnsynced ?
                        new String[] {
                                Integer.toString(year.toInt()),
                                Integer.toString(term.toLongTerm().toInt())
                        }
                        : new String[]{
                        Integer.toString(year.toInt()),
                        Integer.toString(term.toLongTerm().toInt()),
                        Integer.toString(SyncState.NONE.ordinal())
                },
                null
        );
    }
}
