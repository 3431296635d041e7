/*
 * Keeps one helper per user id. Each helper opens a database named after that user, holding every
 * table in ProviderContract.TABLES. onUpgrade migrates older schemas step by step up to the
 * version set in BaseDatabaseHelper.
 */
package com.dorlania.mobile3.content;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dorlania.mobile3.academic.acal.info.Term;
import com.dorlania.mobile3.academic.course.data.CourseContract;
import com.dorlania.mobile3.homework.data.HomeworkContract;
import com.dorlania.mobile3.xiaomi.push.content.PushContract;

import java.util.HashMap;
import java.util.Map;

public final class AppDatabase extends BaseDatabaseHelper {
    /**
     * Keyed by user id and guarded by synchronizing on the map itself; this class only adds
     * entries.
     */
    private final static Map<String, AppDatabase> instances = new HashMap<String, AppDatabase>();

    private AppDatabase(Context context, String username) {
        super(context, username, ProviderContract.TABLES);
    }

    public static AppDatabase getInstance(final Context context, final String userId) {
        // The lock makes the lookup and the insert one step, so concurrent callers for the same
        // user receive the same instance.
        synchronized (instances) {
            AppDatabase instance = instances.get(userId);
            if (instance == null) {
                instance = new AppDatabase(context, userId);
                instances.put(userId, instance);
            }
            return instance;
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each block runs when the stored version is below its threshold, so a version 1 database
        // runs all three in order. This step adds term_long to both course tables and fills it:
        // terms up to WINTER_SHORT become FALL_WINTER, and all others become SPRING_SUMMER.
        if (oldVersion < 2) {
            db.execSQL(alterTableSql("courses", CourseContract.CourseColumns.termLong));
            db.execSQL(
                    alterTableSql(ProviderContract.toUserTableName("courses"), CourseContract.CourseColumns.termLong));
            db.execSQL("UPDATE courses SET term_long = CASE WHEN term <= " + Term.WINTER_SHORT.toInt() + " THEN " + Term.FALL_WINTER.toInt()
                    + " ELSE " + Term.SPRING_SUMMER.toInt() + " END");
            db.execSQL("UPDATE " + ProviderContract.toUserTableName("courses") + " SET term_long = CASE WHEN term <= "
                    + Term.WINTER_SHORT.toInt() + " THEN " + Term.FALL_WINTER.toInt() + " ELSE " + Term.SPRING_SUMMER.toInt() + " END");
        }

        if (oldVersion < 4) {
            // add homework table
            try {
                // An SQLException, for example when the table already exists, is caught so the
                // later steps still run.
                db.execSQL(HomeworkContract.table.createTableSql());
            } catch (SQLException e) {
                // if add failed
            }
        }

        if (oldVersion < 5) {
            // add push table
            try {
                db.execSQL(PushContract.PUSH_SCHEMA.createTableSql());
            } catch (SQLException e) {
                // if add failed
            }
        }
    }
}
