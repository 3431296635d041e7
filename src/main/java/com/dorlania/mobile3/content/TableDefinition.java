/*
 * Holds a table's name, its columns and optional extra statements, and renders CREATE TABLE and
 * CREATE INDEX SQL from them.
 */
package com.dorlania.mobile3.content;

public final class TableDefinition
{
	String name;
	Column[] columns;
	String[] extraSql;

	public TableDefinition(String name, Column... columns)
	{
		this.name = name;
		this.columns = columns;
	}

	public TableDefinition(String name, Column[] columns, String[] extraSql)
	{
		this(name, columns);
		this.extraSql = extraSql;
	}

	public static String createIndexSql(final String tableName, final String... columns)
	{
		StringBuilder b = new StringBuilder();
		// Example: createIndexSql("events", "start", "end") returns "CREATE INDEX
		// index_events_start_end ON events (start,end)".
		b.append("CREATE INDEX ").append("index").append("_").append(tableName);
		for (String column : columns)
		{
			b.append("_").append(column);
		}

		b.append(" ON ").append(tableName).append(" (");
		boolean first = true;
		for (String column : columns)
		{
			if (first)
			{
				first = false;
			} else
			{
				b.append(",");
			}
			b.append(column);
		}

		b.append(")");

		return b.toString();
	}

	public String createTableSql()
	{
		StringBuilder b = new StringBuilder();
		b.append("CREATE TABLE ").append(name).append(" (");
		boolean first = true;
		for (Column column : columns)
		{
			if (first)
			{
				first = false;
			} else
			{
				b.append(", ");
			}
			// The enum is written by its name; for example, IdColumns.ID renders as "_id INTEGER
			// PRIMARY KEY".
			b.append(column.name).append(" ").append(column.type);
			if (column.hasConstraint()) b.append(" ").append(column.constraint);
		}
		b.append(")");
		return b.toString();
	}
}
