/*
 * Shows the details of one calendar instance loaded from the intent's URI, and offers delete, edit
 * and add-homework actions on it. onCreate binds the views and starts a CursorLoader.
 * onLoadFinished fills the views from the first row, keeps that cursor and invalidates the menu,
 * so onPrepareOptionsMenu can show or hide delete and edit through canModify. Each action reads
 * from the kept cursor and first checks hasValidCursor, since the cursor is null before the first
 * row arrives and after a loader reset. Deletion goes through ConfirmDialog and the callback from
 * getConfirmDialogCallback, which removes the event row and finishes.
 */
package com.dorlania.mobile3.calendar.ui;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.calendar.cursor.CalendarNames;
import com.dorlania.mobile3.calendar.model.EventColor;
import com.dorlania.mobile3.content.ProviderContract;
import com.dorlania.mobile3.homework.model.Homework;
import com.dorlania.mobile3.homework.model.HomeworkState;
import com.dorlania.mobile3.homework.ui.CreateHomeworkActivity;
import com.dorlania.mobile3.ui.BaseActivity;
import com.dorlania.mobile3.ui.ConfirmDialog;
import com.dorlania.mobile3.util.AppUtils;
import com.dorlania.mobile3.util.Logger;
import com.dorlania.mobile3.util.TimeUtils;
import com.dorlania.mobile3.util.ToastUtils;

import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

public class InstanceDetailActivity extends BaseActivity implements LoaderManager.LoaderCallbacks, ConfirmDialog.ConfirmCallback {

    private View colorView;

    private TextView nameView;

    private TextView calendarNameView;

    private TextView timeView;

    private TextView locationLabelView;

    private TextView locationView;

    private TextView descriptionLabelView;

    private TextView descriptionView;

    /**
     * ButterKnife injects
     */
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Created once in onCreate with this activity as its ConfirmCallback, and shown by the delete
     * menu item.
     */
    private ConfirmDialog deleteConfirmDialog;

    /**
     * Last non-empty loader result; an empty result never replaces it.
     */
    private Cursor cursor;

    /**
     * Main-thread handler used to post reloadRunnable.
     */
    private Handler handler;

    /**
     * Allows one reload per run of empty results; cleared again on each non-empty load.
     */
    private boolean reloadRetried;

    /*
     * Restarts the loader
     */
    private final Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            // Restarting drops the current result and queries the intent's URI again through
            // onCreateLoader.
            getSupportLoaderManager().restartLoader(R.id.calendar_instance_detail_loader, null, InstanceDetailActivity.this);
        }
    };

    /**
     * Courses and exams can't be edited or deleted
     * @param showMessage display message when result is not true
     * @return true if current event can be edited or deleted
     */
    private boolean canModify(boolean showMessage) {
        // Reads the kept cursor, so callers must check hasValidCursor first; the || in
        // onOptionsItemSelected and onPrepareOptionsMenu stops before this call. Only calendar ids
        // 1 and 2 are refused, each with its own message; for example, id 3 returns true.
        long calendarId = cursor.getLong(cursor.getColumnIndex("calendar_id"));
        if (calendarId == 1L) {
            if (showMessage) {
                ToastUtils.show(R.string.calendar_instance_detail_message_unable_to_modify_course, this);
            }
            return false;
        } else if (calendarId == 2L) {
            if (showMessage) {
                ToastUtils.show(R.string.calendar_instance_detail_message_unable_to_modify_exam, this);
            }
            return false;
        }
        return true;
    }

    private boolean hasValidCursor() {
        // A closed cursor also fails, since reading columns from a closed cursor throws.
        return cursor != null && !cursor.isClosed();
    }

    /**
     * {@inheritDoc}
     * Fills the views using values from cursor
     */
    @Override
    public final void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
        // This local shadows the field until it is accepted below.
        Cursor cursor = (Cursor) data;
        // The cursor is kept only when it has a row. An empty result, for example during a sync,
        // leaves the old cursor and views and triggers one more load until a row arrives again.
        if (cursor.moveToFirst()) {
            this.cursor = cursor;
            reloadRetried = false;
            // The color name stored in the row is mapped to a color through EventColor.
            colorView.setBackgroundColor(EventColor.fromName(this.cursor.getString(
                    this.cursor.getColumnIndex("color"))).getColor());
            nameView.setText(this.cursor.getString(this.cursor.getColumnIndex("name")));
            long calendarId = this.cursor.getLong(this.cursor.getColumnIndex("calendar_id"));
            String calendarsName = this.cursor.getString(
                    this.cursor.getColumnIndex("calendars_name"));
            // The displayed name is chosen from both the calendar id and the calendars_name
            // column.
            calendarNameView.setText(CalendarNames.getCalendarName(calendarId, calendarsName, this));
            ZonedDateTime start = TimeUtils.fromEpochSecond(this.cursor.getLong(this.cursor.getColumnIndex("start")));
            ZonedDateTime end = TimeUtils.fromEpochSecond(this.cursor.getLong(this.cursor.getColumnIndex("end")));
            // Today's date is passed in as the reference date for formatting the range.
            timeView.setText(TimeUtils.formatTimeRange(start, end, LocalDate.now(), false, this));
            int colLocation = this.cursor.getColumnIndex("location");
            // A null location hides both the label and the value, and a row with a location shows
            // both again, so the views stay correct when a reload changes the row.
            if (this.cursor.isNull(colLocation)) {
                locationLabelView.setVisibility(View.GONE);
                locationView.setVisibility(View.GONE);
            } else {
                locationLabelView.setVisibility(View.VISIBLE);
                locationView.setVisibility(View.VISIBLE);
                locationView.setText(this.cursor.getString(colLocation));
            }
            int colDescription = this.cursor.getColumnIndex("description");
            if (this.cursor.isNull(colDescription)) {
                descriptionLabelView.setVisibility(View.GONE);
                descriptionView.setVisibility(View.GONE);
            } else {
                descriptionLabelView.setVisibility(View.VISIBLE);
                descriptionView.setVisibility(View.VISIBLE);
                descriptionView.setText(this.cursor.getString(colDescription));
            }

            // The menu depends on calendar_id, so it is rebuilt once a row is kept.
            invalidateOptionsMenu();
        } else {
            Logger.warn("Failed to load data, this may be resulted from a sync");
            if (!reloadRetried) {
                reloadRetried = true;
                // Posting runs the restart after this callback returns instead of inside it.
                handler.post(reloadRunnable);
            }
        }
    }

    /**
     * {@inheritDoc}
     * Removes reference to cursor
     */
    @Override
    public final void onLoaderReset(android.support.v4.content.Loader loader) {
        // Cleared so hasValidCursor fails and no action reads a cursor the loader has released.
        cursor = null;
    }

    @Override
    public final ConfirmDialog.ConfirmDialogCallback getConfirmDialogCallback() {
        return new ConfirmDialog.ConfirmDialogCallback() {
            @Override
            public void onConfirm(int which) {
                // The cursor may have been reset while the dialog was open; then nothing is
                // deleted.
                if (!hasValidCursor()) {
                    return;
                }
                // All three values are read before destroyLoader, because destroying the loader
                // runs onLoaderReset and clears cursor.
                long eventId = cursor.getLong(cursor.getColumnIndex("event_id"));
                String syncId = cursor.getString(cursor.getColumnIndex("_sync_id"));
                int syncType = cursor.getInt(cursor.getColumnIndex("_sync_type"));
                Uri uri = ContentUris.withAppendedId(ProviderContract.Uris.eventsUri(InstanceDetailActivity.this), eventId);
                // Destroying the loader first means the removal of the row cannot deliver an empty
                // result and start a reload of a deleted event.
                getSupportLoaderManager().destroyLoader(R.id.calendar_instance_detail_loader);
                getContentResolver().delete(uri, null,
                        new String[]{syncId, Integer.toString(syncType)});
                ToastUtils.show(R.string.calendar_instance_detail_message_event_deleted, InstanceDetailActivity.this);
                finish();
            }
        };
    }

    @Override
    public final void navigateUp() {
        String callSource = getIntent().getStringExtra("callSource");
        // Returns to the week view only when callSource equals WeekFragment's simple name; a
        // missing extra is null, equals fails, and the calendar drawer item is used.
        int navigationItemId = WeekFragment.class.getSimpleName().equals(callSource) ?
                R.id.week_view_drawer_item :
                R.id.calendar_drawer_item;
        AppUtils.navigateToDrawerItem(this, navigationItemId);
    }

    /**
     * Provides instance details for viewing
     * {@inheritDoc}
     */
    @Override
    public final android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries the intent's URI with all columns and no selection or sort order.
        return new android.support.v4.content.CursorLoader(
                this,
                getIntent().getData(),
                null,
                null,
                null,
                null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        setContentView(R.layout.calendar_instance_detail_activity);
        // ButterKnife binds only the toolbar; the other views are looked up by id below.
        ButterKnife.bind(this);
        colorView = findViewById(R.id.instance_color);
        nameView = (TextView) findViewById(R.id.instance_name);
        calendarNameView = (TextView) findViewById(R.id.instance_calendar_name);
        timeView = (TextView) findViewById(R.id.instance_time);
        locationLabelView = (TextView) findViewById(R.id.instance_location_separator);
        locationView = (TextView) findViewById(R.id.instance_location);
        descriptionLabelView = (TextView) findViewById(R.id.instance_description_separator);
        descriptionView = (TextView) findViewById(R.id.instance_description);
        deleteConfirmDialog = ConfirmDialog.newInstance(
                R.string.calendar_instance_detail_action_delete,
                R.string.calendar_instance_detail_confirm_delete,
                this);

        setSupportActionBar(toolbar);

        // Started last, after every view it fills has been assigned.
        getSupportLoaderManager().initLoader(R.id.calendar_instance_detail_loader, null, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.calendar_instance_detail, menu);
        return true;
    }

    /**
     * Action for menu items in {@link com.dorlania.mobile3.R.menu#calendar_instance_detail}
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_calendar_instance_detail_delete:
                // Returns true even when nothing happens, so the item counts as handled.
                if (!hasValidCursor() || !canModify(true)) {
                    return true;
                }
                deleteConfirmDialog.show(getSupportFragmentManager());
                return true;

            case R.id.action_calendar_instance_detail_edit:
                if (!hasValidCursor() || !canModify(true)) {
                    return true;
                }
                long eventId = cursor.getLong(cursor.getColumnIndex("event_id"));
                // The edit screen gets the events URI with the row's event_id, the same form of
                // URI that delete uses.
                startActivity(new Intent(this, EditEventActivity.class)
                        .setData(ContentUris.withAppendedId(ProviderContract.Uris.eventsUri(this), eventId)));
                // Finishing here means that leaving the edit screen does not return to this detail
                // screen.
                finish();
                return true;

            case R.id.action_calendar_instance_detail_add_homework:
                if (hasValidCursor()) {
                    // Prefills a new homework with this instance's name and location and the
                    // device's zone id; the other arguments are fixed values.
                    Homework newHomework = new Homework(
                            null,
                            cursor.getString(cursor.getColumnIndex("name")),
                            cursor.getString(cursor.getColumnIndex("location")),
                            0L,
                            HomeworkState.Unfinished,
                            0L,
                            ZoneId.systemDefault().getId(),
                            0);
                    Intent intent = new Intent(this, CreateHomeworkActivity.class);
                    intent.putExtra("homework", newHomework);
                    startActivity(intent);
                    finish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * {@inheritDoc}
     * Displays options to delete & edit current event based on result of {@link #canModify}
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Both items are hidden before the first row is loaded and for calendar ids 1 and 2;
        // canModify gets false, so no toast appears while the menu is prepared.
        if (!hasValidCursor() || !canModify(false)) {
            menu.findItem(R.id.action_calendar_instance_detail_delete).setVisible(false);
            menu.findItem(R.id.action_calendar_instance_detail_edit).setVisible(false);
        } else {
            menu.findItem(R.id.action_calendar_instance_detail_delete).setVisible(true);
            menu.findItem(R.id.action_calendar_instance_detail_edit).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

}
