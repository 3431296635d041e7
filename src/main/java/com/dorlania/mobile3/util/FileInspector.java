package com.dorlania.mobile3.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;

public final class FileInspector {

    /**
     * Name and size of a file or content URI, or null when they cannot be read.
     */
    public static FileInfo inspect(Uri uri, Context context) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            final File file = new File(uri.getPath());
            return file.isFile() ? new FileInfo(file.getName(), file.length()) : null;
        }
        final Cursor cursor;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, null, null, null);
        } catch (RuntimeException e) {
            return null;
        }
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            final int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            final int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
            if (nameIndex < 0 || sizeIndex < 0 || cursor.isNull(sizeIndex)) {
                return null;
            }
            return new FileInfo(cursor.getString(nameIndex), cursor.getLong(sizeIndex));
        } finally {
            cursor.close();
        }
    }
}
