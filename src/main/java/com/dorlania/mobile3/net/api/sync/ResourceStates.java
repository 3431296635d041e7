package com.dorlania.mobile3.net.api.sync;

import android.content.Context;
import android.database.Cursor;

import com.dorlania.mobile3.content.ProviderContract;

/**
 * Reads the version of a sync resource that SyncAdapter.applySyncItem stored in the user's
 * versions table (one row per resource name).
 */
public final class ResourceStates {
    /**
     * Returns null when the resource was never synced for this user, e.g. after the debug option
     * that resets versions, so the server sends the full data.
     */
    public static String get(String user, String resource, Context context) {
        Cursor cursor = context.getContentResolver().query(ProviderContract.Uris.versionsUri(user),
                new String[]{"version"}, "name = ?", new String[]{resource}, null);
        if (cursor == null) return null;
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
