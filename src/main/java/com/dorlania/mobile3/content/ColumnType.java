/*
 * SQLite storage classes; the constant names are written directly into SQL.
 */
package com.dorlania.mobile3.content;

public enum ColumnType
{
	NULL, INTEGER, REAL, TEXT, BLOB
}
