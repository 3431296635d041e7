package com.dorlania.mobile3.box.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.dorlania.mobile3.box.client.BoxLimits;

/**
 * Loads the box history (BoxProvider's "files", newest upload first) into BoxActivity's list and
 * reloads it whenever the history changes.
 */
final class FilesLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
	private final BoxActivity activity;

	FilesLoaderCallbacks(final BoxActivity activity) {
		this.activity = activity;
	}

	@Override
	public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
		return new CursorLoader(activity, BoxLimits.FILES_URI, null, null, null, null);
	}

	@Override
	public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
		activity.filesAdapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(final Loader<Cursor> loader) {
		activity.filesAdapter.swapCursor(null);
	}
}
