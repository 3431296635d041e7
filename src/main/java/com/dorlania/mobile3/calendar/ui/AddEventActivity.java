/*
 * Fills the shared event form for a new event from optional intent extras and, on save, inserts
 * one row into the events provider. initEventData runs from the base class's onCreate when there
 * is no saved state; it derives start and end from the date and time extras and refreshes the
 * views. saveEvent runs from the done button after the name check and, when the school calendar
 * switch is on, adds occurrence and exclusion sets computed for the current semester.
 */
package com.dorlania.mobile3.calendar.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.text.TextUtils;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.academic.acal.helper.SemesterResolver;
import com.dorlania.mobile3.academic.acal.info.Semester;
import com.dorlania.mobile3.academic.acal.info.Term;
import com.dorlania.mobile3.academic.acal.info.Year;
import com.dorlania.mobile3.calendar.cursor.CalendarEntries;
import com.dorlania.mobile3.calendar.model.TimestampSets;
import com.dorlania.mobile3.content.ProviderContract;
import com.dorlania.mobile3.util.Logger;
import com.dorlania.mobile3.util.TimeUtils;
import com.dorlania.mobile3.util.ToastUtils;

import java.util.Set;

import org.threeten.bp.Duration;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

public class AddEventActivity extends BaseEventActivity {
    private static final LocalTime DEFAULT_START_TIME = LocalTime.of(8, 0);
    private static final Duration DEFAULT_DURATION = Duration.ofHours(1);

    @Override
    protected final void initEventData() {
        LocalTime time = LocalTime.now();

        Intent intent = getIntent();
        // Each text extra is read once and removed from the intent; an absent extra leaves its
        // field null, which the base class passes to the edit text.
        if (intent.hasExtra("name")) {
            eventName = (String) intent.getSerializableExtra("name");
            intent.removeExtra("name");
        }
        if (intent.hasExtra("location")) {
            eventLocation = (String) intent.getSerializableExtra("location");
            intent.removeExtra("location");
        }
        if (intent.hasExtra("description")) {
            eventDescription = (String) intent.getSerializableExtra("description");
            intent.removeExtra("description");
        }

        LocalDate date;
        if (intent.hasExtra("date")) {
            date = (LocalDate) intent.getSerializableExtra("date");
            intent.removeExtra("date");
        } else {
            Logger.error("Date is not specified for AddEventActivity, assuming today");
            date = LocalDate.now();
        }

        // A time extra is used as the start time; with only an end time the start is one hour
        // earlier, e.g. time_end 10:00 gives 09:00; with neither, the current time stays.
        boolean hasTime = false;
        if (intent.hasExtra("time")) {
            hasTime = true;
            time = (LocalTime) intent.getSerializableExtra("time");
        } else if (intent.hasExtra("time_end")) {
            hasTime = true;
            endDateTime = LocalDateTime.of(date, (LocalTime) intent.getSerializableExtra("time_end"));
            startDateTime = endDateTime.minus(DEFAULT_DURATION);
            time = startDateTime.toLocalTime();
        }

        // A day other than today with no time starts at 08:00; otherwise a start of exactly 00:00
        // moves to the next day, so a midnight time extra on day D gives D+1 00:00 to D+1 01:00.
        if (!date.equals(LocalDate.now()) && !hasTime) {
            time = DEFAULT_START_TIME;
        } else if (time.equals(LocalTime.MIDNIGHT)) {
            date = date.plusDays(1);
        }
        startDateTime = LocalDateTime.of(date, time);
        // The end uses the possibly shifted date and otherwise falls back to one hour after the
        // start.
        endDateTime = intent.hasExtra("time_end")
            ? LocalDateTime.of(date, (LocalTime) intent.getSerializableExtra("time_end"))
            : startDateTime.plus(DEFAULT_DURATION);

        zoneId = ZoneId.systemDefault();
        recurrenceRule = null;

        refreshViews();
    }

    @Override
    protected final void saveEvent() {
        ContentValues eventValues = new ContentValues();
        eventValues.put("calendar_id", 3L);
        eventValues.put("name", eventNameEdit.getText().toString());
        eventValues.put("start", getStartDateTime().toEpochSecond());
        eventValues.put("end", getEndDateTime().toEpochSecond());
        eventValues.put("timezone", zoneId.getId());

        // The base class disables and unchecks this switch unless a weekly rule is set.
        if (schoolCalendarSwitch.isChecked()) {
            ZonedDateTime now = TimeUtils.nowZoned();
            Semester semester = SemesterResolver.getCurrentSemester();

            // Without a current semester nothing is inserted and the activity stays open.
            if (semester == null) {
                ToastUtils.showToast(R.string.calendar_add_event_message_event_school_acal_error, this);
                return;
            }

            Term term = semester.getTerm();
            // Holiday terms are normalized first, then short terms mapped to long terms, before
            // the term number is passed on.
            if (term.isHoliday()) term = SemesterResolver.normalizeTerm(term);
            if (term.isShortTerm()) term = term.toLongTerm();

            Set<Long>[] dtSets = CalendarEntries.computeOccurrenceSets(
                false,
                recurrenceRule,
                null,
                null,
                null,
                TimeUtils.toZonedDateTime(getStartDateTime().toEpochSecond()),
                null,
                Year.of(now.getYear()),
                term.toInt(),
                null
            );
            // Index 0 holds the added occurrence times and index 1 the excluded ones; each is
            // stored only when non-empty.
            Set<Long> rSet = dtSets[0];
            Set<Long> exSet = dtSets[1];
            if (!rSet.isEmpty()) {
                eventValues.put("rdate", TimestampSets.formatSet(rSet));
            }
            if (!exSet.isEmpty()) {
                eventValues.put("exdate", TimestampSets.formatSet(exSet));
            }
        } else {
            eventValues.put("rdate", "");
            eventValues.put("exdate", "");
        }

        // Rule, location and description are left out of the insert when absent.
        if (recurrenceRule != null) {
            eventValues.put("rrule", recurrenceRule.toString());
        }
        String location = locationEdit.getText().toString();
        if (!TextUtils.isEmpty(location)) {
            eventValues.put("location", location);
        }
        String description = descriptionEdit.getText().toString();
        if (!TextUtils.isEmpty(description)) {
            eventValues.put("description", description);
        }
        getContentResolver().insert(ProviderContract.Uris.eventsUri(this), eventValues);

        ToastUtils.showToast(R.string.calendar_add_event_message_event_added, this);
        // Reached only after the insert; the semester error above returns before it.
        finish();
    }

}
