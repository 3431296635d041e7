/*
 * Serves per-account SQLite data through a content provider: the first path segment of every URI
 * names an account, which selects the database file, and a static UriMatcher maps the rest of the
 * path to a table or a joined view. Reads go through query, which picks the tables, joins,
 * projection map and default sort order for each match code. Writes to courses, exams and events
 * also record each local change in a separate user table, tagged with a SyncState and a _sync_id.
 * call("sync") later rebuilds those tables from server rows and replays the recorded changes on
 * top, while call("replace") empties and refills buses, grades or statistics. Inserting, updating
 * or syncing events also regenerates the instances table through CalendarSyncHelper, and
 * successful writes notify observers and, for some URIs, refresh the calendar widgets.
 */
package com.dorlania.mobile3.content;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorlania.mobile3.calendar.schema.CalendarSyncHelper;
import com.dorlania.mobile3.calendar.appwidget.WidgetUpdater;
import com.dorlania.mobile3.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no instance fields. Each operation fetches its database from AppDatabase.getInstance, and
 * all routing tables are static and built once in the static initializer.
 */
public class MobileProvider extends ContentProvider {

    /**
     * Match codes returned by uriMatcher. The _LIST codes name collection URIs and the _ITEM codes
     * name URIs ending in a numeric row id. The switches in getType, query, insertRecord,
     * replaceRecords, syncRecords, deleteRecords and updateRecords each throw
     * IllegalArgumentException for a code they do not list.
     */
    private static final int VERSIONS_LIST = 0;
    private static final int VERSIONS_ITEM = 1;

    private static final int BUSES_LIST = 2;
    private static final int BUSES_ITEM = 3;

    private static final int COURSES_LIST = 4;
    private static final int COURSES_ITEM = 5;
    private static final int COURSES_SUMMARY = 6;
    private static final int COURSES_SEMESTERS = 7;

    private static final int GRADES_LIST = 8;
    private static final int GRADES_ITEM = 9;
    private static final int GRADES_BY_SEMESTER = 10;

    private static final int EXAMS_LIST = 11;
    private static final int EXAMS_ITEM = 12;
    private static final int EXAMS_SUMMARY = 13;
    private static final int EXAMS_SEMESTERS = 14;

    private static final int STATISTICS_LIST = 15;
    private static final int STATISTICS_ITEM = 16;

    private static final int CALENDARS_LIST = 17;
    private static final int CALENDARS_ITEM = 18;

    private static final int EVENTS_LIST = 19;
    private static final int EVENTS_ITEM = 20;

    private static final int INSTANCES_LIST = 21;
    private static final int INSTANCES_ITEM = 22;
    private static final int INSTANCES_LIST_WITH_EVENTS_AND_CALENDARS = 23;
    private static final int INSTANCES_ITEM_WITH_EVENTS_AND_CALENDARS = 24;

    private static final int TODOS_LIST = 25;
    private static final int TODOS_ITEM = 26;

    /**
     * The codes only need to be distinct, and they are (0 to 32). Their numeric order carries no
     * meaning, so this one can sit outside its group.
     */
    private static final int COURSES_DETAIL = 27;

    private static final int HOMEWORK_LIST = 28;
    private static final int HOMEWORK_ITEM = 29;

    private static final int PUSH_LIST = 30;
    private static final int PUSH_ITEM = 31;
    private static final int PUSH_UNREAD_LIST = 32;

    /**
     * In each pattern '*' stands for the account segment and '#' for a numeric id. So
     * acct/courses/7 matches COURSES_ITEM, while acct/courses/summary matches COURSES_SUMMARY,
     * because "summary" is not a number.
     */
    private static final UriMatcher uriMatcher;

    /**
     * Projection maps for joined or aggregated views. Keys are the column names callers ask for
     * and values are the SQL that SQLiteQueryBuilder writes in their place. Names are qualified
     * with their table, and columns present in several joined tables get distinct aliases, for
     * example exams.credit AS exams_credit.
     */
    private static final Map<String, String> coursesProjection;
    private static final Map<String, String> detailProjection;
    private static final Map<String, String> semestersProjection;
    private static final Map<String, String> gradesBySemesterProjection;
    private static final Map<String, String> examsSummaryProjection;
    private static final Map<String, String> examsSemesterProjection;
    private static final Map<String, String> instancesProjection;
    private static final Map<String, String> instancesSyncProjection;

    /**
     * Resolves the database for the account named in the URI; acct/courses/7 leads to acct.db.
     */
    private AppDatabase getDatabaseForUri(Uri uri) {
        String account = getFirstPathSegment(uri);
        return getDatabaseHelper(account);
    }

    /**
     * Each account has its own database file, named after the account with a .db suffix. It is
     * looked up again on every operation rather than cached in this provider.
     */
    private AppDatabase getDatabaseHelper(String account) {
        return AppDatabase.getInstance(getContext(),
                account + ".db");
    }

    /**
     * Returns the account segment. A URI with an empty path makes get(0) throw
     * IndexOutOfBoundsException, so every URI must carry at least the account.
     */
    private static String getFirstPathSegment(Uri uri) {
        List<String> pathSegments = uri.getPathSegments();
        // pathSegments must have at least 1 segment
        return pathSegments.get(0);
    }

    /**
     * Notifies content observers of the URI without asking for a network sync; the third argument
     * is false. It then refreshes the calendar widgets only when the URI matches the instances
     * list or item pattern, or matches no pattern at all. Item URIs of other tables, such as
     * acct/events/42, only notify observers.
     */
    private void notifyUriChange(Uri uri) {
        Context context = getContext();
        ContentResolver cr = context.getContentResolver();
        cr.notifyChange(uri, null, false);
        switch (uriMatcher.match(uri)) {
            case INSTANCES_LIST:
            case INSTANCES_ITEM:
            case UriMatcher.NO_MATCH:
                WidgetUpdater.updateWidgets(context,
                        "com.dorlania.mobile3.calendar.appwidget.Provider.action.UPDATE_CONTENT");
        }
    }

    /**
     * Inserts one row and returns its content URI, or null when the database rejects the row.
     * Syncable tables (courses, exams, events) write a user-table entry and the main row in one
     * transaction and modify the caller's ContentValues. The other tables use REPLACE. Notifying
     * the inserted row's URI is left to the caller; only the instances URI is notified here.
     */
    private Uri insertRecord(Uri uri, ContentValues values) {
        String table;
        boolean sync = false;
        boolean createInstances = false;
        switch (uriMatcher.match(uri)) {
            case VERSIONS_LIST:
                table = "versions";
                break;
            case GRADES_LIST:
                table = "grades";
                break;
            case COURSES_LIST:
                table = "courses";
                sync = true;
                break;
            case EXAMS_LIST:
                table = "exams";
                sync = true;
                break;
            case STATISTICS_LIST:
                table = "statistics";
                break;
            case CALENDARS_LIST:
                table = "calendars";
                break;
            case EVENTS_LIST:
                sync = true;
                table = "events";
                createInstances = true;
                break;
            case TODOS_LIST:
                table = "todos";
                break;
            case HOMEWORK_LIST:
                table = "homework";
                break;
            case PUSH_LIST:
                table = "push";
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri " + uri);
        }

        SQLiteDatabase db = getDatabaseForUri(uri).getWritableDatabase();
        long rowId;
        // Callers must not set the sync columns. They are assigned here so that every locally
        // added row is ADDED and its _sync_id equals the _id of its user-table entry.
        // deleteRecords, updateRecords and syncRecords rely on that when they look the entry up by
        // _id.
        if (sync) {
            if (values.containsKey("_sync_id"))
                throw new IllegalArgumentException("ContentValues should not contain _sync_id");
            if (values.containsKey("_sync_type"))
                throw new IllegalArgumentException("ContentValues should not contain _sync_type");

            values.put("_sync_type", SyncState.ADDED.ordinal());

            // Both inserts share a transaction, so the main row never exists without its
            // user-table entry. If the second insert throws, setTransactionSuccessful is skipped
            // and endTransaction rolls the first insert back.
            db.beginTransaction();
            try {
                // The user-table row id becomes the _sync_id. For example, a user row inserted
                // with id 15 makes the main row carry _sync_id 15 and _sync_type ADDED.
                long syncId = db.insertOrThrow(ProviderContract.toUserTableName(table), null,
                        values);
                values.put("_sync_id", syncId);
                rowId = db.insertOrThrow(table, null, values);
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
                return null;
            } finally {
                db.endTransaction();
            }
        } else {
            try {
                // REPLACE removes any row that conflicts on a unique key before inserting. A
                // values set carrying an existing _id therefore overwrites that row instead of
                // failing.
                rowId = db.replaceOrThrow(table, null, values);
            } catch (SQLException e) {
                e.printStackTrace();
                return null;
            }
        }

        // Instance generation runs in a transaction of its own after the event insert has
        // finished. If it fails, the event row remains and its URI is still returned; only the
        // instances notification is skipped.
        boolean shouldReturn = true;
        if (createInstances) {
            // Re-reads the new event by its row id, for example "_id=42". CalendarSyncHelper gets
            // the cursor only when it holds exactly one row; any other count is logged and nothing
            // is generated.
            Cursor cursor = db.query("events", null, "_id=" + rowId,
                    null, null, null, null);
            if (cursor == null) {
                Logger.error("Querying inserted event returned null");
            } else if (cursor.getCount() == 1) {
                db.beginTransaction();
                try {
                    CalendarSyncHelper.insertInstances(cursor, db);
                    db.setTransactionSuccessful();
                } catch (SQLException e) {
                    Logger.error("Unable to generate instances for inserting event: " + values.toString());
                    e.printStackTrace();
                    shouldReturn = false;
                } finally {
                    db.endTransaction();
                    cursor.close();
                }
                if (shouldReturn) {
                    notifyUriChange(ProviderContract.Uris.instancesUri(getFirstPathSegment(uri)));
                }
            } else {
                Logger.error("Querying inserted event returned cursor with" +
                        " unexpected count: " + cursor.getCount());
                cursor.close();
            }
        }

        // Appends the main-table row id to the list URI, so acct/events with row 42 gives
        // acct/events/42. For syncable tables this is the main row's id, not the user-table id.
        return ContentUris.withAppendedId(uri, rowId);
    }

    /**
     * Handles call("replace"). The extras must hold the target list URI under "uri" and an
     * ArrayList of ContentValues under "valuesList"; a missing key throws before any database
     * work. The result Bundle carries "success", which is false when one of the caught exceptions
     * occurs.
     */
    private Bundle replaceRecords(Bundle extras) {
        if (!extras.containsKey("uri"))
            throw new IllegalArgumentException("extras should contain EXTRA_URI");
        if (!extras.containsKey("valuesList"))
            throw new IllegalArgumentException("extras should contain EXTRA_VALUES_LIST");

        Bundle result = new Bundle();
        Uri uri = extras.getParcelable("uri");
        ArrayList<ContentValues> valuesList = extras.getParcelableArrayList("valuesList");

        String table;
        // Only buses, grades and statistics lists can be replaced this way.
        switch (uriMatcher.match(uri)) {
            case BUSES_LIST:
                table = "buses";
                break;
            case GRADES_LIST:
                table = "grades";
                break;
            case STATISTICS_LIST:
                table = "statistics";
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri " + uri);
        }

        SQLiteDatabase db = getDatabaseForUri(uri).getWritableDatabase();
        // yieldIfContendedSafely may commit the work done so far and begin a new transaction when
        // another thread is waiting for the database. A later rollback therefore only undoes the
        // steps after the last yield.
        db.beginTransaction();
        try {
            // The list replaces the table's contents rather than merging with them; an empty list
            // leaves the table empty.
            db.delete(table, null, null);
            db.yieldIfContendedSafely();
            for (ContentValues values : valuesList) {
                // insert returns -1 instead of throwing when it cannot store a row, and the value
                // is not checked. Such a row is dropped while the loop carries on.
                db.insert(table, null, values);
                db.yieldIfContendedSafely();
            }
            db.setTransactionSuccessful();
        } catch (IllegalArgumentException | IllegalStateException | SQLException e) {
            e.printStackTrace();
            result.putBoolean("success", false);
            return result;
        } finally {
            db.endTransaction();
        }
        // Observers hear of the change only after endTransaction, and only on the success path.
        notifyUriChange(uri);
        result.putBoolean("success", true);
        return result;
    }

    /**
     * Handles call("sync") for courses, exams or events, with the same extras and result keys as
     * replaceRecords. The main table is rebuilt from the server rows, then every change recorded
     * in the matching user table is replayed on top of it. This method does not clear the user
     * table, and for events it rebuilds the whole instances table.
     */
    private Bundle syncRecords(Bundle extras) {
        if (!extras.containsKey("uri"))
            throw new IllegalArgumentException("extras should contain EXTRA_URI");
        if (!extras.containsKey("valuesList"))
            throw new IllegalArgumentException("extras should contain EXTRA_VALUES_LIST");

        Bundle result = new Bundle();
        Uri uri = extras.getParcelable("uri");
        ArrayList<ContentValues> valuesList = extras.getParcelableArrayList("valuesList");

        boolean createInstances = false;
        String table;
        switch (uriMatcher.match(uri)) {
            case COURSES_LIST:
                table = "courses";
                break;
            case EXAMS_LIST:
                table = "exams";
                break;
            case EVENTS_LIST:
                createInstances = true;
                table = "events";
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri " + uri);
        }

        SQLiteDatabase db = getDatabaseForUri(uri).getWritableDatabase();
        db.beginTransaction();
        try {
            // Clears the main table first, so the server list is the new base that local changes
            // are applied to.
            db.delete(table, null, null);
            db.yieldIfContendedSafely();
            for (ContentValues values : valuesList) {
                // Server rows must carry the server's _sync_id and no _sync_type, because
                // _sync_type is only set on rows that carry local changes. A row breaking this
                // throws, and the catch below reports failure.
                if (!values.containsKey("_sync_id"))
                    throw new IllegalArgumentException("Column _sync_id not found");
                if (values.containsKey("_sync_type"))
                    throw new IllegalArgumentException("Column _sync_type found");

                db.insert(table, null, values);
                db.yieldIfContendedSafely();
            }

            // Each user-table row records one local change: a _sync_type and, except for ADDED
            // rows, the _sync_id of the server row it changes.
            String userTable = ProviderContract.toUserTableName(table);
            Cursor cursor = db.query(userTable, null, null, null, null, null, null);
            // Returning here skips setTransactionSuccessful, so endTransaction in the finally
            // block rolls back the work done since the last yield.
            if (cursor == null) {
                Logger.error("Querying user table returned null");
                result.putBoolean("success", false);
                return result;
            }

            try {
                while (cursor.moveToNext()) {
                    String syncId = null;
                    long _id = -1;
                    SyncState syncState = null;
                    ContentValues values = new ContentValues();
                    // Copies every non-null column except _id into values, keeping blobs as bytes
                    // and reading other types as strings, while picking out _id, _sync_id and
                    // _sync_type. The copy includes _sync_type, so replayed rows keep their local
                    // state in the main table.
                    int columnCount = cursor.getColumnCount();
                    for (int i = 0; i < columnCount; i++) {
                        String name = cursor.getColumnName(i);
                        switch (name) {
                            case "_id":
                                _id = cursor.getLong(i);
                                break;
                            case "_sync_id":
                                syncId = cursor.getString(i);
                                break;
                            case "_sync_type":
                                syncState = SyncState.fromOrdinal(cursor.getInt(i));
                                break;
                            default: // do nothing
                        }
                        if (!cursor.isNull(i) && !name.equals("_id")) {
                            if (cursor.getType(i) == Cursor.FIELD_TYPE_BLOB)
                                values.put(name, cursor.getBlob(i));
                            else
                                values.put(name, cursor.getString(i));
                        }
                    }

                    // ADDED rows need no _sync_id, because it is derived from their own _id; every
                    // other state must name the server row it changes.
                    if (syncState == null)
                        throw new IllegalStateException("Column _sync_type not found");
                    if (syncState != SyncState.ADDED && syncId == null)
                        throw new IllegalStateException("Column _sync_id not found");
                    // ADDED inserts the local row with _sync_id set to its user-table _id, for
                    // example "15" for user row 15, matching what insertRecord assigned. DELETED
                    // removes the server row again, and MODIFIED overwrites its columns with the
                    // local ones. A NONE entry in the user table is rejected.
                    switch (syncState) {
                        case NONE:
                            throw new IllegalStateException("_sync_type should not be NONE");
                        case ADDED:
                            values.put("_sync_id", Long.toString(_id));
                            db.insertOrThrow(table, null, values);
                            break;
                        case DELETED:
                            db.delete(table, "_sync_id=?", new String[]{syncId});
                            break;
                        case MODIFIED:
                            db.update(table, values, "_sync_id=?", new String[]{syncId});
                            break;
                    }
                    db.yieldIfContendedSafely();
                }
            } finally {
                cursor.close();
            }

            // The event set was rebuilt wholesale, so all instances are deleted and regenerated
            // from every event row, not just from the changed ones.
            if (createInstances) {
                Cursor instancesCursor = db.query("events", null, null, null, null, null, null);
                if (instancesCursor == null) {
                    // Thrown as SQLException so the catch below reports failure instead of letting
                    // a null cursor reach CalendarSyncHelper.
                    throw new SQLException("Querying events returned null");
                }
                try {
                    db.delete("instances", null, null);
                    db.yieldIfContendedSafely();
                    CalendarSyncHelper.insertInstances(instancesCursor, db);
                } finally {
                    instancesCursor.close();
                }
            }

            db.setTransactionSuccessful();
        } catch (IllegalArgumentException | IllegalStateException | SQLException e) {
            e.printStackTrace();
            result.putBoolean("success", false);
            return result;
        } finally {
            db.endTransaction();
        }

        // Notifications run only after the transaction has ended on the success path. Events also
        // notify the instances URI, because that table was rebuilt.
        notifyUriChange(uri);
        if (createInstances) {
            notifyUriChange(ProviderContract.Uris.instancesUri(getFirstPathSegment(uri)));
        }
        result.putBoolean("success", true);
        return result;
    }

    static {
        // Course columns joined with grades and exams. Plain names are qualified with courses. so
        // they are not ambiguous. The credit column exists in all three tables, so the grade and
        // exam credits appear under their own aliases next to the course credit.
        coursesProjection = new HashMap<>();
        coursesProjection.put("_sync_type", "courses._sync_type");
        coursesProjection.put("_id", "courses._id");
        coursesProjection.put("code", "courses.code");
        coursesProjection.put("name", "courses.name");
        coursesProjection.put("teacher", "courses.teacher");
        coursesProjection.put("credit", "courses.credit");
        coursesProjection.put("category", "courses.category");
        coursesProjection.put("determined", "courses.determined");
        coursesProjection.put("year", "courses.year");
        coursesProjection.put("term", "courses.term");
        coursesProjection.put("term_long", "courses.term_long");
        coursesProjection.put("time", "courses.time");
        coursesProjection.put("courses_credit", "courses.credit AS courses_credit");
        coursesProjection.put("grade", "grades.grade");
        coursesProjection.put("gradePoint", "grades.gradePoint");
        coursesProjection.put("makeupGrade", "grades.makeupGrade");
        coursesProjection.put("grades_credit", "grades.credit AS grades_credit");
        coursesProjection.put("exams_credit", "exams.credit AS exams_credit");

        // Detail view over courses, exams, grades and homework. Columns that clash with course
        // columns, such as location, are prefixed exams_ or homework_; homework__id is the
        // homework table's _id with that prefix.
        detailProjection = new HashMap<>();
        detailProjection.put("_sync_id", "courses._sync_id");
        detailProjection.put("_sync_type", "courses._sync_type");
        detailProjection.put("_id", "courses._id");
        detailProjection.put("code", "courses.code");
        detailProjection.put("name", "courses.name");
        detailProjection.put("teacher", "courses.teacher");
        detailProjection.put("courses_credit", "courses.credit AS courses_credit");
        detailProjection.put("credit", "courses.credit");
        detailProjection.put("category", "courses.category");
        detailProjection.put("determined", "courses.determined");
        detailProjection.put("year", "courses.year");
        detailProjection.put("term", "courses.term");
        detailProjection.put("time", "courses.time");
        detailProjection.put("location", "courses.location");
        detailProjection.put("grade", "grades.grade");
        detailProjection.put("gradePoint", "grades.gradePoint");
        detailProjection.put("makeupGrade", "grades.makeupGrade");
        detailProjection.put("grades_credit", "grades.credit AS grades_credit");
        detailProjection.put("exams_identifier", "exams.identifier AS exams_identifier");
        detailProjection.put("exams_retaken", "exams.retaken AS exams_retaken");
        detailProjection.put("exams_time_start", "exams.time_start AS exams_time_start");
        detailProjection.put("exams_time_end", "exams.time_end AS exams_time_end");
        detailProjection.put("exams_location", "exams.location AS exams_location");
        detailProjection.put("exams_seat", "exams.seat AS exams_seat");
        detailProjection.put("exams_credit", "exams.credit AS exams_credit");
        detailProjection.put("homework__id", "homework._id AS homework__id");
        detailProjection.put("homework_due", "homework.due AS homework_due");
        detailProjection.put("homework_course", "homework.course AS homework_course");
        detailProjection.put("homework_state", "homework.state AS homework_state");
        detailProjection.put("homework_timezone", "homework.timezone AS homework_timezone");
        detailProjection.put("homework_detail", "homework.detail AS homework_detail");
        detailProjection.put("homework_image", "homework.image AS homework_image");
        detailProjection.put("homework_notification", "homework.notification AS homework_notification");

        // Only year and term_long are selected. With DISTINCT in query, each semester that has
        // courses appears once.
        semestersProjection = new HashMap<>();
        semestersProjection.put("year", "courses.year");
        semestersProjection.put("term_long", "courses.term_long");

        // Credit-weighted average per group, computed as TOTAL(gradePoint*credit)/TOTAL(credit).
        // For 4.0 over 3 credits and 3.0 over 2 credits this gives (12+6)/5 = 3.6. TOTAL yields
        // 0.0 for no values, and a group whose credits sum to 0 divides by zero, which SQLite
        // evaluates to NULL.
        gradesBySemesterProjection = new HashMap<>();
        gradesBySemesterProjection.put("year", "grades.year");
        gradesBySemesterProjection.put("termLong", "grades.termLong");
        gradesBySemesterProjection.put("gradePoint",
                "TOTAL(grades.gradePoint * grades.credit) / TOTAL(grades.credit) AS gradePoint");
        gradesBySemesterProjection.put("credit", "TOTAL(grades.credit) AS credit");

        // Exam columns plus the id of the matching course under courses__id. That column is null
        // when no course shares the exam's code, year and term.
        examsSummaryProjection = new HashMap<>();
        examsSummaryProjection.put("_id", "exams._id");
        examsSummaryProjection.put("name", "exams.name");
        examsSummaryProjection.put("credit", "exams.credit");
        examsSummaryProjection.put("retaken", "exams.retaken");
        examsSummaryProjection.put("time_start", "exams.time_start");
        examsSummaryProjection.put("time_end", "exams.time_end");
        examsSummaryProjection.put("location", "exams.location");
        examsSummaryProjection.put("seat", "exams.seat");
        examsSummaryProjection.put("courses__id", "courses._id AS courses__id");

        // Year and term_end of exams, used with DISTINCT to list the semesters that have scheduled
        // exams.
        examsSemesterProjection = new HashMap<>();
        examsSemesterProjection.put("year", "exams.year");
        examsSemesterProjection.put("term_end", "exams.term_end");

        // Instance rows with their event's fields and their calendar's name, visibility and
        // builtin flag.
        instancesProjection = new HashMap<>();
        instancesProjection.put("_id", "instances._id");
        instancesProjection.put("event_id", "instances.event_id");
        instancesProjection.put("start", "instances.start");
        instancesProjection.put("end", "instances.end");
        instancesProjection.put("calendar_id", "events.calendar_id");
        instancesProjection.put("name", "events.name");
        instancesProjection.put("description", "events.description");
        instancesProjection.put("location", "events.location");
        // An event's own color wins, and a null event color falls back to its calendar's color.
        instancesProjection.put("color", "COALESCE(events.color,calendars.color) AS color");
        instancesProjection.put("calendars_name", "calendars.name AS calendars_name");
        instancesProjection.put("visible", "calendars.visible");
        instancesProjection.put("builtin", "calendars.builtin");

        // Copy of the instances map plus the owning event's _sync_id and _sync_type, used only for
        // the single-instance view. deleteRecords and updateRecords require both values for
        // events.
        instancesSyncProjection = new HashMap<>(instancesProjection);
        instancesSyncProjection.put("_sync_id", "events._sync_id");
        instancesSyncProjection.put("_sync_type", "events._sync_type");

        // NO_MATCH is what match returns when no pattern fits, and notifyUriChange treats such
        // URIs as a reason to refresh the widgets.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.dorlania.mobile3.provider",
                "*/versions", VERSIONS_LIST);
        uriMatcher.addURI("com.dorlania.mobile3.provider",
                "*/versions/#", VERSIONS_ITEM);
        uriMatcher.addURI("com.dorlania.mobile3.provider",
                "*/buses", BUSES_LIST);
        uriMatcher.addURI("com.dorlania.mobile3.provider",
                "*/buses/#", BUSES_ITEM);
        uriMatcher.addURI("com.dorlania.mobile3.provider",
                "*/courses", COURSES_LIST);
        uriMatcher.addURI("com.dorlania.mobile3.provider",
                "*/courses/#", COURSES_ITEM);
        uriMatcher.addURI("com.dorlania.mobile3.provider",
                "*/courses/summary", COURSES_SUMMARY);
        uriMatcher.addURI("com.dorlania.mobile3.provider",
                "*/courses/detail/#", COURSES_DETAIL);
        uriMatcher.addURI("com.dorlania.mobile3.provider",
                "*/courses/semesters", COURSES_SEMESTERS);
        uriMatcher.addURI("com.dorlania.mobile3.provider",
                "*/grades", GRADES_LIST);
        uriMatcher.addURI("com.dorlania.mobile3.provider",
                "*/grades/#", GRADES_ITEM);
        uriMatcher.addURI("com.dorlania.mobile3.provider",
                "*/grades/by_semester", GRADES_BY_SEMESTER);
        uriMatcher.addURI("com.dorlania.mobile3.provider",
                "*/exams", EXAMS_LIST);
        uriMatcher.addURI("com.dorlania.mobile3.provider",
                "*/exams/#", EXAMS_ITEM);
        uriMatcher.addURI("com.dorlania.mobile3.provider",
                "*/exams/summary", EXAMS_SUMMARY);
        uriMatcher.addURI("com.dorlania.mobile3.provider",
                "*/exams/semesters", EXAMS_SEMESTERS);
        uriMatcher.addURI("com.dorlania.mobile3.provider",
                "*/statistics", STATISTICS_LIST);
        uriMatcher.addURI("com.dorlania.mobile3.provider",
                "*/statistics/#", STATISTICS_ITEM);
        uriMatcher.addURI("com.dorlania.mobile3.provider",
                "*/calendars", CALENDARS_LIST);
        uriMatcher.addURI("com.dorlania.mobile3.provider",
                "*/calendars/#", CALENDARS_ITEM);
        uriMatcher.addURI("com.dorlania.mobile3.provider",
                "*/events", EVENTS_LIST);
        uriMatcher.addURI("com.dorlania.mobile3.provider",
                "*/events/#", EVENTS_ITEM);
        uriMatcher.addURI("com.dorlania.mobile3.provider",
                "*/instances", INSTANCES_LIST);
        uriMatcher.addURI("com.dorlania.mobile3.provider",
                "*/instances/#", INSTANCES_ITEM);
        uriMatcher.addURI("com.dorlania.mobile3.provider",
                "*/instances/with_events_and_calendars",
                INSTANCES_LIST_WITH_EVENTS_AND_CALENDARS);
        uriMatcher.addURI("com.dorlania.mobile3.provider",
                "*/instances/with_events_and_calendars/#",
                INSTANCES_ITEM_WITH_EVENTS_AND_CALENDARS);
        uriMatcher.addURI("com.dorlania.mobile3.provider",
                "*/todos", TODOS_LIST);
        uriMatcher.addURI("com.dorlania.mobile3.provider",
                "*/todos/#", TODOS_ITEM);
        uriMatcher.addURI("com.dorlania.mobile3.provider",
                "*/homework", HOMEWORK_LIST);
        uriMatcher.addURI("com.dorlania.mobile3.provider",
                "*/homework/#", HOMEWORK_ITEM);
        uriMatcher.addURI("com.dorlania.mobile3.provider",
                "*/push", PUSH_LIST);
        uriMatcher.addURI("com.dorlania.mobile3.provider",
                "*/push/#", PUSH_ITEM);
        uriMatcher.addURI("com.dorlania.mobile3.provider",
                "*/push/un_read", PUSH_UNREAD_LIST);
    }

    /**
     * Routes the two custom methods to their handlers. Other names fall through to
     * ContentProvider.call, which returns null by default. A null method name throws
     * NullPointerException in the string switch.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        switch (method) {
            case "replace":
                return replaceRecords(extras);
            case "sync":
                return syncRecords(extras);
        }
        return super.call(method, arg, extras);
    }

    /**
     * Opens nothing; each operation obtains its account's database when it needs it.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Views derived from courses, grades, exams, instances and push report their base table's MIME
     * type. The detail URI reports a directory type even though it ends in an id, since its join
     * can yield several rows for one course. Unknown URIs throw.
     */
    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case VERSIONS_LIST:
                return "vnd.android.cursor.dir/vnd.com.dorlania.mobile3.provider.versions";
            case VERSIONS_ITEM:
                return "vnd.android.cursor.item/vnd.com.dorlania.mobile3.provider.versions";
            case BUSES_LIST:
                return "vnd.android.cursor.dir/vnd.com.dorlania.mobile3.provider.buses";
            case BUSES_ITEM:
                return "vnd.android.cursor.item/vnd.com.dorlania.mobile3.provider.buses";
            case COURSES_LIST:
            case COURSES_SUMMARY:
            case COURSES_SEMESTERS:
            case COURSES_DETAIL:
                return "vnd.android.cursor.dir/vnd.com.dorlania.mobile3.provider.courses";
            case COURSES_ITEM:
                return "vnd.android.cursor.item/vnd.com.dorlania.mobile3.provider.courses";
            case GRADES_LIST:
            case GRADES_BY_SEMESTER:
                return "vnd.android.cursor.dir/vnd.com.dorlania.mobile3.provider.grades";
            case GRADES_ITEM:
                return "vnd.android.cursor.item/vnd.com.dorlania.mobile3.provider.grades";
            case EXAMS_LIST:
            case EXAMS_SUMMARY:
            case EXAMS_SEMESTERS:
                return "vnd.android.cursor.dir/vnd.com.dorlania.mobile3.provider.exams";
            case EXAMS_ITEM:
                return "vnd.android.cursor.item/vnd.com.dorlania.mobile3.provider.exams";
            case STATISTICS_LIST:
                return "vnd.android.cursor.dir/vnd.com.dorlania.mobile3.provider.statistics";
            case STATISTICS_ITEM:
                return "vnd.android.cursor.item/vnd.com.dorlania.mobile3.provider.statistics";
            case CALENDARS_LIST:
                return "vnd.android.cursor.dir/vnd.com.dorlania.mobile3.provider.calendars";
            case CALENDARS_ITEM:
                return "vnd.android.cursor.item/vnd.com.dorlania.mobile3.provider.calendars";
            case EVENTS_LIST:
                return "vnd.android.cursor.dir/vnd.com.dorlania.mobile3.provider.events";
            case EVENTS_ITEM:
                return "vnd.android.cursor.item/vnd.com.dorlania.mobile3.provider.events";
            case INSTANCES_LIST:
            case INSTANCES_LIST_WITH_EVENTS_AND_CALENDARS:
                return "vnd.android.cursor.dir/vnd.com.dorlania.mobile3.provider.instances";
            case INSTANCES_ITEM:
            case INSTANCES_ITEM_WITH_EVENTS_AND_CALENDARS:
                return "vnd.android.cursor.item/vnd.com.dorlania.mobile3.provider.instances";
            case TODOS_LIST:
                return "vnd.android.cursor.dir/vnd.com.dorlania.mobile3.provider.todos";
            case TODOS_ITEM:
                return "vnd.android.cursor.item/vnd.com.dorlania.mobile3.provider.todos";
            case HOMEWORK_LIST:
                return "vnd.android.cursor.dir/vnd.com.dorlania.mobile3.provider.homework";
            case HOMEWORK_ITEM:
                return "vnd.android.cursor.item/vnd.com.dorlania.mobile3.provider.homework";
            case PUSH_LIST:
            case PUSH_UNREAD_LIST:
                return "vnd.android.cursor.dir/vnd.com.dorlania.mobile3.provider.push";
            case PUSH_ITEM:
                return "vnd.android.cursor.item/vnd.com.dorlania.mobile3.provider.push";
        }
        throw new IllegalArgumentException("Unknown Uri  " + uri);
    }

    /**
     * A null from insertRecord means the row was rejected, so nothing is notified. On success, the
     * notification goes to the new row's URI.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri insertedUri = insertRecord(uri, values);
        if (insertedUri != null)
            notifyUriChange(insertedUri);
        return insertedUri;
    }

    /**
     * Runs every insertRecord call inside one outer transaction, so insertRecord's own
     * transactions become nested in it. Notifications for individual rows are skipped; only the
     * list URI is notified, once at the end.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] valuesArray) {
        AppDatabase databaseHelper = getDatabaseForUri(uri);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ContentValues values : valuesArray) {
                // On the first rejected row this returns 0 without marking the outer transaction
                // successful. endTransaction then rolls back what was written since the
                // transaction began or since the last yield. An empty array commits nothing,
                // notifies and returns 0.
                if (insertRecord(uri, values) == null)
                    return 0;
                db.yieldIfContendedSafely();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyUriChange(uri);
        return valuesArray.length;
    }

    /**
     * Builds one SELECT per match code: the table or join, an optional projection map, an id
     * filter for item URIs, and a default sort order used only when the caller passes null. The
     * caller's selection and arguments are ANDed with any WHERE part appended here.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrderParam) {
        String sortOrder = sortOrderParam;
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        Uri notifyUri = uri;
        switch (uriMatcher.match(uri)) {
            case VERSIONS_LIST:
                queryBuilder.setTables("versions");
                break;
            case VERSIONS_ITEM:
                queryBuilder.setTables("versions");
                // ContentUris.parseId reads the last path segment as the id, so acct/versions/3
                // adds versions._id=3.
                queryBuilder.appendWhere("versions._id=" + ContentUris.parseId(uri));
                break;
            case BUSES_LIST:
                queryBuilder.setTables("buses");
                break;
            case BUSES_ITEM:
                queryBuilder.setTables("buses");
                queryBuilder.appendWhere("buses._id=" + ContentUris.parseId(uri));
                break;
            case COURSES_LIST:
                queryBuilder.setTables("courses");
                if (sortOrder == null)
                    sortOrder = "courses.year ASC, courses.term ASC, courses.name ASC";
                break;
            case COURSES_ITEM:
                // Grades are joined on code, year and term_long=termLong, and exams on code, year
                // and term. LEFT OUTER keeps a course that has no grade or exam, with those
                // columns null.
                queryBuilder.setTables("courses LEFT OUTER JOIN grades ON (courses.code=grades.code AND courses.year=grades.year AND courses.term_long=grades.termLong)"
                        + " LEFT OUTER JOIN exams ON (courses.code=exams.code AND courses.year=exams.year AND courses.term=exams.term) ");
                queryBuilder.setProjectionMap(coursesProjection);
                queryBuilder.appendWhere("courses._id=" + ContentUris.parseId(uri));
                break;
            case COURSES_DETAIL:
                // Homework is matched by course name rather than code. A course with three
                // homework rows therefore returns three rows that repeat its course, grade and
                // exam columns.
                queryBuilder.setTables("courses LEFT OUTER JOIN exams ON (courses.code=exams.code AND courses.year=exams.year AND courses.term=exams.term) "
                        + " LEFT OUTER JOIN grades ON (courses.code=grades.code AND courses.year=grades.year AND courses.term_long=grades.termLong)"
                        + " LEFT OUTER JOIN homework ON (courses.name=homework.course)");
                queryBuilder.setProjectionMap(detailProjection);
                if (sortOrder == null)
                    sortOrder = "courses.year ASC, courses.term ASC, courses.name ASC";
                queryBuilder.appendWhere("courses._id=" + ContentUris.parseId(uri));
                // The cursor watches the account URI instead of the request URI, since its rows
                // come from several tables. setNotificationUri also reacts to changes notified on
                // descendant URIs.
                notifyUri = ProviderContract.Uris.accountUri(getContext());
                break;
            case COURSES_SUMMARY:
                queryBuilder.setTables("courses LEFT OUTER JOIN grades ON (courses.code=grades.code AND courses.year=grades.year AND courses.term_long=grades.termLong)"
                        + " LEFT OUTER JOIN exams ON (courses.code=exams.code AND courses.year=exams.year AND courses.term=exams.term) ");
                queryBuilder.setProjectionMap(coursesProjection);
                // DISTINCT drops rows that are identical in every selected column. The joins can
                // produce such rows when several grade or exam rows match one course and the
                // selected columns do not tell them apart.
                queryBuilder.setDistinct(true);
                if (sortOrder == null)
                    sortOrder = "courses.year ASC, courses.term ASC, courses.name ASC";
                notifyUri = ProviderContract.Uris.accountUri(getContext());
                break;
            case COURSES_SEMESTERS:
                queryBuilder.setTables("courses");
                queryBuilder.setProjectionMap(semestersProjection);
                queryBuilder.setDistinct(true);
                if (sortOrder == null)
                    sortOrder = "courses.year ASC, courses.term ASC, courses.name ASC";
                break;
            case GRADES_LIST:
                queryBuilder.setTables("grades");
                if (sortOrder == null)
                    sortOrder = "grades.year ASC, grades.termLong ASC, grades.name ASC";
                break;
            case GRADES_ITEM:
                queryBuilder.setTables("grades");
                queryBuilder.appendWhere("grades._id=" + ContentUris.parseId(uri));
                break;
            case GRADES_BY_SEMESTER:
                // The grouping is carried in the table string because query below passes null for
                // groupBy. Each result row covers one (year, termLong) pair with its weighted
                // gradePoint and summed credit.
                queryBuilder.setTables("grades GROUP BY year, termLong");
                queryBuilder.setProjectionMap(gradesBySemesterProjection);
                if (sortOrder == null)
                    sortOrder = "grades.year ASC, grades.termLong ASC, grades.name ASC";
                break;
            case EXAMS_LIST:
                queryBuilder.setTables("exams");
                if (sortOrder == null)
                    sortOrder = "exams.time_start ASC";
                break;
            case EXAMS_ITEM:
                queryBuilder.setTables("exams");
                queryBuilder.appendWhere("exams._id=" + ContentUris.parseId(uri));
                break;
            case EXAMS_SUMMARY:
                // USING joins on equally named code, year and term columns. The NOTNULL filter
                // leaves out exams without a start time.
                queryBuilder.setTables("exams LEFT OUTER JOIN courses USING (code, year, term)");
                queryBuilder.setProjectionMap(examsSummaryProjection);
                queryBuilder.appendWhere("exams.time_start NOTNULL");
                if (sortOrder == null)
                    sortOrder = "exams.time_start ASC";
                notifyUri = ProviderContract.Uris.accountUri(getContext());
                break;
            case EXAMS_SEMESTERS:
                queryBuilder.setTables("exams");
                queryBuilder.setProjectionMap(examsSemesterProjection);
                queryBuilder.setDistinct(true);
                // Only exams with a start time count toward the semester list, the same rule as
                // the summary.
                queryBuilder.appendWhere("exams.time_start NOTNULL");
                if (sortOrder == null)
                    sortOrder = "exams.time_start ASC";
                break;
            case STATISTICS_LIST:
                queryBuilder.setTables("statistics");
                break;
            case STATISTICS_ITEM:
                queryBuilder.setTables("statistics");
                queryBuilder.appendWhere("statistics._id=" + ContentUris.parseId(uri));
                break;
            case CALENDARS_LIST:
                queryBuilder.setTables("calendars");
                if (sortOrder == null)
                    sortOrder = "calendars.builtin DESC, calendars.name ASC";
                break;
            case CALENDARS_ITEM:
                queryBuilder.setTables("calendars");
                queryBuilder.appendWhere("calendars._id=" + ContentUris.parseId(uri));
                break;
            case EVENTS_LIST:
                queryBuilder.setTables("events");
                break;
            case EVENTS_ITEM:
                queryBuilder.setTables("events");
                queryBuilder.appendWhere("events._id=" + ContentUris.parseId(uri));
                break;
            case INSTANCES_LIST:
                queryBuilder.setTables("instances");
                if (sortOrder == null)
                    sortOrder = "instances.start ASC, instances.end ASC, instances.event_id ASC";
                break;
            case INSTANCES_ITEM:
                queryBuilder.setTables("instances");
                queryBuilder.appendWhere("instances._id=" + ContentUris.parseId(uri));
                break;
            case INSTANCES_LIST_WITH_EVENTS_AND_CALENDARS:
                queryBuilder.setTables("instances LEFT OUTER JOIN events ON (instances.event_id=events._id)"
                        + " LEFT OUTER JOIN calendars ON (events.calendar_id=calendars._id)");
                queryBuilder.setProjectionMap(instancesProjection);
                if (sortOrder == null)
                    sortOrder = "instances.start ASC, instances.end ASC, instances.event_id ASC";
                notifyUri = ProviderContract.Uris.accountUri(getContext());
                break;
            case INSTANCES_ITEM_WITH_EVENTS_AND_CALENDARS:
                queryBuilder.setTables("instances LEFT OUTER JOIN events ON (instances.event_id=events._id)"
                        + " LEFT OUTER JOIN calendars ON (events.calendar_id=calendars._id)");
                // Only the single-instance view exposes the event's sync columns; the list view
                // uses the plain map.
                queryBuilder.setProjectionMap(instancesSyncProjection);
                queryBuilder.appendWhere("instances._id=" + ContentUris.parseId(uri));
                if (sortOrder == null)
                    sortOrder = "instances.start ASC, instances.end ASC, instances.event_id ASC";
                notifyUri = ProviderContract.Uris.accountUri(getContext());
                break;
            case TODOS_LIST:
                queryBuilder.setTables("todos");
                if (sortOrder == null)
                    sortOrder = "todos.due ASC, todos.name ASC, todos.description ASC";
                break;
            case TODOS_ITEM:
                queryBuilder.setTables("todos");
                queryBuilder.appendWhere("todos._id=" + ContentUris.parseId(uri));
                break;
            case HOMEWORK_LIST:
                queryBuilder.setTables("homework");
                if (sortOrder == null)
                    sortOrder = "homework.due ASC, homework.course ASC,homework.detail ASC, homework._id ASC";
                break;
            case HOMEWORK_ITEM:
                queryBuilder.setTables("homework");
                queryBuilder.appendWhere("homework._id = "
                        + ContentUris.parseId(uri));
                break;
            case PUSH_LIST:
                queryBuilder.setTables("push");
                if (sortOrder == null)
                    sortOrder = "push.timestamp DESC";
                break;
            case PUSH_UNREAD_LIST:
                queryBuilder.setTables("push");
                // Unread messages are those with has_read equal to 0.
                queryBuilder.appendWhere("push.has_read = 0");
                if (sortOrder == null)
                    sortOrder = "push.timestamp DESC";
                break;
            case PUSH_ITEM:
                queryBuilder.setTables("push");
                queryBuilder.appendWhere("push._id = "
                        + ContentUris.parseId(uri));
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri " + uri);

        }
        // The database is opened only after the switch, so an unknown URI throws before any file
        // is touched.
        AppDatabase databaseHelper = getDatabaseForUri(uri);
        SQLiteDatabase db = databaseHelper.getReadableDatabase();

        Cursor cursor = queryBuilder.query(db, projection, selection,
                selectionArgs, null, null, sortOrder);
        // Registers the cursor on notifyUri, so notifyUriChange on that URI or on a descendant of
        // it makes the cursor report a change.
        cursor.setNotificationUri(getContext().getContentResolver(), notifyUri);
        return cursor;
    }

    /**
     * For plain tables, item URIs combine the id with the caller's selection; acct/homework/5 with
     * "state=1" gives "_id=5 AND (state=1)". Courses, exams and events have only item cases here,
     * so they are deleted one row at a time, and the deletion is recorded in their user table.
     */
    private int deleteRecords(Uri uri, String selection, String[] selectionArgs) {
        String table;
        String whereClause = selection;
        boolean sync = false;
        switch (uriMatcher.match(uri)) {
            case VERSIONS_LIST:
                table = "versions";
                break;
            case VERSIONS_ITEM:
                table = "versions";
                whereClause = "_id=" + ContentUris.parseId(uri)
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
                break;
            case GRADES_LIST:
                table = "grades";
                break;
            case GRADES_ITEM:
                table = "grades";
                whereClause = "_id=" + ContentUris.parseId(uri)
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
                break;
            case COURSES_ITEM:
                table = "courses";
                whereClause = "_id=" + ContentUris.parseId(uri);
                sync = true;
                break;
            case EXAMS_ITEM:
                table = "exams";
                whereClause = "_id=" + ContentUris.parseId(uri);
                sync = true;
                break;
            case STATISTICS_LIST:
                table = "statistics";
                break;
            case STATISTICS_ITEM:
                table = "statistics";
                whereClause = "_id=" + ContentUris.parseId(uri)
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection +
                        ')' : "");
                break;
            case CALENDARS_LIST:
                table = "calendars";
                break;
            case CALENDARS_ITEM:
                table = "calendars";
                whereClause = "_id=" + ContentUris.parseId(uri)
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection +
                        ')' : "");
                break;
            case EVENTS_ITEM:
                table = "events";
                whereClause = "_id=" + ContentUris.parseId(uri);
                sync = true;
                break;
            case INSTANCES_LIST:
                table = "instances";
                break;
            case INSTANCES_ITEM:
                table = "instances";
                whereClause = "_id=" + ContentUris.parseId(uri)
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection
                        + ')' : "");
                break;
            case TODOS_LIST:
                table = "todos";
                break;
            case TODOS_ITEM:
                table = "todos";
                whereClause = "_id=" + ContentUris.parseId(uri)
                        + (!TextUtils.isEmpty(selection) ?
                        " AND (" + selection + ')' : "");
                break;
            case HOMEWORK_LIST:
                table = "homework";
                break;
            case HOMEWORK_ITEM:
                table = "homework";
                whereClause = "_id=" + ContentUris.parseId(uri)
                        + (!TextUtils.isEmpty(selection) ?
                        " AND (" + selection + ')' : "");
                break;
            case PUSH_LIST:
                table = "push";
                break;
            case PUSH_ITEM:
                table = "push";
                whereClause = "_id=" + ContentUris.parseId(uri)
                        + (!TextUtils.isEmpty(selection) ?
                        " AND (" + selection + ')' : "");
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri " + uri);
        }

        SQLiteDatabase db = getDatabaseForUri(uri).getWritableDatabase();
        int count;
        if (sync) {
            // Syncable deletes take no selection. selectionArgs must be exactly {_sync_id, current
            // SyncState ordinal as a decimal string}; anything else throws before the transaction
            // starts.
            if (selection != null || selectionArgs.length != 2)
                throw new IllegalArgumentException("delete() on a syncable table should not have any selection," +
                        " and {_sync_id, Integer.toString(_sync_type} should be passed as selectionArgs");

            String syncId = selectionArgs[0];
            SyncState syncState = SyncState.fromOrdinal(Integer.parseInt(selectionArgs[1]));

            db.beginTransaction();
            try {
                ContentValues values;
                // NONE is an untouched server row, so a DELETED marker with its _sync_id is
                // stored. ADDED exists only locally, so its user entry, whose _id equals the
                // _sync_id, is removed and nothing remains to replay. MODIFIED already has an
                // entry, which replaceOrThrow may overwrite on a key conflict.
                switch (syncState) {
                    case NONE:
                        values = new ContentValues();
                        values.put("_sync_id", syncId);
                        values.put("_sync_type", SyncState.DELETED.ordinal());
                        db.insertOrThrow(ProviderContract.toUserTableName(table), null, values);
                        break;
                    case ADDED:
                        db.delete(ProviderContract.toUserTableName(table),
                                "_id=?", new String[]{syncId});
                        break;
                    case MODIFIED:
                        values = new ContentValues();
                        values.put("_sync_id", syncId);
                        values.put("_sync_type", SyncState.DELETED.ordinal());
                        db.replaceOrThrow(ProviderContract.toUserTableName(table), null, values);
                        break;
                    case DELETED:
                        // This IllegalArgumentException is not caught by the SQLException handler.
                        // It propagates after endTransaction in the finally block rolls the
                        // transaction back.
                        throw new IllegalArgumentException("_sync_type should not be DELETED");
                }

                // The main-table delete runs in the same transaction as the user-table change. Its
                // WHERE clause holds only the id, so no arguments are passed.
                count = db.delete(table, whereClause, null);
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
                return 0;
            } finally {
                db.endTransaction();
            }
        } else {
            count = db.delete(table, whereClause, selectionArgs);
        }
        // Observers are notified only when something was removed. A removed event also notifies
        // the instances URI.
        if (count > 0) {
            notifyUriChange(uri);
            if (table.equals("events")) {
                notifyUriChange(ProviderContract.Uris.instancesUri(getFirstPathSegment(uri)));
            }
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return deleteRecords(uri, selection, selectionArgs);
    }

    /**
     * Mirrors deleteRecords: plain item URIs combine the id with the caller's selection, and
     * syncable item URIs record the change in their user table. Courses, exams and events can only
     * be updated one row at a time.
     */
    private int updateRecords(Uri uri, ContentValues values, String selection,
                              String[] selectionArgs) {
        String table;
        String whereClause = selection;
        boolean sync = false;
        boolean updateInstances = false;
        switch (uriMatcher.match(uri)) {
            case VERSIONS_LIST:
                table = "versions";
                break;
            case VERSIONS_ITEM:
                table = "versions";
                whereClause = "_id=" + ContentUris.parseId(uri)
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection +
                        ')' : "");
                break;
            case GRADES_LIST:
                table = "grades";
                break;
            case GRADES_ITEM:
                table = "grades";
                whereClause = "_id=" + ContentUris.parseId(uri)
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection +
                        ')' : "");
                break;
            case COURSES_ITEM:
                table = "courses";
                whereClause = "_id=" + ContentUris.parseId(uri);
                sync = true;
                break;
            case EXAMS_ITEM:
                table = "exams";
                whereClause = "_id=" + ContentUris.parseId(uri);
                sync = true;
                break;
            case STATISTICS_LIST:
                table = "statistics";
                break;
            case STATISTICS_ITEM:
                table = "statistics";
                whereClause = "_id=" + ContentUris.parseId(uri)
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection +
                        ')' : "");
                break;
            case CALENDARS_LIST:
                table = "calendars";
                break;
            case CALENDARS_ITEM:
                table = "calendars";
                whereClause = "_id=" + ContentUris.parseId(uri)
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection +
                        ')' : "");
                break;
            case EVENTS_ITEM:
                table = "events";
                whereClause = "_id=" + ContentUris.parseId(uri);
                updateInstances = true;
                sync = true;
                break;
            case TODOS_LIST:
                table = "todos";
                break;
            case TODOS_ITEM:
                table = "todos";
                whereClause = "_id=" + ContentUris.parseId(uri)
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection +
                        ')' : "");
                break;
            case HOMEWORK_LIST:
                table = "homework";
                break;
            case HOMEWORK_ITEM:
                table = "homework";
                whereClause = "homework._id = " + ContentUris.parseId(uri)
                        + (!TextUtils.isEmpty(selection) ?
                        " AND (" + selection + ")" : "");
                break;
            case PUSH_LIST:
                table = "push";
                break;
            case PUSH_ITEM:
                table = "push";
                whereClause = "push._id = " + ContentUris.parseId(uri)
                        + (!TextUtils.isEmpty(selection) ?
                        " AND (" + selection + ")" : "");
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri " + uri);
        }

        SQLiteDatabase db = getDatabaseForUri(uri).getWritableDatabase();
        int count;
        // Syncable updates take no selection or arguments. The values must carry the row's
        // _sync_id and its current _sync_type, which picks how the user table is changed.
        if (sync) {
            if (selection != null) {
                throw new IllegalArgumentException("Selection should be null");
            }
            if (selectionArgs != null) {
                throw new IllegalArgumentException("SelectionArgs should be null");
            } else if (!values.containsKey("_sync_id")) {
                throw new IllegalArgumentException("ContentValues should contain _sync_id");
            } else if (!values.containsKey("_sync_type")) {
                throw new IllegalArgumentException("ContentValues should contain _sync_type");
            }

            SyncState syncState = SyncState.fromOrdinal(values.getAsInteger(
                    "_sync_type"));
            db.beginTransaction();
            try {
                String syncId;
                // NONE is the first local edit of a server row: the values are re-tagged MODIFIED
                // and stored whole as a new user entry. ADDED updates the user entry whose _id
                // equals the _sync_id and stays ADDED. MODIFIED updates the existing entry found
                // by _sync_id.
                switch (syncState) {
                    case NONE:
                        values.put("_sync_type", SyncState.MODIFIED.ordinal());
                        db.insertOrThrow(ProviderContract.toUserTableName(table), null, values);
                        break;
                    case ADDED:
                        syncId = values.getAsString("_sync_id");
                        db.update(ProviderContract.toUserTableName(table), values,
                                "_id=?", new String[]{syncId});
                        break;
                    case MODIFIED:
                        syncId = values.getAsString("_sync_id");
                        db.update(ProviderContract.toUserTableName(table), values,
                                "_sync_id=?", new String[]{syncId});
                        break;
                    case DELETED:
                        throw new IllegalArgumentException("_sync_type should not be DELETED");
                }

                // The main row gets the same values, sync columns included, inside the same
                // transaction. After a NONE edit the row therefore carries MODIFIED, and later
                // edits take the MODIFIED branch.
                count = db.update(table, values, whereClause, null);
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
                return 0;
            } finally {
                db.endTransaction();
            }
        } else {
            count = db.update(table, values, whereClause, selectionArgs);
        }

        // For events, the event is re-read after the update transaction has ended and its
        // instances are rebuilt in a separate transaction. When the update matched no row, the
        // cursor count is 0 and only an error is logged.
        if (updateInstances) {
            boolean shouldReturn = true;
            Cursor cursor = db.query("events", null, whereClause, null, null, null, null);
            if (cursor == null) {
                Logger.error("Querying inserted event returned null");
            } else if (cursor.getCount() == 1) {
                db.beginTransaction();
                try {
                    // Uses the same id as the update's WHERE clause, so only this event's
                    // instances are removed before regeneration; acct/events/42 clears
                    // event_id=42.
                    String instantWhere = "event_id=" + ContentUris.parseId(uri);
                    db.delete("instances", instantWhere, null);
                    db.yieldIfContendedSafely();
                    CalendarSyncHelper.insertInstances(cursor, db);
                    db.setTransactionSuccessful();
                } catch (SQLException e) {
                    Logger.error("Unable to generate instances for updating event: " + values.toString());
                    e.printStackTrace();
                    shouldReturn = false;
                } finally {
                    db.endTransaction();
                    cursor.close();
                }
                if (shouldReturn) {
                    notifyUriChange(ProviderContract.Uris.instancesUri(getFirstPathSegment(uri)));
                }
            } else {
                Logger.error("Querying inserted event returned cursor with" +
                        " unexpected count: " + cursor.getCount());
                cursor.close();
            }
        }

        // Observers of the request URI are notified only when at least one row changed.
        if (count > 0)
            notifyUriChange(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return updateRecords(uri, values, selection, selectionArgs);
    }
}
