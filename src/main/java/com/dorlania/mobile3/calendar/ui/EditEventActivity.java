/*
 * Loads one existing event from the URI in the launching intent, fills the edit form from its row
 * once, and writes the form back to the same URI on save. The CursorLoader result is kept in
 * cursor, and saveEvent reads the sync columns from that same row, so saving needs a loaded,
 * non-empty cursor. dataLoaded, kept across recreation, stops later loads from overwriting the
 * form. Fields such as eventId, zoneId, startDateTime and recurrenceRule are inherited and shared
 * with the form code of the base class.
 */
package com.dorlania.mobile3.calendar.ui;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.academic.acal.helper.SemesterResolver;
import com.dorlania.mobile3.academic.acal.info.Semester;
import com.dorlania.mobile3.academic.acal.info.Term;
import com.dorlania.mobile3.academic.acal.info.Year;
import com.dorlania.mobile3.calendar.cursor.CalendarEntries;
import com.dorlania.mobile3.calendar.model.RecurrenceRule;
import com.dorlania.mobile3.calendar.model.TimestampSets;
import com.dorlania.mobile3.util.TimeUtils;
import com.dorlania.mobile3.util.ToastUtils;

import java.util.Set;

import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

public class EditEventActivity extends BaseEventActivity implements LoaderManager.LoaderCallbacks {

    /**
     * Latest loader result; saveEvent reads _sync_id and _sync_type from its first row.
     */
    private Cursor cursor;

    /**
     * True once the form has been filled from the row; saved in onSaveInstanceState so a recreated
     * activity does not refill the form from the row.
     */
    private boolean dataLoaded = false;

    /**
     * {@inheritDoc}
     * Obtains reference to the cursor and sets up edit texts
     */
    @Override
    public final void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
        cursor = (Cursor) data;
        // An empty result on the first load closes the screen. After the form is filled, an empty
        // result only shows the toast and keeps the form; cursor then holds that empty result, so
        // saveEvent reports not found.
        if (!cursor.moveToFirst()) { // if data is empty
            ToastUtils.show(R.string.calendar_edit_event_message_event_not_found, this);
            if (!dataLoaded) {
                finish();
                return;
            }
        }

        if (!dataLoaded) {
            // eventId takes the calendar_id column of the row, and saveEvent compares it with 1.
            eventId = cursor.getLong(cursor.getColumnIndex("calendar_id"));
            eventNameEdit.setText(cursor.getString(cursor.getColumnIndex("name")));
            // The stored zone id drives both conversions below, so start and end are shown as
            // wall-clock times in the event's own zone.
            zoneId = ZoneId.of(cursor.getString(cursor.getColumnIndex("timezone")));
            startDateTime = TimeUtils.ofEpochSecond(cursor.getLong(cursor.getColumnIndex("start")), zoneId).toLocalDateTime();
            endDateTime = TimeUtils.ofEpochSecond(cursor.getLong(cursor.getColumnIndex("end")), zoneId).toLocalDateTime();
            int colRRule = cursor.getColumnIndex("rrule");
            // Null columns leave the inherited defaults in place, matching saveEvent, which writes
            // an empty location or description as null.
            if (!cursor.isNull(colRRule)) {
                recurrenceRule = RecurrenceRule.parse(cursor.getString(colRRule));
            }
            int colLocation = cursor.getColumnIndex("location");
            if (!cursor.isNull(colLocation)) {
                locationEdit.setText(cursor.getString(colLocation));
            }
            int colDescription = cursor.getColumnIndex("description");
            if (!cursor.isNull(colDescription)) {
                descriptionEdit.setText(cursor.getString(colDescription));
            }

            refreshViews();

            dataLoaded = true;
        }
    }

    /**
     * {@inheritDoc}
     * Dereferences cursor
     */
    @Override
    public final void onLoaderReset(android.support.v4.content.Loader loader) {
        cursor = null;
    }

    /**
     * Starts loading the event for editing
     */
    @Override
    protected final void initEventData() {
        getSupportLoaderManager().initLoader(R.id.calendar_edit_event_loader, null, this);
    }

    /**
     * Updates the event using current values
     */
    @Override
    protected final void saveEvent() {
        // moveToFirst both checks that a row exists and positions the cursor for the reads below.
        if (cursor != null && cursor.moveToFirst()) {
            ContentValues values = new ContentValues();
            // Copied unchanged from the loaded row into the update.
            values.put("_sync_id", cursor.getString(cursor.getColumnIndex("_sync_id")));
            values.put("_sync_type", cursor.getInt(cursor.getColumnIndex("_sync_type")));
            values.put("name", eventNameEdit.getText().toString());
            // Only a value of 1 changes calendar_id to 4; any other value leaves calendar_id out
            // of the update.
            if (eventId == 1L) {
                values.put("calendar_id", 4L);
            }
            values.put("start", getStartDateTime().toEpochSecond());
            values.put("end", getEndDateTime().toEpochSecond());
            values.put("timezone", zoneId.getId());
            if (schoolCalendarSwitch.isChecked()) {
                ZonedDateTime now = TimeUtils.currentDateTime();
                // Without a current semester nothing is saved and the screen stays open.
                Semester currentSemester = SemesterResolver.getCurrentSemester();
                if (currentSemester == null) {
                    // no current semester to compute the dates from
                    ToastUtils.show(R.string.calendar_add_event_message_event_school_acal_error, this);
                    return;
                }
                Term term = currentSemester.getTerm();
                // A holiday term is normalized first, so a short term produced by normalizing is
                // also turned into its long form below.
                if (term.isHoliday()) {
                    term = SemesterResolver.normalizeTerm(term);
                }
                if (term.isShortTerm()) {
                    term = term.toLongTerm();
                }
                int selectedTerm = term.toInt();
                // Index 0 of the result goes to rdate and index 1 to exdate; the year comes from
                // the current date, not from the event's start.
                Set<Long>[] separatedRTimes = CalendarEntries.computeOccurrenceSets(
                                false,
                                recurrenceRule,
                                null, null, null,
                        TimeUtils.fromEpochSecond(getStartDateTime().toEpochSecond()),
                                null,
                                Year.of(now.getYear()),
                                selectedTerm,
                                null);
                Set<Long> startRTimes = separatedRTimes[0];
                Set<Long> endRTimes = separatedRTimes[1];
                // An empty set clears the stored column to an empty string, as when the switch
                // is off.
                if (!startRTimes.isEmpty()) {
                    values.put("rdate", TimestampSets.formatSet(startRTimes));
                } else {
                    values.put("rdate", "");
                }
                if (!endRTimes.isEmpty()) {
                    values.put("exdate", TimestampSets.formatSet(endRTimes));
                } else {
                    values.put("exdate", "");
                }
            } else {
                values.put("rdate", "");
                values.put("exdate", "");
            }
            // A null rule is stored as SQL NULL rather than as an empty string, unlike rdate and
            // exdate.
            if (recurrenceRule == null) {
                values.putNull("rrule");
            } else {
                values.put("rrule", recurrenceRule.toString());
            }

            String locationText = locationEdit.getText().toString();
            if (TextUtils.isEmpty(locationText)) {
                values.putNull("location");
            } else {
                values.put("location", locationText);
            }

            String descriptionText = descriptionEdit.getText().toString();
            if (TextUtils.isEmpty(descriptionText)) {
                values.putNull("description");
            } else {
                values.put("description", descriptionText);
            }

            // Writes to the same URI the loader reads, with no selection, then closes the screen.
            getContentResolver().update(getIntent().getData(), values, null, null);
            ToastUtils.show(R.string.calendar_edit_event_message_event_edited, this);
            finish();
        } else {
            ToastUtils.show(R.string.calendar_edit_event_message_event_not_found, this);
        }
    }

    /**
     * Provides event details for editing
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
        if (savedInstanceState != null) {
            // Restores the flag so that, after recreation, onLoadFinished skips refilling the
            // form.
            dataLoaded = savedInstanceState.getBoolean("dataLoaded");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("dataLoaded", dataLoaded);
    }

}
