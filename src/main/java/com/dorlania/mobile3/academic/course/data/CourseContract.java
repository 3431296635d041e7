/*
 * Defines the "courses" table as a TableDefinition: the ID and two sync columns inherited from
 * SyncColumns, then the course's own columns. The column name strings here are the same literals
 * CourseSync puts into its ContentValues and the loaders use in their selections, so renaming a
 * column means changing those strings too.
 */
package com.dorlania.mobile3.academic.course.data;

import com.dorlania.mobile3.content.Column;
import com.dorlania.mobile3.content.ColumnType;
import com.dorlania.mobile3.content.SyncColumns;
import com.dorlania.mobile3.content.TableDefinition;

public final class CourseContract {
    public final static TableDefinition courseTable = new TableDefinition(
            "courses",
            new Column[] {
                    CourseColumns.ID,
                    CourseColumns.SYNC_ID_COLUMN,
                    CourseColumns.SYNC_TYPE_COLUMN,
                    CourseColumns.code,
                    CourseColumns.name,
                    CourseColumns.teacher,
                    CourseColumns.credit,
                    CourseColumns.category,
                    CourseColumns.year,
                    CourseColumns.term,
                    CourseColumns.termLong,
                    CourseColumns.time,
                    CourseColumns.location,
                    CourseColumns.determined
            }
    );

    public interface CourseColumns extends SyncColumns {
        Column code = new Column("code", ColumnType.TEXT);
        Column name = new Column("name", ColumnType.TEXT);
        Column teacher = new Column("teacher", ColumnType.TEXT);
        /**
         * REAL because CourseSync parses the credit into a float.
         */
        Column credit = new Column("credit", ColumnType.REAL);
        Column category = new Column("category", ColumnType.TEXT);
        Column year = new Column("year", ColumnType.INTEGER);
        Column term = new Column("term", ColumnType.INTEGER);
        /**
         * Stored as "term_long"; it holds the long term of each course's term, so CourseTermLoader
         * can select a whole long term with one equality.
         */
        Column termLong = new Column("term_long", ColumnType.INTEGER);
        Column time = new Column("time", ColumnType.TEXT);
        Column location = new Column("location", ColumnType.TEXT);
        /**
         * An INTEGER column that receives the Boolean CourseSync puts for "determined".
         */
        Column determined = new Column("determined", ColumnType.INTEGER);
    }
}
