/*
 * Shared integer primary key column named _id.
 */
package com.dorlania.mobile3.content;

public interface IdColumns
{
	public static final Column ID = new Column("_id", ColumnType.INTEGER, "PRIMARY KEY");
}
