/*
 * Declares the calendars table, with five columns and seed statements that create four calendars
 * named "courses", "exams", "user" and "coursesModified". Each seeded calendar gets its own colour
 * from CalendarColors.
 */
package com.dorlania.mobile3.calendar.schema;

import com.dorlania.mobile3.calendar.model.EventColor;
import com.dorlania.mobile3.content.Column;
import com.dorlania.mobile3.content.ColumnType;
import com.dorlania.mobile3.content.IdColumns;
import com.dorlania.mobile3.content.TableDefinition;

public final class CalendarTables {
	/**
	 * The seed rows use fixed ids 1 to 4, which event rows can point to through calendar_id.
	 */
	public static final TableDefinition calendarsTable = new TableDefinition("calendars",
			new Column[]{CalendarColumns.ID,
					CalendarColumns.nameColumn,
					CalendarColumns.colorColumn,
					CalendarColumns.visibleColumn,
					CalendarColumns.builtinColumn,},
			new String[]{
					buildInsertSql(1, "courses", CalendarColors.BlueColor.value),
					buildInsertSql(2, "exams", CalendarColors.RedColor.value),
					buildInsertSql(3, "user", CalendarColors.GreenColor.value),
					buildInsertSql(4, "coursesModified", CalendarColors.YellowColor.value),
			});

	public interface CalendarColumns extends IdColumns {
		Column nameColumn = new Column("name", ColumnType.TEXT);
		Column colorColumn = new Column("color", ColumnType.TEXT);
		Column visibleColumn = new Column("visible", ColumnType.INTEGER);
		Column builtinColumn = new Column("builtin", ColumnType.INTEGER);
	}

	/**
	 * Builds a literal insert in which visible and builtin are always 1. For example,
	 * buildInsertSql(2, "exams", RED) yields VALUES (2,'exams','<colour text>',1,1), where the
	 * colour is written through its toString.
	 */
	private static String buildInsertSql(long id, String name, EventColor color) {
		return "INSERT INTO calendars (_id,name,color,visible,builtin) VALUES ("
				+ id + ","
				+ "'" + name + "'" + ","
				+ "'" + color + "'" + ",1,1)";
	}

	/**
	 * Each nested interface holds a single EventColor constant used by the seed rows.
	 */
	public interface CalendarColors {
		interface BlueColor {
			EventColor value = EventColor.MOBILE_BLUE;
		}

		interface RedColor {
			EventColor value = EventColor.RED;
		}

		interface GreenColor {
			EventColor value = EventColor.GREEN;
		}

		interface YellowColor {
			EventColor value = EventColor.MOBILE_YELLOW;
		}
	}
}
