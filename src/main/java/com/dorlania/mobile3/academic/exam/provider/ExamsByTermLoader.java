/*
 * Loads the exam summary for one year and term of the active account. It queries the "summary"
 * path under the account's exams URI and matches term_end, the narrowed term ExamSync writes, so a
 * FALL query finds exams from a FALL_WINTER semester that were narrowed to FALL.
 */
package com.dorlania.mobile3.academic.exam.provider;

import android.content.Context;
import android.net.Uri;

import com.dorlania.mobile3.academic.acal.info.Term;
import com.dorlania.mobile3.academic.acal.info.Year;
import com.dorlania.mobile3.account.helper.AccountHelper;
import com.dorlania.mobile3.content.ProviderContract;

/**
 * A Loader that queries the exam summary of a given year and term.
 */
public final class ExamsByTermLoader extends android.support.v4.content.CursorLoader {
    public ExamsByTermLoader(Context context, Year year, Term term) {
        super(
                context,
                Uri.withAppendedPath(ProviderContract.Uris.examsUri(AccountHelper.getActiveAccount(context).name),
                        "summary"),
                null,
                "year=? AND term_end=?",
                new String[]{Integer.toString(year.toInt()), Integer.toString(term.toInt())},
                null
        );
    }
}
