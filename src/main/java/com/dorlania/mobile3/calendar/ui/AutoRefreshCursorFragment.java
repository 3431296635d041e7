/*
 * Keeps a cursor-backed fragment's refresh indicator in step with time: a loader supplies a cursor
 * of events, and a task on the main-thread handler re-checks it every 500 ms while the fragment is
 * resumed. Each pass stops quietly if the fragment is inactive or no cursor is loaded. It restarts
 * the loader when the calendar day has changed since loading. Otherwise it turns refreshing on and
 * reschedules itself while some event still ends after now. Subclasses supply the loader, its id
 * and what setRefreshing shows, while onLoadFinished records the load time and runs the task at
 * once.
 */
package com.dorlania.mobile3.calendar.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.dorlania.mobile3.util.AppUtils;
import com.dorlania.mobile3.util.TimeUtils;

import org.threeten.bp.Instant;
import org.threeten.bp.ZonedDateTime;

public abstract class AutoRefreshCursorFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

	protected Cursor cursor;
	protected ZonedDateTime loadTime;
	private Handler handler;
	protected Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			if (!AppUtils.isActive(AutoRefreshCursorFragment.this) || cursor == null) {
				return;
			}

			// Restart loader the next day
			if (!TimeUtils.isSameDay(loadTime, ZonedDateTime.now())) {
				getLoaderManager().restartLoader(getLoaderId(), null, AutoRefreshCursorFragment.this);
				return;
			}

			// Stop refresh if no event ends after now
			if (!hasUpcomingEvents()) {
				AutoRefreshCursorFragment.this.setRefreshing(false);
				return;
			}

			handler.postDelayed(this, 500);
			setRefreshing(true);
		}
	};

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		handler = new Handler();
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		cursor = data;
		loadTime = ZonedDateTime.now();
		refreshTask.run();
	}

	protected abstract void setRefreshing(boolean refreshing);

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		cursor = null;
		loadTime = null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getLoaderManager().initLoader(getLoaderId(), null, this);
	}

	protected abstract int getLoaderId();

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return createLoader();
	}

	protected abstract Loader<Cursor> createLoader();

	/**
	 * Scans every row from the start, reading the "end" column as epoch seconds; with now at 1000,
	 * a row ending at 1001 returns true. It leaves the cursor moved, so other readers must
	 * reposition it.
	 */
	protected final boolean hasUpcomingEvents() {
		if (cursor == null) {
			return false;
		}
		int indexEndTime = cursor.getColumnIndex("end");
		cursor.moveToPosition(-1);
		Instant now = Instant.now();
		while (cursor.moveToNext()) {
			if (now.isBefore(Instant.ofEpochSecond(cursor.getLong(indexEndTime)))) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		handler.post(refreshTask);
	}

	@Override
	public void onPause() {
		super.onPause();
		handler.removeCallbacks(refreshTask);
	}
}
