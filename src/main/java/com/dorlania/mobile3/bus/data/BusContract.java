/*
 * Describes the buses table as a TableDefinition made of a table name and an ordered column array
 * taken from the nested Columns constants. The ID column comes from IdColumns, and every
 * bus-specific column is TEXT. BusScheduleLoader looks up these same column names as plain strings
 * on its cursor, so renaming a column here must be mirrored there.
 */
package com.dorlania.mobile3.bus.data;

import com.dorlania.mobile3.content.Column;
import com.dorlania.mobile3.content.ColumnType;
import com.dorlania.mobile3.content.IdColumns;
import com.dorlania.mobile3.content.TableDefinition;

public final class BusContract {
    public static final TableDefinition buses = new TableDefinition("buses", new Column[]{
            Columns.ID,
            Columns.nameColumn,
            Columns.serviceDaysColumn,
            Columns.stopCampusesColumn,
            Columns.stopLocationColumn,
            Columns.stopTimesColumn,
            Columns.noteColumn});

    public interface Columns extends IdColumns {
        Column nameColumn = new Column("name", ColumnType.TEXT);
        Column serviceDaysColumn = new Column("serviceDays", ColumnType.TEXT);
        Column stopCampusesColumn = new Column("stopCampuses", ColumnType.TEXT);
        Column stopLocationColumn = new Column("stopLocation", ColumnType.TEXT);
        Column stopTimesColumn = new Column("stopTimes", ColumnType.TEXT);
        Column noteColumn = new Column("note", ColumnType.TEXT);
    }
}
