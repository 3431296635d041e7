/*
 * Turns calendar source data into rows. insertInstances expands each event row's recurrence fields
 * into per-occurrence rows and writes them straight to the instances table. addCourses and
 * addExams query the course and exam providers and append event ContentValues to a list the caller
 * supplies and later stores. Both add methods append to that list, so calling them in turn gathers
 * course and exam events together. Each add method closes its own cursor, while insertInstances
 * leaves its cursor open for the caller.
 */
package com.dorlania.mobile3.calendar.schema;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.academic.acal.info.Term;
import com.dorlania.mobile3.academic.acal.info.Year;
import com.dorlania.mobile3.account.helper.AccountHelper;
import com.dorlania.mobile3.calendar.cursor.CalendarEntries;
import com.dorlania.mobile3.content.ProviderContract.Uris;
import com.dorlania.mobile3.sync.SyncFailureException;

import java.util.ArrayList;

public final class CalendarSyncHelper {
    /**
     * Reads from the cursor's current position onward, so a cursor that was already advanced skips
     * its earlier rows. The column names match the events table, and getColumnIndex returns -1 for
     * any column the query did not return. A failed insert throws out of the loop and leaves
     * earlier rows in place unless the caller's transaction is rolled back.
     */
    public static void insertInstances(Cursor instancesCursor, SQLiteDatabase db) {
        int idColumn = instancesCursor.getColumnIndex("_id");
        int startDateColumn = instancesCursor.getColumnIndex("start");
        int endDateColumn = instancesCursor.getColumnIndex("end");
        int timezoneColumn = instancesCursor.getColumnIndex("timezone");
        int rruleColumn = instancesCursor.getColumnIndex("rrule");
        int rdateColumn = instancesCursor.getColumnIndex("rdate");
        int exruleColumn = instancesCursor.getColumnIndex("exrule");
        int exdateColumn = instancesCursor.getColumnIndex("exdate");

        // Reused for every event: addRecurringEvents fills it with that event's occurrences, and
        // it is emptied once they are inserted.
        ArrayList<ContentValues> instanceEntries = new ArrayList<>();
        while (instancesCursor.moveToNext()) {
            long eventId = instancesCursor.getLong(idColumn);
            long startDate = instancesCursor.getLong(startDateColumn);
            long endDate = instancesCursor.getLong(endDateColumn);
            String timezone = instancesCursor.getString(timezoneColumn);

            String rruleString = instancesCursor.getString(rruleColumn);
            String rdateString = instancesCursor.getString(rdateColumn);
            String exruleString = instancesCursor.getString(exruleColumn);
            String exdateString = instancesCursor.getString(exdateColumn);

            CalendarEntries.addRecurringEvents(eventId, rruleString, rdateString, exruleString,
                    exdateString, startDate, endDate, timezone, instanceEntries);

            for (ContentValues values : instanceEntries) {
                db.insertOrThrow("instances", null, values);
                // Between inserts, lets other threads take the database if the caller's
                // transaction is contended, so a long expansion does not block them throughout.
                db.yieldIfContendedSafely();
            }
            // Without clearing, the next event's pass would insert the previous event's
            // occurrences a second time.
            instanceEntries.clear();
        }
    }

    /**
     * Appends schedule entries for each course to eventEntries through addCourseSchedule and keeps
     * whatever the list already held.
     */
    public static void addCourses(ArrayList<ContentValues> eventEntries, Context context)
            throws SyncFailureException {
        Cursor course_cursor = context.getContentResolver().query(Uris.coursesUri(context),
                null, null, null, null);
        // A null cursor aborts the sync instead of quietly producing no courses.
        if (course_cursor == null) {
            throw new SyncFailureException("Querying courses returned null");
        }

        try {
            // get column index
            int nameColumn = course_cursor.getColumnIndex("name");
            int codeColumn = course_cursor.getColumnIndex("code");
            int teacherColumn = course_cursor.getColumnIndex("teacher");
            int locationColumn = course_cursor.getColumnIndex("location");
            int yearColumn = course_cursor.getColumnIndex("year");
            int termColumn = course_cursor.getColumnIndex("term");
            int termLongColumn = course_cursor.getColumnIndex("term_long");
            int timeColumn = course_cursor.getColumnIndex("time");

            while (course_cursor.moveToNext()) {
                // A course without a time has nothing to schedule, so it adds no entries.
                if (course_cursor.isNull(timeColumn)) {
                    // No course time
                    continue;
                }

                String name = course_cursor.getString(nameColumn);
                String code = course_cursor.getString(codeColumn);
                String teacher = course_cursor.getString(teacherColumn);
                String location = course_cursor.getString(locationColumn);
                Year year = Year.of(course_cursor.getInt(yearColumn));
                Term term = Term.of(course_cursor.getInt(termColumn));
                int courseTermLong = course_cursor.getInt(termLongColumn);
                String time = course_cursor.getString(timeColumn);
                CalendarEntries.addCourseSchedule(name, code, teacher, location, time, year, term,
                        eventEntries, context);
            }

        } finally {
            // Runs even when addCourseSchedule throws, so the cursor is closed on every path.
            course_cursor.close();
        }
    }

    /**
     * Queries exams for the active account's name and appends one single event for each exam that
     * has both times.
     */
    public static void addExams(ArrayList<ContentValues> eventEntries, Context context)
            throws SyncFailureException {
        Cursor exam_cursor = context.getContentResolver().query(Uris.examsUri(
                AccountHelper.getActiveAccount(context).name), null, null, null, null);

        if (exam_cursor == null) {
            throw new SyncFailureException("Querying exams returned null");
        }

        try {
            // Format resource passed to addSingleEvent alongside the raw location and seat values.
            String location_format = context.getString(R.string.exams_location_seat_format);

            // get column index
            int nameColumn = exam_cursor.getColumnIndex("name");
            int locationColumn = exam_cursor.getColumnIndex("location");
            int seatColumn = exam_cursor.getColumnIndex("seat");
            int startColumn = exam_cursor.getColumnIndex("time_start");
            int endColumn = exam_cursor.getColumnIndex("time_end");

            while (exam_cursor.moveToNext()) {
                // A row missing either the start or the end time is skipped.
                if (exam_cursor.isNull(startColumn) || exam_cursor.isNull(endColumn)) {
                    // No exam time
                    continue;
                }

                String name = exam_cursor.getString(nameColumn);
                String location = exam_cursor.getString(locationColumn);
                String seat = exam_cursor.getString(seatColumn);
                long start_time = exam_cursor.getLong(startColumn);
                long end_time = exam_cursor.getLong(endColumn);
                CalendarEntries.addSingleEvent(name, location_format, location, seat, start_time,
                        end_time, eventEntries);
            }

        } finally {
            exam_cursor.close();
        }
    }
}
