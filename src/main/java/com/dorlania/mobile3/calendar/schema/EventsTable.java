/*
 * Declares the events table: id and sync columns from SyncColumns, the owning calendar, display
 * text, start and end times with a timezone, and four recurrence text fields. insertInstances
 * reads these same column names from an events cursor to expand occurrences into the instances
 * table.
 */
package com.dorlania.mobile3.calendar.schema;

import com.dorlania.mobile3.content.Column;
import com.dorlania.mobile3.content.ColumnType;
import com.dorlania.mobile3.content.SyncColumns;
import com.dorlania.mobile3.content.TableDefinition;

public final class EventsTable {
    /**
     * Column order here is the order handed to TableDefinition.
     */
    private static final Column[] eventColumns = new Column[]{
            EventColumns.ID,
            EventColumns.SYNC_ID_COLUMN,
            EventColumns.SYNC_TYPE_COLUMN,
            EventColumns.calendarIdColumn,
            EventColumns.nameColumn,
            EventColumns.descriptionColumn,
            EventColumns.locationColumn,
            EventColumns.colorColumn,
            EventColumns.startColumn,
            EventColumns.endColumn,
            EventColumns.timezoneColumn,
            EventColumns.rruleColumn,
            EventColumns.rdateColumn,
            EventColumns.exruleColumn,
            EventColumns.exdateColumn,
    };
    /**
     * The calendar_id index speeds up lookups of a calendar's events.
     */
    public static final TableDefinition eventsTable = new TableDefinition("events",
            eventColumns,
            new String[]{
                    TableDefinition.createIndexSql("events", "calendar_id")
            });

    public interface EventColumns extends SyncColumns {
        /**
         * Deleting or renumbering a calendar cascades to its events, provided SQLite foreign keys
         * are enabled on the connection.
         */
        Column calendarIdColumn = new Column("calendar_id", ColumnType.INTEGER,
                "REFERENCES calendars ON DELETE " +
                        "CASCADE ON UPDATE CASCADE");

        Column nameColumn = new Column("name", ColumnType.TEXT);
        Column descriptionColumn = new Column("description", ColumnType.TEXT);
        Column locationColumn = new Column("location", ColumnType.TEXT);
        Column colorColumn = new Column("color", ColumnType.TEXT);
        Column startColumn = new Column("start", ColumnType.INTEGER);
        Column endColumn = new Column("end", ColumnType.INTEGER);
        Column timezoneColumn = new Column("timezone", ColumnType.TEXT);
        /**
         * The four recurrence fields are stored as text and handed unparsed to
         * CalendarEntries.addRecurringEvents during instance expansion.
         */
        Column rruleColumn = new Column("rrule", ColumnType.TEXT);
        Column rdateColumn = new Column("rdate", ColumnType.TEXT);
        Column exruleColumn = new Column("exrule", ColumnType.TEXT);
        Column exdateColumn = new Column("exdate", ColumnType.TEXT);
    }
}
