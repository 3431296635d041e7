package com.dorlania.mobile3.calendar.schema;

import com.dorlania.mobile3.content.Column;
import com.dorlania.mobile3.content.ColumnType;
import com.dorlania.mobile3.content.IdColumns;
import com.dorlania.mobile3.content.TableDefinition;

public final class TodosTable {
	/**
	 * Built without extra SQL statements, so this table gets no index and no seed rows.
	 */
	public static final TableDefinition todosTable = new TableDefinition("todos",
			new Column[]{TodoColumns.ID,
					TodoColumns.calendarIdColumn,
					TodoColumns.nameColumn,
					TodoColumns.descriptionColumn,
					TodoColumns.colorColumn,
					TodoColumns.dueColumn,
					TodoColumns.timezoneColumn});

	public interface TodoColumns extends IdColumns {
		/**
		 * A plain integer with no REFERENCES clause, unlike events.calendar_id.
		 */
		Column calendarIdColumn = new Column("calendar_id", ColumnType.INTEGER);
		Column nameColumn = new Column("name", ColumnType.TEXT);
		Column descriptionColumn = new Column("description", ColumnType.TEXT);
		Column colorColumn = new Column("color", ColumnType.TEXT);
		Column dueColumn = new Column("due", ColumnType.INTEGER);
		Column timezoneColumn = new Column("timezone", ColumnType.TEXT);
	}
}
