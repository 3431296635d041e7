/*
 * Adds a unique text sync id and an integer sync state that defaults to NONE's ordinal.
 */
package com.dorlania.mobile3.content;

public interface SyncColumns extends IdColumns
{
	Column SYNC_ID_COLUMN = new Column("_sync_id", ColumnType.TEXT, "UNIQUE");
	Column SYNC_TYPE_COLUMN = new Column("_sync_type", ColumnType.INTEGER, "NOT NULL DEFAULT " + SyncState.NONE.ordinal());
}
