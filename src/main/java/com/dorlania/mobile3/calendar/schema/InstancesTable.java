/*
 * Declares the instances table, which holds one row per concrete occurrence of an event, linked
 * back to that event. CalendarSyncHelper.insertInstances fills it.
 */
package com.dorlania.mobile3.calendar.schema;

import com.dorlania.mobile3.content.Column;
import com.dorlania.mobile3.content.ColumnType;
import com.dorlania.mobile3.content.IdColumns;
import com.dorlania.mobile3.content.TableDefinition;

public final class InstancesTable {
	public static final TableDefinition instancesTable = new TableDefinition("instances",
			new Column[]{InstanceColumns.ID,
					InstanceColumns.eventIdColumn,
					InstanceColumns.startColumn,
					InstanceColumns.endColumn},
			new String[]{
					TableDefinition.createIndexSql("instances", "event_id"),
					TableDefinition.createIndexSql("instances", "start", "end"),
			});

	public interface InstanceColumns extends IdColumns {
		/**
		 * Every instance must name an event, and removing that event cascades to its occurrences
		 * when foreign keys are enabled.
		 */
		Column eventIdColumn = new Column("event_id", ColumnType.INTEGER,
				"NOT NULL REFERENCES events ON DELETE " +
						"CASCADE ON UPDATE CASCADE");
		Column startColumn = new Column("start", ColumnType.INTEGER);
		Column endColumn = new Column("end", ColumnType.INTEGER);
	}
}
