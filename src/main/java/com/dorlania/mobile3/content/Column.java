/*
 * Describes one SQLite column: a name, a type and optional constraint text that is appended after
 * the type when SQL is built.
 */
package com.dorlania.mobile3.content;

public final class Column
{
	String name;
	ColumnType type;
	String constraint;

	public Column(String name, ColumnType type)
	{
		init(name, type, null);
	}

	public Column(String name, ColumnType type, String constraint)
	{
		init(name, type, constraint);
	}

	private void init(String name, ColumnType type, String constraint)
	{
		this.name = name;
		this.type = type;
		this.constraint = constraint;
	}

	public boolean hasConstraint()
	{
		return this.constraint != null;
	}
}
