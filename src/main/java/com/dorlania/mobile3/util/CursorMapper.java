package com.dorlania.mobile3.util;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the rows of a cursor into items.
 */
public final class CursorMapper {

    public interface CursorItemConverter<T> {
        /**
         * The item for the cursor's current row, or null for none.
         */
        T convert(Cursor cursor);
    }

    /**
     * One item per row, in row order; rows converted to null are left out. A null cursor gives an
     * empty list. The cursor is left after its last row.
     */
    public static <T> List<T> mapCursor(Cursor cursor, CursorItemConverter<T> converter) {
        final List<T> items = new ArrayList<>();
        if (cursor == null) {
            return items;
        }
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            final T item = converter.convert(cursor);
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }
}
