/*
 * Turns the exam JSON from the server into content values and passes them all to the exams
 * provider in one "sync" call. The top-level JSON keys are year and term codes, each mapping to an
 * array of exam objects. Each object becomes one row. A server-side semester that covers two terms
 * is narrowed to one term using the identifier. Any JSONException becomes a SyncDataException, and
 * a provider reply without success becomes a SyncFailureException.
 */
package com.dorlania.mobile3.academic.exam.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.net.Uri;
import android.os.Bundle;

import com.dorlania.mobile3.academic.acal.info.Term;
import com.dorlania.mobile3.academic.acal.info.Year;
import com.dorlania.mobile3.account.helper.AccountHelper;
import com.dorlania.mobile3.academic.AcademicParsers.TermParsers.CourseParsers.TermParser;
import com.dorlania.mobile3.content.ProviderContract;
import com.dorlania.mobile3.sync.SyncDataException;
import com.dorlania.mobile3.sync.SyncFailureException;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.threeten.bp.OffsetDateTime;

public final class ExamSync {
    /**
     * Parses JSON string pulled down from server and writes into database.
     *
     * @param jsonString the JSON model the server returns
     */
    public static void syncExams(final String accountName, final String jsonString, final Context context,
                             final SyncResult syncResult) throws SyncFailureException, SyncDataException {
        // All rows are collected before the provider is called, so a parse error anywhere means
        // nothing is written.
        try {
            final ArrayList<ContentValues> examList = new ArrayList<>();
            final JSONObject jsonObject = new JSONObject(jsonString);
            final Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                // Parses the year from the key
                final String yearTermCode = it.next();
                // Only the first part of the split key is used, and it gives the year for every
                // exam under that key.
                final String[] separated = TermParser.SpringSummerTermParser.splitCourseCode(yearTermCode);
                final Year year = TermParser.yearOfCode(separated[0]);
                final JSONArray res = jsonObject.getJSONArray(yearTermCode);
                final int size = res.length();
                for (int i = 0; i < size; i++) {
                    final JSONObject cur = res.getJSONObject(i);
                    final String identifier = cur.getString("identifier");
                    // For short-name accounts the code and credit come from other sources: the
                    // code is read from the "code" field and credit is fixed at 0. For other
                    // accounts the code is derived from the identifier and credit is parsed from
                    // its string form.
                    final String code = !AccountHelper.isShortName(accountName) ?
                            TermParser.courseIdOf(identifier) : cur.getString("code");
                    final String name = cur.getString("name");
                    final float credit = !AccountHelper.isShortName(accountName) ?
                            Float.valueOf(cur.getString("credit")) : .0F;
                    final boolean retaken = cur.getBoolean("isRelearning");
                    final String semester = cur.getString("semester");
                    // A semester that no Term matches aborts the whole sync instead of skipping
                    // one exam.
                    final Term tmpTerm = TermParser.termOf(semester);
                    if (tmpTerm == null) {
                        throw new SyncDataException("Cannot convert semester to term: " + semester);
                    }
                    Term term;
                    // Combined terms are narrowed by whether the identifier contains "mid". For
                    // example, a FALL_WINTER semester with "mid" in the identifier becomes FALL,
                    // and without it becomes WINTER. Other terms pass through unchanged.
                    switch (tmpTerm) {
                        case FALL_WINTER:
                            term = identifier.contains("mid") ? Term.FALL : Term.WINTER;
                            break;
                        case SPRING_SUMMER:
                            term = identifier.contains("mid") ? Term.SPRING : Term.SUMMER;
                            break;
                        default:
                            term = tmpTerm;
                            break;
                    }
                    // Nullable fields are read only when present. The same flags later decide
                    // whether the key is put at all, so a null field leaves the column out of the
                    // row.
                    final boolean hasTimeStart = !cur.isNull("timeStart");
                    // Parsed with an offset and turned into epoch seconds. For example,
                    // "2018-01-15T09:00+08:00" becomes 1515978000.
                    final long timeStart = hasTimeStart ?
                            OffsetDateTime.parse(cur.getString("timeStart")).toEpochSecond() : 0L;
                    final boolean hasTimeEnd = !cur.isNull("timeEnd");
                    final long timeEnd = hasTimeEnd ?
                            OffsetDateTime.parse(cur.getString("timeEnd")).toEpochSecond() : 0L;
                    final boolean hasPlace = !cur.isNull("place");
                    final String place = hasPlace ? cur.getString("place") : null;
                    final boolean hasSeat = !cur.isNull("seat");
                    final String seat = hasSeat ? cur.getString("seat") : null;
                    final ContentValues values = new ContentValues();
                    // The identifier doubles as the sync ID, so the provider can match incoming
                    // rows to stored ones by it.
                    values.put("_sync_id", identifier);
                    values.put("identifier", identifier);
                    values.put("code", code);
                    values.put("name", name);
                    values.put("credit", credit);
                    values.put("retaken", retaken);
                    values.put("year", year.toInt());
                    // term keeps the parsed term, which may be a combined one, while term_end
                    // below keeps the narrowed one.
                    values.put("term", tmpTerm.toInt());
                    // Represents the end term
                    values.put("term_end", term.toInt());
                    if (hasTimeStart) {
                        values.put("time_start", timeStart);
                    }
                    if (hasTimeEnd) {
                        values.put("time_end", timeEnd);
                    }
                    if (hasPlace) {
                        values.put("location", place);
                    }
                    if (hasSeat) {
                        values.put("seat", seat);
                    }
                    examList.add(values);
                }
            }
            // hand the values to the provider's sync call
            final ContentResolver resolver = context.getContentResolver();
            final Uri uri = ProviderContract.Uris.examsUri(accountName);
            final Bundle extras = new Bundle();
            extras.putParcelable("uri", uri);
            extras.putParcelableArrayList("valuesList", examList);
            // The provider receives the target URI and the full list in extras and reports success
            // in the returned bundle.
            final Bundle result = resolver.call(uri, "sync", null, extras);
            if (!result.getBoolean("success")) {
                throw new SyncFailureException("sync() failed when syncing exams");
            }
            if (syncResult != null) {
                // Counted only after the provider reports success. A null syncResult just skips
                // the statistics.
                syncResult.stats.numEntries += examList.size();
            }
        } catch (final JSONException e) {
            throw new SyncDataException(e);
        }
    }
}
