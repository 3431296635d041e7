/*
 * Creates an SQLite schema from a list of table definitions and turns on foreign key enforcement
 * for each connection. The schema version is fixed at 5, and subclasses supply the upgrade steps.
 */
package com.dorlania.mobile3.content;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

public abstract class BaseDatabaseHelper extends SQLiteOpenHelper
{
	private TableDefinition[] tables;

	public BaseDatabaseHelper(Context context, String dbname, TableDefinition[] tables)
	{
		// Changing the version from 5 makes SQLiteOpenHelper call onUpgrade or onDowngrade on
		// existing databases; a null factory selects the default cursor.
		super(context, dbname, null, 5);
		this.tables = tables;
	}

	/**
	 * Example: table "t" and column c TEXT NOT NULL give "ALTER TABLE t ADD COLUMN c TEXT NOT
	 * NULL".
	 */
	protected static String alterTableSql(final String name, final Column column)
	{
		StringBuilder b = new StringBuilder();
		b.append("ALTER TABLE ").append(name).append(" ADD COLUMN ").append(column.name).append(" ").append(column.type);
		if (column.hasConstraint()) b.append(" ").append(column.constraint);
		return b.toString();
	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void onConfigure(final SQLiteDatabase db)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			db.setForeignKeyConstraintsEnabled(true);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		for (TableDefinition table : tables)
		{
			db.execSQL(table.createTableSql());
			// Extra statements are optional and run right after their own table is created.
			if (table.extraSql != null)
			{
				for (String sql : table.extraSql)
				{
					db.execSQL(sql);
				}
			}
		}
	}

	@Override
	public void onOpen(final SQLiteDatabase db)
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
		{
			db.execSQL("PRAGMA foreign_keys=1");
		}
	}
}
