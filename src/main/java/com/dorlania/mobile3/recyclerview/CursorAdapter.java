/*
 * Feeds a RecyclerView from a database Cursor. Each swapCursor maps the new cursor into a fresh
 * item list through CursorMapper with the current itemConverter and replaces the adapter's data
 * set. Column indexes are looked up lazily on the current cursor and cached by name, and the cache
 * is emptied on each swap because a new cursor may order its columns differently.
 */
package com.dorlania.mobile3.recyclerview;

import android.database.Cursor;

import com.dorlania.mobile3.util.CursorMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import eu.davidea.flexibleadapter.items.IFlexible;

/**
 * {@link android.support.v7.widget.RecyclerView}的结果集Adapter类型
 * @param <T> 子项目类型
 */
public class CursorAdapter<T extends IFlexible> extends FlexibleItemAdapter<T> {

    private Map<String, Integer> columnIndexCache = new HashMap<>();
    protected CursorMapper.CursorItemConverter<T> itemConverter = null;
    private Cursor cursor = null;

    public CursorAdapter() {
        super(new ArrayList<>());
        updateDataSet(CursorMapper.mapCursor(null, null));
    }

    private List<T> convertCursor(Cursor result) {
        return CursorMapper.mapCursor(result, this.itemConverter);
    }

    public final int getColumnIndex(String column) {
        // A cache hit skips the cursor lookup. A missing column is cached as well, as the -1 that
        // Cursor.getColumnIndex returns for it.
        Integer colIdx = columnIndexCache.get(column);
        if (colIdx != null) {
            return colIdx;
        } else {
            // This lookup needs a current cursor, so call it only after swapCursor has been given
            // one.
            colIdx = cursor.getColumnIndex(column);
            columnIndexCache.put(column, colIdx);
            return colIdx;
        }
    }

    public final Cursor swapCursor(Cursor newCursor) {
        Cursor oldCursor = cursor;
        cursor = newCursor;
        // Clear the cache.
        columnIndexCache.clear();
        updateDataSet(convertCursor(newCursor), true);
        // The previous cursor is handed back without being closed, so closing it is up to the
        // caller.
        return oldCursor;
    }
}
