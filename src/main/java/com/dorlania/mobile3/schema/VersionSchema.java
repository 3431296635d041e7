/*
 * Defines the "versions" table with the ID column from IdColumns, a TEXT name column declared
 * UNIQUE, and a TEXT version column.
 */
package com.dorlania.mobile3.schema;

import com.dorlania.mobile3.content.Column;
import com.dorlania.mobile3.content.ColumnType;
import com.dorlania.mobile3.content.IdColumns;
import com.dorlania.mobile3.content.TableDefinition;

public final class VersionSchema {
    public static final TableDefinition VERSION_TABLE = new TableDefinition("versions",
            VersionColumns.ID,
            VersionColumns.NAME_COLUMN,
            VersionColumns.VERSION_COLUMN);

    public interface VersionColumns extends IdColumns {
        /**
         * The UNIQUE constraint allows at most one row per name.
         */
        Column NAME_COLUMN = new Column("name", ColumnType.TEXT, "UNIQUE");
        Column VERSION_COLUMN = new Column("version", ColumnType.TEXT);
    }
}
