/*
 * Turns a grades JSON payload into rows for the account's grades table and refreshes the stored
 * statistics from the same data. syncGrades reads the current Statistics and walks every semester
 * key under scoreObject. For each semester it updates or appends that semester's GPA and credit,
 * and it builds one ContentValues per course in scoreList. From all the collected rows it computes
 * capped-point, point and score GPAs and the total credit, and updates the overview and its diffs.
 * It then asks the content provider to replace the account's grades and writes the statistics back
 * last; a JSON error or an unrecognised course term throws SyncDataException before anything is
 * written.
 */
package com.dorlania.mobile3.academic.grades;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorlania.mobile3.academic.AcademicParsers.TermParsers.CourseParsers.TermParser;
import com.dorlania.mobile3.academic.acal.info.Semester;
import com.dorlania.mobile3.academic.acal.info.Term;
import com.dorlania.mobile3.academic.acal.info.Year;
import com.dorlania.mobile3.academic.grade.GradeHelper;
import com.dorlania.mobile3.academic.statistics.data.StatisticsSync;
import com.dorlania.mobile3.academic.statistics.info.NativeOverviewStatistics;
import com.dorlania.mobile3.academic.statistics.info.SemesterStatistics;
import com.dorlania.mobile3.academic.statistics.info.Statistics;
import com.dorlania.mobile3.account.helper.AccountHelper;
import com.dorlania.mobile3.content.ProviderContract;
import com.dorlania.mobile3.sync.SyncFailureException;
import com.dorlania.mobile3.sync.SyncDataException;
import com.dorlania.mobile3.util.PreferenceHelper;
import com.dorlania.mobile3.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GradeSyncer {
    public static void syncGrades(String accountName, String gradesJson, Context context, SyncResult syncResult) throws SyncFailureException, SyncDataException {
        try {
            final ArrayList<ContentValues> valuesList = new ArrayList<>();
            // Statistics is read first so the semester list and the overview can be edited in
            // place and written back at the end, only after the provider has accepted the grades.
            final Statistics statistics = StatisticsSync.readStatistics(context);
            final List<SemesterStatistics> allSemesterStatistics = statistics.getSemesters();
            // Each key of scoreObject stands for one semester; a missing scoreObject throws
            // JSONException, which is rethrown below as SyncDataException.
            final JSONObject scoreObject = new JSONObject(gradesJson).getJSONObject("scoreObject");
            final Iterator<String> keys = scoreObject.keys();
            while (keys.hasNext()) {
                final String key = keys.next();
                // The year comes from the first piece of the split key, while the Semester pairs
                // the key's year and term as parsed by TermParser; the Semester is what gets
                // matched against the stored semester statistics.
                final Year year = TermParser.yearOfCode(
                        TermParser.TermIdSplitter.splitCourseCode(key)[0]);
                final Semester semester = new Semester(
                        TermParser.yearOf(key),
                        TermParser.termFromCode(key));

                final JSONObject semesterObject = scoreObject.getJSONObject(key);
                // Both semester totals arrive as strings; unlike the per-course credit and grade
                // point, a malformed value here is not caught and ends the whole sync.
                final float averageScore = Float.valueOf(semesterObject.getString("averageScore"));
                final float totalCredit = Float.valueOf(semesterObject.getString("totalCredit"));

                // There is no break, so every stored entry equal to this semester gets the new GPA
                // and credit; only when none matched is a fresh entry appended, with its remaining
                // three fields set to zero.
                boolean hasNative = false;
                for (SemesterStatistics semesterStatistics : allSemesterStatistics) {
                    if (semesterStatistics.getSemester().equals(semester)) {
                        semesterStatistics.setGpa(averageScore);
                        semesterStatistics.setCredit(totalCredit);
                        hasNative = true;
                    }
                }
                if (!hasNative) {
                    allSemesterStatistics.add(new SemesterStatistics(semester, averageScore, totalCredit, 0, 0, 0));
                }

                final JSONArray scoreList = scoreObject.getJSONObject(key).getJSONArray("scoreList");
                final int listSize = scoreList.length();
                for (int i = 0; i < listSize; i++) {
                    final JSONObject listItem = scoreList.getJSONObject(i);
                    final String identifier = listItem.getString("identifier");

                    // A course whose identifier yields no term aborts the whole sync rather than
                    // being skipped, so no partial grade set reaches the provider.
                    final Term term = TermParser.termFromCodeDigit(identifier);
                    if (term == null) {
                        throw new SyncDataException("Cannot get termLong from identifier: " + identifier);
                    }

                    // Short-name accounts take the course code from the item's code field; other
                    // accounts derive it from the identifier.
                    final String courseCode = !AccountHelper.isShortName(accountName)
                            ? TermParser.courseIdOf(identifier)
                            : listItem.getString("code");
                    final String courseName = listItem.getString("name");

                    // An unparsable credit is logged and left at 0, so the course row is still
                    // stored.
                    float credit = 0f;
                    try {
                        credit = Float.valueOf(listItem.getString("credit"));
                    } catch (NumberFormatException e) {
                        Logger.error("Failed to parse credit");
                        e.printStackTrace();
                    }

                    final String grade = listItem.getString("score");
                    // Same fallback as for credit: a bad gradePoint becomes 0, and the row is
                    // kept.
                    float gradePoint = 0;
                    try {
                        gradePoint = Float.valueOf(listItem.getString("gradePoint"));
                    } catch (NumberFormatException e) {
                        Logger.error("Failed to parse grade point");
                        e.printStackTrace();
                    }

                    final String makeupGrade = listItem.getString("makeup");
                    // The makeup grade is put only when it is non-empty, so rows without one leave
                    // that column unset.
                    final boolean hasMakeupGrade = !TextUtils.isEmpty(makeupGrade);

                    // These keys match the column names declared in GradesTable.
                    final ContentValues values = new ContentValues();
                    values.put("identifier", identifier);
                    values.put("year", year.toInt());
                    values.put("termLong", term.toInt());
                    values.put("code", courseCode);
                    values.put("name", courseName);
                    values.put("credit", credit);
                    values.put("grade", grade);
                    values.put("gradePoint", gradePoint);
                    if (hasMakeupGrade) {
                        values.put("makeupGrade", makeupGrade);
                    }

                    valuesList.add(values);
                }
            }

            // All three GPA variants and the credit total are computed over every course from
            // every semester collected above, not per semester.
            final float gpa4 = GradeHelper.calculateGpa(valuesList, GradeHelper.GradeMode.CAPPED_POINT);
            final float gpa5 = GradeHelper.calculateGpa(valuesList, GradeHelper.GradeMode.POINT);
            final float gpa100 = GradeHelper.calculateGpa(valuesList, GradeHelper.GradeMode.SCORE);
            final float totalCredit = GradeHelper.totalCredit(valuesList);
            NativeOverviewStatistics statisticsToUpdate = statistics.getNativeOverview();
            // On the first sync the overview is created with both diffs at 0. Later syncs first
            // record how far the new values moved from the stored ones before overwriting them;
            // for example, a stored gpa4 of 3.20 and a new value of 3.50 give a gpa4Diff of 0.30.
            if (statisticsToUpdate == null) {
                statisticsToUpdate = new NativeOverviewStatistics(totalCredit, gpa4, gpa5, gpa100, 0f, 0f);
            } else {
                final float gpa4Diff = gpa4 - statisticsToUpdate.getGpa4();
                final float gpa100Diff = gpa100 - statisticsToUpdate.getGpa100();
                statisticsToUpdate.setGpa4Diff(gpa4Diff);
                statisticsToUpdate.setGpa100Diff(gpa100Diff);
                statisticsToUpdate.setGpa4(gpa4);
                statisticsToUpdate.setGpa5(gpa5);
                statisticsToUpdate.setGpa100(gpa100);
                statisticsToUpdate.setCredit(totalCredit);

                // The diff visibility preferences are switched on only when both the 4-point and
                // the 100-point GPA changed; nothing here ever switches them off.
                if (gpa4Diff != 0 && gpa100Diff != 0) {
                    PreferenceHelper.setBooleanPref(
                            "pref_key_statistics_all_diff_visibility", true, context);
                    PreferenceHelper.setBooleanPref(
                            "pref_key_statistics_major_diff_visibility", true, context);
                }
            }
            statistics.setNativeOverview(statisticsToUpdate);
            final ContentResolver resolver = context.getContentResolver();
            // The target is CONTENT_URI/<accountName>/grades, and the same URI is also passed in
            // the extras under uri.
            final Uri uri = Uri.withAppendedPath(
                    Uri.withAppendedPath(ProviderContract.CONTENT_URI, accountName),
                    "grades");
            final Bundle args = new Bundle();
            args.putParcelable("uri", uri);
            args.putParcelableArrayList("valuesList", valuesList);
            // The provider's replace method receives the full row list. A null result counts as
            // success, and only an explicit false success flag fails the sync, before the entry
            // count or the statistics are touched.
            final Bundle result = resolver.call(uri, "replace", null, args);
            if (result != null && !result.getBoolean("success")) {
                throw new SyncFailureException("sync() failed when syncing grades");
            }
            // syncResult may be null; then only the counter update is skipped, and it is still
            // handed to writeStatistics.
            if (syncResult != null) {
                syncResult.stats.numEntries += valuesList.size();
            }
            StatisticsSync.writeStatistics(accountName, syncResult, context, statistics);
        } catch (JSONException e) {
            throw new SyncDataException(e);
        }
    }
}
