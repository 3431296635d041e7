/*
 * Sync states are stored by ordinal, and fromOrdinal reverses this, throwing on out-of-range
 * values.
 */
package com.dorlania.mobile3.content;

public enum SyncState
{
	NONE, MODIFIED, ADDED, DELETED;

	public static SyncState fromOrdinal(final int ordinal)
	{
		return values()[ordinal];
	}
}
