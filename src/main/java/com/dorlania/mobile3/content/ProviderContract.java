/*
 * Defines the content provider's root URI, the full list of tables the database creates, and URI
 * builders for each data set. Most URIs have the form root/userId/path. Overloads that take a
 * Context use the active account's name as the user id. Course, grade, exam and event tables
 * appear twice, once plain and once with the _user suffix.
 */
package com.dorlania.mobile3.content;

import android.accounts.Account;
import android.content.Context;
import android.net.Uri;

import com.dorlania.mobile3.account.helper.AccountHelper;
import com.dorlania.mobile3.academic.course.data.CourseContract;
import com.dorlania.mobile3.academic.exam.provider.ExamContract;
import com.dorlania.mobile3.academic.grades.GradesTable;
import com.dorlania.mobile3.academic.statistics.data.StatisticsContract;
import com.dorlania.mobile3.bus.data.BusContract;
import com.dorlania.mobile3.calendar.schema.CalendarTables;
import com.dorlania.mobile3.calendar.schema.EventsTable;
import com.dorlania.mobile3.calendar.schema.InstancesTable;
import com.dorlania.mobile3.calendar.schema.TodosTable;
import com.dorlania.mobile3.schema.VersionSchema;
import com.dorlania.mobile3.homework.data.HomeworkContract;
import com.dorlania.mobile3.xiaomi.push.content.PushContract;

public final class ProviderContract {
    public static final Uri CONTENT_URI = Uri.parse("content://com.dorlania.mobile3.provider");

    /**
     * BaseDatabaseHelper.onCreate creates the tables in this order, and AppDatabase passes this
     * array to every helper.
     */
    static final TableDefinition[] TABLES = {
            VersionSchema.VERSION_TABLE,
            BusContract.buses,
            CourseContract.courseTable,
            withUserSuffix(CourseContract.courseTable),
            GradesTable.gradesTable,
            withUserSuffix(GradesTable.gradesTable),
            ExamContract.examTable,
            withUserSuffix(ExamContract.examTable),
            StatisticsContract.table,
            CalendarTables.calendarsTable,
            EventsTable.eventsTable,
            withUserSuffix(EventsTable.eventsTable),
            InstancesTable.instancesTable,
            TodosTable.todosTable,
            HomeworkContract.table,
            PushContract.PUSH_SCHEMA
    };

    /**
     * The copy keeps the name and columns but not extraSql, so the _user table gets none of its
     * base table's extra statements.
     */
    private static TableDefinition withUserSuffix(final TableDefinition definition) {
        return new TableDefinition(toUserTableName(definition.name), definition.columns);
    }

    /**
     * Example: "courses" becomes "courses_user"; AppDatabase's migration uses the same naming.
     */
    public static String toUserTableName(final String tableName) {
        return tableName + "_user";
    }

    public static final class Uris {
        public static Uri versionsUri(final String userId) {
            return Uri.withAppendedPath(Uri.withAppendedPath(CONTENT_URI, userId), "versions");
        }

        public static Uri busesUri(final String userId) {
            return Uri.withAppendedPath(Uri.withAppendedPath(CONTENT_URI, userId), "buses");
        }

        /**
         * Like most Context overloads here, this reads the active account's name directly, so it
         * expects an account; only pushUri and unReadUri return null when there is none.
         */
        public static Uri coursesUri(final Context context) {
            return coursesUri(AccountHelper.getActiveAccount(context).name);
        }

        public static Uri coursesUri(final String userId) {
            return Uri.withAppendedPath(Uri.withAppendedPath(CONTENT_URI, userId), "courses");
        }

        /**
         * Nested under courses: root/userId/courses/detail.
         */
        private static Uri detailUri(final String userId) {
            return Uri.withAppendedPath(coursesUri(userId), "detail");
        }

        public static Uri detailUri(final Context context) {
            return detailUri(AccountHelper.getActiveAccount(context).name);
        }

        public static Uri examsUri(final String userId) {
            return Uri.withAppendedPath(Uri.withAppendedPath(CONTENT_URI, userId), "exams");
        }

        private static Uri semestersUri(final String userId) {
            // Nested under courses: root/userId/courses/semesters.
            return Uri.withAppendedPath(Uris.coursesUri(userId), "semesters");
        }

        public static Uri semestersUri(final Context context) {
            return semestersUri(AccountHelper.getActiveAccount(context).name);
        }

        public static Uri statisticsUri(final String userId) {
            return Uri.withAppendedPath(Uri.withAppendedPath(CONTENT_URI, userId), "statistics");
        }

        public static Uri statisticsUri(final Context context) {
            return statisticsUri(AccountHelper.getActiveAccount(context).name);
        }

        public static Uri eventsUri(final String userId) {
            return Uri.withAppendedPath(Uri.withAppendedPath(CONTENT_URI, userId), "events");
        }

        public static Uri eventsUri(final Context context) {
            return eventsUri(AccountHelper.getActiveAccount(context).name);
        }

        public static Uri instancesUri(final String userId) {
            return Uri.withAppendedPath(Uri.withAppendedPath(CONTENT_URI, userId), "instances");
        }

        private static Uri withEventsAndCalendarsUri(final String userId) {
            // Example: user id u1 gives root/u1/instances/with_events_and_calendars, the URI that
            // ExamCountdownFragment queries.
            return Uri.withAppendedPath(instancesUri(userId), "with_events_and_calendars");
        }

        public static Uri withEventsAndCalendarsUri(final Context context) {
            return withEventsAndCalendarsUri(AccountHelper.getActiveAccount(context).name);
        }

        /**
         * Package-private; returns the user's root with no data path appended.
         */
        static Uri accountUri(final Context context) {
            final String userId = AccountHelper.getActiveAccount(context).name;
            return Uri.withAppendedPath(CONTENT_URI, userId);
        }

        private static Uri summaryUri(final String userId) {
            // Nested under courses: root/userId/courses/summary.
            return Uri.withAppendedPath(coursesUri(userId), "summary");
        }

        public static Uri summaryUri(final Context context) {
            return summaryUri(AccountHelper.getActiveAccount(context).name);
        }

        public static Uri homeworkUri(final Context context) {
            return homeworkUri(AccountHelper.getActiveAccount(context).name);
        }

        private static Uri homeworkUri(final String userId) {
            return Uri.withAppendedPath(Uri.withAppendedPath(CONTENT_URI, userId), "homework");
        }

        private static Uri pushUri(final String userId) {
            return Uri.withAppendedPath(Uri.withAppendedPath(CONTENT_URI, userId), "push");
        }

        public static Uri pushUri(final Context context) {
            Account account = AccountHelper.getActiveAccount(context);
            if (account == null) {
                return null;
            }
            return pushUri(account.name);
        }

        /**
         * Returns root/userId/push/un_read, or null when there is no active account.
         */
        public static Uri unReadUri(final Context context) {
            Account account = AccountHelper.getActiveAccount(context);
            if (account == null) {
                return null;
            }
            return Uri.withAppendedPath(pushUri(account.name), "un_read");
        }
    }
}
