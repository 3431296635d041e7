/*
 * Converts a JSON object of per-semester course arrays into ContentValues rows, then hands all of
 * them to the provider's "sync" call in one Bundle. The year comes from each top-level key, while
 * each course's term comes from its own "semester" string. Nothing is written until every course
 * has parsed, so one bad entry aborts the whole batch.
 */
package com.dorlania.mobile3.academic.course.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.net.Uri;
import android.os.Bundle;

import com.dorlania.mobile3.academic.AcademicParsers;
import com.dorlania.mobile3.academic.acal.info.Term;
import com.dorlania.mobile3.academic.acal.info.Year;
import com.dorlania.mobile3.content.ProviderContract;
import com.dorlania.mobile3.sync.SyncDataException;
import com.dorlania.mobile3.sync.SyncFailureException;
import com.dorlania.mobile3.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CourseSync {
    public static void syncCourses(String account, String data, Context context, SyncResult result) throws SyncFailureException, SyncDataException {
        try {
            ArrayList<ContentValues> courseList = new ArrayList<ContentValues>();

            JSONObject dataJson = new JSONObject(data);
            @SuppressWarnings("unchecked") Iterator<String> i = dataJson.keys();
            while (i.hasNext()) {
                String semesterNameRaw = i.next();
                // Only the first part of the split key is used, and only to work out the Year for
                // every course under that key.
                String courseRaw = AcademicParsers.TermParsers.CourseParsers.TermParser.SeasonTermParser.splitCourseCode(
                        semesterNameRaw)[0];

                Year year = AcademicParsers.TermParsers.CourseParsers.TermParser.yearOfCode(courseRaw);
                JSONArray coursesJson = dataJson.getJSONArray(semesterNameRaw);
                for (int j = 0, len = coursesJson.length(); j < len; j++) {
                    JSONObject courseJson = coursesJson.getJSONObject(j);

                    JSONObject basicInfo = courseJson.getJSONObject("basicInfo");
                    String code = courseJson.getString("code");
                    String name = courseJson.getString("name");
                    String teacher = courseJson.getString("teacher");
                    // Credit arrives as a string; a non-numeric value throws
                    // NumberFormatException, which is not a JSONException and so is not wrapped in
                    // SyncDataException.
                    float credit = Float.valueOf(basicInfo.getString("Credit"));
                    // isNull is true for a missing key as well as for JSON null; in either case
                    // the category column is left out of the row.
                    boolean hasCategory = !basicInfo.isNull("Category");
                    String category = hasCategory ? basicInfo.getString("Category") : null;
                    String rawSemester = courseJson.getString("semester");
                    Term termEnum = AcademicParsers.TermParsers.CourseParsers.TermParser.termOfName(rawSemester);
                    if (termEnum == null) {
                        throw new SyncDataException("Cannot convert raw semester to term: " + rawSemester);
                    }
                    JSONArray timeArr = courseJson.getJSONArray("time");
                    // Only the first element is checked; an empty array also counts as null,
                    // because isNull reports true for an absent index.
                    boolean hasTime = !timeArr.isNull(0);
                    String time = hasTime ? StringUtil.joinJson(timeArr) : null;
                    JSONArray placeArr = courseJson.getJSONArray("place");
                    boolean hasPlace = !placeArr.isNull(0);
                    String place = hasPlace ? StringUtil.joinJson(placeArr) : null;
                    boolean determined = courseJson.getBoolean("determined");

                    // Identifies the row by code, teacher, year, term number and time, where time
                    // is null when the course has none.
                    String _id = StringUtil.joinStrings(new String[]{
                            code, teacher, Integer.toString(year.toInt()), Integer.toString(termEnum.toInt()), time
                    });

                    ContentValues row = new ContentValues();
                    row.put("_sync_id", _id);
                    row.put("code", code);
                    row.put("name", name);
                    row.put("teacher", teacher);
                    row.put("credit", credit);
                    // An absent optional value leaves the key out of the row instead of putting an
                    // explicit null.
                    if (hasCategory) {
                        row.put("category", category);
                    }
                    row.put("year", year.toInt());
                    row.put("term", termEnum.toInt());
                    // Both the term and its long term are stored, so loaders can filter on either.
                    row.put("term_long", termEnum.toLongTerm().toInt());
                    if (hasTime) {
                        row.put("time", time);
                    }
                    if (hasPlace) {
                        row.put("location", place);
                    }
                    row.put("determined", determined);

                    courseList.add(row);
                }
            }

            ContentResolver resolver = context.getContentResolver();
            Uri destUri = ProviderContract.Uris.coursesUri(account);
            Bundle args = new Bundle();
            // The destination URI is both the call target and an argument under "uri", next to the
            // row list under "valuesList".
            args.putParcelable("uri", destUri);
            args.putParcelableArrayList("valuesList", courseList);
            Bundle ret = resolver.call(destUri, "sync", null, args);
            boolean success = ret.getBoolean("success");
            if (!success) {
                throw new SyncFailureException("sync() failed when syncing exams");
            }
            // The SyncResult is optional, and entries are counted only after the provider reports
            // success.
            if (result != null) {
                result.stats.numEntries += courseList.size();
            }
        } catch (JSONException ex) {
            throw new SyncDataException(ex);
        }
    }
}
