/*
 * A CursorLoader that returns every column of the courses in one year whose term equals either the
 * given term or that term's long term.
 */
package com.dorlania.mobile3.academic.course.data;

import android.content.Context;

import com.dorlania.mobile3.academic.acal.info.Term;
import com.dorlania.mobile3.academic.acal.info.Year;
import com.dorlania.mobile3.content.ProviderContract;

public final class CourseLongTermLoader extends android.support.v4.content.CursorLoader {
    public CourseLongTermLoader(Context context, Year year, Term term) {
        // A null projection asks for all columns, and a null sort order leaves the row order to
        // the provider.
        super(
                context,
                ProviderContract.Uris.coursesUri(context),
                null,
                "courses.year=? AND (courses.term=? OR courses.term=?)",
                new String[] {
                        Integer.toString(year.toInt()),
                        Integer.toString(term.toInt()),
                        Integer.toString(term.toLongTerm().toInt())
                },
                null
        );
    }
}
