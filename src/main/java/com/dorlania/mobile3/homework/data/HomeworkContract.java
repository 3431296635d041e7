/*
 * Declares the homework table's name and its eight columns, the id from IdColumns plus seven data
 * columns. The column names match the string keys used by HomeworkValuesBuilder and
 * Homework.fromCursor.
 */
package com.dorlania.mobile3.homework.data;

import com.dorlania.mobile3.content.Column;
import com.dorlania.mobile3.content.ColumnType;
import com.dorlania.mobile3.content.IdColumns;
import com.dorlania.mobile3.content.TableDefinition;

public final class HomeworkContract {

    public static final TableDefinition table = new TableDefinition("homework",
            new Column[]{
                    HomeworkColumns.ID,    HomeworkColumns.imageColumn, HomeworkColumns.courseColumn,   HomeworkColumns.detailColumn,
                    HomeworkColumns.dueColumn, HomeworkColumns.timezoneColumn, HomeworkColumns.stateColumn, HomeworkColumns.notificationColumn
            });

    public interface HomeworkColumns extends IdColumns {

        /**
         * due holds epoch seconds and state holds a HomeworkState ordinal, while timezone holds a
         * zone id that Homework parses back with ZoneId.of.
         */
        Column imageColumn = new Column("image", ColumnType.TEXT)
               , dueColumn = new Column("due", ColumnType.INTEGER)
               , courseColumn = new Column("course", ColumnType.TEXT)
               , detailColumn = new Column("detail", ColumnType.TEXT)
               , timezoneColumn = new Column("timezone", ColumnType.TEXT)
               , stateColumn = new Column("state", ColumnType.INTEGER)
               , notificationColumn = new Column("notification", ColumnType.INTEGER)
                ;
    }
}
