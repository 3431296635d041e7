/*
 * Reads, rebuilds and writes the key-value rows of the statistics table. readStatistics parses
 * every row into a Statistics object. parseAndSync builds an overview from server JSON,
 * syncOverview reloads the stored one, and both pass it to updateStatistics. updateStatistics
 * merges that overview into the stored statistics, recomputes per-semester credit, course count
 * and weekly class load from the course summary rows, and stores everything through
 * writeStatistics in one provider replace call. For full accounts, parseAndSync calls
 * cacheLocalGrades first, because the new overview's differences are computed from the static
 * fields it fills.
 */
package com.dorlania.mobile3.academic.statistics.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dorlania.mobile3.academic.acal.info.Semester;
import com.dorlania.mobile3.academic.acal.info.Term;
import com.dorlania.mobile3.academic.acal.info.Year;
import com.dorlania.mobile3.academic.course.time.CourseTime;
import com.dorlania.mobile3.academic.grade.GradeHelper;
import com.dorlania.mobile3.academic.statistics.info.NativeOverviewStatistics;
import com.dorlania.mobile3.academic.statistics.info.OverviewGrsStatistics;
import com.dorlania.mobile3.academic.statistics.info.OverviewStatistics;
import com.dorlania.mobile3.academic.statistics.info.SemesterStatistics;
import com.dorlania.mobile3.academic.statistics.info.Statistics;
import com.dorlania.mobile3.account.helper.AccountHelper;
import com.dorlania.mobile3.content.ProviderContract;
import com.dorlania.mobile3.content.SyncState;
import com.dorlania.mobile3.sync.SyncDataException;
import com.dorlania.mobile3.sync.SyncFailureException;
import com.dorlania.mobile3.util.GsonProvider;
import com.dorlania.mobile3.util.Logger;
import com.dorlania.mobile3.util.PreferenceHelper;
import com.dorlania.mobile3.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stored overview values read by cacheLocalGrades and used by parseAndSync to compute differences.
 * They are static and are reset to zero at the start of each read, so a missing row leaves zeros.
 */
public final class StatisticsSync {

    /**
     * nativeGpa is filled from the native overview's gpa5 value, not a plain gpa.
     */
    private static float     nativeGpa;
    private static float     nativeCredit;
    private static float     gpa;
    private static float     credit;
    /**
     * These share names with parseAndSync locals, which is why that method qualifies them with the
     * class name.
     */
    private static float     majorGpa;
    private static float     majorCredit;

    /**
     * Unlike the loader, this closes its cursor. Semesters start as an empty list, so with no
     * semesters row the list passed on is empty rather than null.
     */
    public static Statistics readStatistics(Context context) {
        OverviewGrsStatistics       overviewGrs;
        OverviewStatistics          overview;
        NativeOverviewStatistics    nativeOverview;
        List<SemesterStatistics>    semesters;

        Cursor cursor = context.getContentResolver().query(
                ProviderContract.Uris.statisticsUri(context),
                null, null, null, null);

        overviewGrs     = null;
        overview        = null;
        nativeOverview  = null;
        semesters       = new ArrayList<>(10);

        if (cursor != null) {
            try {
                // Forces the query to run so a failure closes the cursor before rethrowing.
                cursor.getCount();
            } catch (RuntimeException ex) {
                cursor.close();
                throw ex;
            }

            int keyColumn   = cursor.getColumnIndex("key");
            int valueColumn = cursor.getColumnIndex("value");

            while (cursor.moveToNext()) {
                String key     = cursor.getString(keyColumn);
                String value   = cursor.getString(valueColumn);

                // Same key dispatch as StatisticsLoader; unknown keys are logged and skipped.
                switch (key) {
                    case "overview":
                        if (!AccountHelper.isActiveAccountShort(context)) {
                            overview = GsonProvider.getGson().fromJson(value, OverviewStatistics.class);
                        }
                        else {
                            overviewGrs = GsonProvider.getGson().fromJson(value, OverviewGrsStatistics.class);
                        }
                        break;

                    case "semesters":
                        semesters = GsonProvider.getGson().fromJson(value, StatisticsLoader.semesterListType);
                        break;

                    case "native_overview":
                        nativeOverview = GsonProvider.getGson().fromJson(value, NativeOverviewStatistics.class);
                        break;

                    default:
                        Logger.error("Unexpected key in statistics table: " + key);
                }
            }

            cursor.close();
        }

        // Short accounts get no native overview even when a native_overview row exists.
        if (!AccountHelper.isActiveAccountShort(context))
            return new Statistics(overview, semesters, nativeOverview);
        else
            return new Statistics(overviewGrs, semesters);
    }

    /**
     * Recomputes the derived semester statistics from the stored overview without new server data.
     * It reads the overview row, parses it with the class chosen by the account name, then runs
     * updateStatistics. A missing row only logs and returns; a null cursor or bad JSON throws
     * SyncFailureException.
     */
    public static void syncOverview(String account, Context context, SyncResult syncResult)
            throws SyncFailureException {
        Cursor cursor = context.getContentResolver().query(ProviderContract.Uris
                        .statisticsUri(context), null, "key=?",
                new String[] {"overview"}, null);
        if (cursor == null) {
            throw new SyncFailureException("Querying statistics returned null");
        }

        String  value;

        try {
            // Only the first matching row is read; further overview rows are ignored.
            if (cursor.moveToFirst()) {
                value = cursor.getString(
                        cursor.getColumnIndex("value"));
            } else {
                Logger.error("Failed to find local overview statistics, skipping sync locally");
                return;
            }
        }
        finally {
            cursor.close();
        }

        // The shape is chosen from the account argument, while readStatistics inside
        // updateStatistics checks the active account; both must agree for the overview to be read
        // back.
        if (!AccountHelper.isShortName(account)) {
            OverviewStatistics overviewStatistics;
            try {
                overviewStatistics = GsonProvider.getGson().fromJson(value, OverviewStatistics.class);
            }
            catch (JsonSyntaxException e) {
                throw new SyncFailureException("Failed to parse local overview statistics");
            }

            updateStatistics(account, overviewStatistics, null, context, syncResult);
        }
        else {
            OverviewGrsStatistics overviewGrsStatistics;
            try {
                overviewGrsStatistics = GsonProvider.getGson().fromJson(value, OverviewGrsStatistics.class);
            }
            catch (JsonSyntaxException e) {
                throw new SyncFailureException("Failed to parse local overview statistics");
            }

            updateStatistics(account, null, overviewGrsStatistics, context, syncResult);
        }
    }

    /**
     * Always sends a semesters row. It then sends an overview row from whichever overview is set,
     * and a native_overview row when one is present. All rows go in one "replace" call on the
     * account's statistics URI.
     */
    public static void writeStatistics(String account, SyncResult syncResult,
                                       Context context, Statistics statistics)
            throws SyncFailureException {
        List<SemesterStatistics>    semesters;
        Gson                        gson;
        ContentResolver             contentResolver;

        // Semesters are serialized even when null; Gson writes that as the JSON literal null.
        semesters       = statistics.getSemesters();
        gson            = GsonProvider.getGson();
        contentResolver = context.getContentResolver();

        ArrayList<ContentValues> valuesList = new ArrayList<>(5);

        ContentValues values = new ContentValues();
        values.put("key", "semesters");
        values.put("value", gson.toJson(semesters));
        valuesList.add(values);

        if (statistics.getOverview() != null) {
            values = new ContentValues();
            values.put("key", "overview");
            values.put("value", gson.toJson(statistics.getOverview()));
            valuesList.add(values);
        }

        if (statistics.getNativeOverview() != null) {
            values = new ContentValues();
            values.put("key", "native_overview");
            values.put("value", gson.toJson(statistics.getNativeOverview()));
            valuesList.add(values);
        }

        if (statistics.getOverviewGrs() != null) {
            values = new ContentValues();
            values.put("key", "overview");
            values.put("value", gson.toJson(statistics.getOverviewGrs()));
            valuesList.add(values);
        }

        Uri uri = ProviderContract.Uris.statisticsUri(account);
        Bundle replaceArgs = new Bundle();
        replaceArgs.putParcelable("uri", uri);
        replaceArgs.putParcelableArrayList("valuesList", valuesList);
        // The URI and rows travel in the extras bundle under "uri" and "valuesList"; the
        // provider's replace method consumes them.
        Bundle replaceResult = contentResolver.call(uri, "replace", null, replaceArgs);

        // A null bundle counts as success; only an explicit false "success" throws.
        if (replaceResult != null && !replaceResult.getBoolean("success")) {
            throw new SyncFailureException("sync() failed when syncing statistics");
        }

        if (syncResult != null) {
            // Counts the rows sent, e.g. semesters plus overview adds 2.
            syncResult.stats.numEntries += valuesList.size();
        }
    }

    /**
     * Merges the given overview into freshly read local statistics, recomputes every semester's
     * target credit, course count and classes per week from the course summary rows, then writes
     * everything back. One of overview or overviewGrs is used, chosen by the account name.
     */
    private static void updateStatistics(String account, OverviewStatistics overview, OverviewGrsStatistics overviewGrs,
                                         Context context, SyncResult syncResult)
            throws SyncFailureException {
        Gson                                gson;
        List<ContentValues>                 valuesList;
        ContentResolver                     contentResolver;
        Map<Semester, CourseTally>  courseTallies;
        Statistics                          localStatistics;
        List<SemesterStatistics>            semesters;
        Cursor                              cursor;

        gson            = GsonProvider.getGson();
        valuesList      = new ArrayList<>();

        // Overview
        ContentValues values = new ContentValues();
        values.put("key", "overview");
        String json = !AccountHelper.isShortName(account) ?
                      gson.toJson(overview) : gson.toJson(overviewGrs);
        values.put("value", json);
        valuesList.add(values);

        contentResolver = context.getContentResolver();

        // A TreeMap keeps semesters in natural order, so new semesters are appended in that order;
        // put throws ClassCastException if Semester is not Comparable.
        courseTallies   = new TreeMap<>();

        // Load the locally stored statistics
        localStatistics = StatisticsSync.readStatistics(context);

        if (!AccountHelper.isShortName(account)) {
            // Only the overview part is replaced; semesters and the native overview come from
            // storage.
            localStatistics.setOverview(overview);
        }
        else {
            localStatistics.setOverviewGrs(overviewGrs);
        }

        semesters       = localStatistics.getSemesters();

        cursor = contentResolver
                .query(ProviderContract.Uris.summaryUri(context), null, null, null, null);
        if (cursor == null) {
            throw new SyncFailureException("Querying courses returned null");
        }

        try {

            int yearColumn      = cursor.getColumnIndex("year");
            int termColumn      = cursor.getColumnIndex("term");
            int timeColumn      = cursor
                    .getColumnIndex("time");
            int creditColumn    = cursor
                    .getColumnIndex("credit");

            // _sync_type holds a SyncState ordinal. Only rows in state NONE add to the counts, yet
            // every row still creates a tally, so a semester whose rows are all pending ends with
            // zeros.
            int typeColumn = cursor
                    .getColumnIndex("_sync_type");

            while (cursor.moveToNext()) {
                int     type;
                Term    term;
                type = cursor.getInt(typeColumn);

                term = Term.of(cursor.getInt(termColumn));
                // The key uses term.toLongTerm(), so courses whose terms map to the same long term
                // share one tally.
                Semester key = Semester.of(Year.of(cursor.getInt(yearColumn)), term.toLongTerm());

                CourseTally tally = courseTallies.get(key);
                if (tally == null) {
                    tally = new CourseTally();
                    courseTallies.put(key, tally);
                }

                if (type == SyncState.NONE.ordinal()) {
                    tally.numberOfCourses += 1;
                }

                // A zero credit falls back to exams_credit, whose index is looked up by name on
                // each such row.
                float credit = cursor.getFloat(creditColumn);
                if (credit == 0) {
                    credit = cursor.getFloat(
                            cursor.getColumnIndex("exams_credit"));
                }

                if (type == SyncState.NONE.ordinal()) {
                    tally.targetCredit += credit;
                }

                // Class hours for each course
                if (!cursor.isNull(timeColumn)) {
                    String time = cursor.getString(timeColumn);

                    if (!TextUtils.isEmpty(time)) {
                        // Multiple time slots are joined by '|'. Each slot is parsed separately,
                        // and a malformed one is skipped after printing its stack trace.
                        String[] times = StringUtil.split(time, "\\|");
                        for (String s : times) {
                            CourseTime t;
                            try {
                                t = CourseTime.parse(s);
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                                continue;
                            }

                            // A slot that carries its own term overrides the course's term when
                            // weighting.
                            Term courseTerm = t.hasTerm() ? t.term : term;

                            // The weight halves for a short term and again for a slot not held
                            // every week. For example, a three-class slot every other week in a
                            // short term adds 3 × 0.5 × 0.5 = 0.75 classes per week.
                            float weight = 1.0f;
                            if (courseTerm.isShortTerm()) {
                                weight /= 2.0f;
                            }

                            if (t.week != CourseTime.Frequency.ALL) {
                                weight /= 2.0f;
                            }

                            // Slots are parsed for every row, but only rows in state NONE add to
                            // the tally.
                            if (type == SyncState.NONE.ordinal()) {
                                tally.classesPerWeek += t.classIndexes.length * weight;
                            }
                        }
                    }
                }
            }
        }
        finally {
            cursor.close();

        }

        // Compute and update the value back to database
        // reset all
        for (SemesterStatistics semesterStatistics : semesters) {
            // Zeroing first means semesters without summary rows end at zero instead of keeping
            // stale values.
            semesterStatistics.setTargetCredit(0.0f);
            semesterStatistics.setClassesPerWeek(0.0f);
            semesterStatistics.setNumberOfCourses(0);
        }

        for (Map.Entry<Semester, CourseTally> entry : courseTallies.entrySet()) {
            CourseTally tally = entry.getValue();
            boolean foundSemester = false;
            for (SemesterStatistics semesterStatistics : semesters) {
                // The loop does not stop at the first match, so every stored entry for this
                // semester is updated.
                if (semesterStatistics.getSemester().equals(entry.getKey())) {
                    semesterStatistics.setTargetCredit(tally.targetCredit);
                    semesterStatistics.setClassesPerWeek(
                            tally.classesPerWeek);
                    semesterStatistics.setNumberOfCourses(
                            tally.numberOfCourses);
                    foundSemester = true;
                }
            }
            // A semester found in the summary but not in storage is appended, with 0 for the two
            // values the constructor takes before target credit.
            if (!foundSemester)
                semesters.add(new SemesterStatistics(entry.getKey(), 0.0f, 0.0f,
                        tally.targetCredit, tally.numberOfCourses, tally.classesPerWeek));
        }

        // Writes the whole merged statistics, not only the overview.
        writeStatistics(account, syncResult,
                context, localStatistics);
    }

    /**
     * Per-semester sums over summary rows in state NONE; all fields start at zero.
     */
    static final class CourseTally {
        public float    targetCredit;
        public float    classesPerWeek;
        public int      numberOfCourses;

        public CourseTally() {
        }
    }

    /**
     * Parses server statistics JSON and stores it through updateStatistics. For full accounts, the
     * new overview carries its change since the stored one. For short accounts, the last four
     * values are passed as zeros. A missing key or malformed JSON becomes SyncDataException, while
     * Float.valueOf on a non-numeric string throws NumberFormatException, which is not wrapped.
     */
    public static void parseAndSync(String account, String data, Context context, SyncResult result)
           throws SyncFailureException, SyncDataException {
        if (!AccountHelper.isShortName(account)) {
            OverviewStatistics  overview;

            try {
                JSONObject  object;
                object = new JSONObject(data);

                float totalGpa      = Float.valueOf(object.getString("averageGradePoint"));
                float totalCredit   = Float.valueOf(object.getString("totalCredit"));
                float majorGpa      = Float.valueOf(object.getString("averageGradePointMajor"));
                float majorCredit   = Float.valueOf(object.getString("totalCreditMajor"));

                // Must run before the differences below because it refills the static fields; it
                // throws SyncFailureException if stored rows fail to parse.
                cacheLocalGrades(context);

                // fall back to the native statistics when the server returns zero
                if (totalGpa == 0 && nativeGpa != 0) {
                    totalGpa = nativeGpa;
                }
                if (totalCredit == 0 && nativeCredit != 0) {
                    totalCredit = nativeCredit;
                }

                // Each difference is the new value minus the cached one, e.g. a stored gpa of 3.40
                // and a server value of 3.52 give about 0.12. Major values have no native
                // fallback.
                overview = new OverviewStatistics(totalGpa, totalCredit,
                        majorGpa, majorCredit,
                        (float) (totalGpa - gpa),
                        (float) (totalCredit - credit),
                        (float) (majorGpa - StatisticsSync.majorGpa),
                        (float) (majorCredit - StatisticsSync.majorCredit));

                // Both difference displays are switched on after every successful parse, before
                // the data is stored.
                PreferenceHelper.setBooleanPref(
                        "pref_key_statistics_all_diff_visibility", true, context);
                PreferenceHelper.setBooleanPref(
                        "pref_key_statistics_major_diff_visibility", true, context);
            }
            catch(JSONException e){
                throw new SyncDataException(e);
            }

            StatisticsSync.updateStatistics(account,
                    overview, null, context, result);
        }
        else {
            OverviewGrsStatistics overviewGrs;

            try {
                JSONObject  object;
                object = new JSONObject(data);

                // Short accounts read their own set of current and target keys; each must be
                // present or getString throws JSONException.
                float currentCredit         = Float.valueOf(object.getString("totalCredit"));
                float currentPublicCredit   = Float.valueOf(object.getString("publicDegreeCredit"));
                float currentMajorCredit       = Float.valueOf(object.getString("majorCredit"));
                float currentDegreeCredit   = Float.valueOf(object.getString("majorDegreeCredit"));
                float targetCredit          = Float.valueOf(object.getString("totalCreditTarget"));
                float targetPublicCredit    = Float.valueOf(object.getString("publicDegreeCreditTarget"));
                float targetMajorCredit        = Float.valueOf(object.getString("majorCreditTarget"));
                float targetDegreeCredit    = Float.valueOf(object.getString("majorDegreeCreditTarget"));
                float gpa                   = Float.valueOf(object.getString("gradePoint"));
                float majorGpa                 = Float.valueOf(object.getString("gradePointMajor"));

                // The last four arguments are 0, and cacheLocalGrades is never called on this
                // path.
                overviewGrs = new OverviewGrsStatistics(currentCredit,
                                   currentPublicCredit, currentMajorCredit,
                                   currentDegreeCredit, targetCredit, targetPublicCredit,
                                   targetMajorCredit, targetDegreeCredit, gpa,
                                   majorGpa, 0, 0, 0, 0);
            }
            catch (JSONException e) {
                throw new SyncDataException(e);
            }

            StatisticsSync.updateStatistics(account,
                    null, overviewGrs, context, result);
        }
    }

    /**
     * Loads the stored overview and native overview into the static fields. Each value is
     * formatted with GradeHelper and parsed back, so differences are computed against the
     * formatted values. A parse failure zeroes that row's fields and throws SyncFailureException.
     */
    private static void cacheLocalGrades(Context context) throws SyncFailureException {
        Cursor cursor = context.getContentResolver().query(ProviderContract.Uris
                        .statisticsUri(context), null, "key=? OR key=?",
                new String[] {"overview", "native_overview"}, null);

        if (cursor == null) {
            throw new SyncFailureException("Querying statistics returned null");
        }

        try {
            // Rows may arrive in either order. With no rows, the static fields stay zero.
            gpa          = 0.0f;
            credit       = 0.0f;
            majorGpa     = 0.0f;
            majorCredit  = 0.0f;
            nativeGpa    = 0.0f;
            nativeCredit = 0.0f;
            if (cursor.moveToFirst()) {
                do {
                    String  key;
                    String  value;

                    key     = cursor.getString(
                            cursor.getColumnIndex("key"));
                    value   = cursor.getString(
                            cursor.getColumnIndex("value"));

                    if ("overview".equals(key)) {
                        try {
                            OverviewStatistics  overviewStatistics;
                            overviewStatistics = GsonProvider.getGson().fromJson(value, OverviewStatistics.class);

                            gpa         = Float.parseFloat(GradeHelper.formatGpa(overviewStatistics.getGpa()));
                            credit      = Float.parseFloat(GradeHelper.formatScore(overviewStatistics.getCredit()));
                            majorGpa    = Float.parseFloat(GradeHelper.formatGpa(overviewStatistics.getMajorGpa()));
                            majorCredit = Float.parseFloat(GradeHelper.formatScore(overviewStatistics.getMajorCredit()));
                        }
                        catch (JsonSyntaxException e) {
                            gpa         = 0.0f;
                            credit      = 0.0f;
                            majorGpa    = 0.0f;
                            majorCredit = 0.0f;

                            throw new SyncFailureException("Failed to parse local overview statistics");
                        }
                    }
                    else if ("native_overview".equals(key)) {
                        try {
                            NativeOverviewStatistics    nativeOverviewStatistics;
                            nativeOverviewStatistics = GsonProvider.getGson().fromJson(value, NativeOverviewStatistics.class);

                            nativeCredit    = Float.parseFloat(
                                    GradeHelper.formatScore(nativeOverviewStatistics.getCredit()));
                            // The gpa5 value is what parseAndSync substitutes when the server
                            // reports a zero total gpa.
                            nativeGpa       = Float.parseFloat(
                                    GradeHelper.formatGpa(nativeOverviewStatistics.getGpa5()));
                        }
                        catch (JsonSyntaxException e) {
                            nativeGpa       = 0.0f;
                            nativeCredit    = 0.0f;

                            throw new SyncFailureException("Failed to parse native local overview statistics");
                        }
                    }
                }
                while (cursor.moveToNext());
            } else {
                // No rows is not an error here; parseAndSync continues with zeros, so each
                // difference equals its new value.
                Logger.error("Failed to find local overview statistics, skipping sync locally");
            }
        }
        finally {
            cursor.close();
        }
    }
}
