/*
 * Provides the shared form for creating or editing a calendar event; subclasses fill the fields in
 * initEventData and write them out in saveEvent. onCreate finds the views and builds the
 * formatters before restoring times, zone and rule from saved state or calling initEventData,
 * because both paths end in refreshViews, which writes to those views. Start and end are kept as
 * local date-times and combined with zoneId only when needed, so changing the zone keeps the
 * wall-clock times. Picker listeners edit these fields and refresh the matching views, and the
 * done button calls saveEvent once the name is not empty.
 */
package com.dorlania.mobile3.calendar.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.calendar.model.RecurrenceRule;
import com.dorlania.mobile3.ui.BaseActivity;
import com.dorlania.mobile3.util.DatePickerHelper;
import com.dorlania.mobile3.util.ThemeHelper;
import com.dorlania.mobile3.util.TimeUtils;
import com.dorlania.mobile3.util.ToastUtils;

import org.threeten.bp.Duration;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;

public abstract class BaseEventActivity extends BaseActivity {
    protected long eventId;
    protected String eventName;
    protected String eventLocation;
    protected String eventDescription;
    /**
     * Wall-clock start and end, read together with zoneId; the end pickers keep the end after the
     * start.
     */
    protected LocalDateTime startDateTime;
    protected LocalDateTime endDateTime;
    protected ZoneId zoneId;
    /**
     * Null means no recurrence; only a weekly rule enables the school calendar switch.
     */
    protected RecurrenceRule recurrenceRule;
    protected EditText eventNameEdit;
    protected EditText locationEdit;
    protected EditText descriptionEdit;
    protected SwitchCompat schoolCalendarSwitch;
    private Button startDateButton;
    private Button startTimeButton;
    private Button endDateButton;
    private Button endTimeButton;
    private Button timeZoneButton;
    private Button recurrenceButton;
    private DateTimeFormatter dateFormatter;
    private DateTimeFormatter timeFormatter;
    /**
     * Used only to render the zone's GMT name on the time zone button.
     */
    private com.codetroopers.betterpickers.timezonepicker.TimeZonePickerUtils timeZonePicker;
    /**
     * These three are assigned by ButterKnife.bind in onCreate; the other views are looked up by
     * id.
     */
    @BindView(R.id.button_cancel) ImageButton cancelButton;
    @BindView(R.id.button_done) ImageButton doneButton;
    @BindView(R.id.toolbar) Toolbar toolbar;

    protected abstract void initEventData();

    /**
     * Needs the buttons, formatters, zoneId and both date-times to be set first.
     */
    protected final void refreshViews() {
        updateDateTimeViews();
        updateTimeZoneView();
        updateRecurrenceView();
    }

    protected abstract void saveEvent();

    /**
     * Reparses the rule's text form with the picker library to get a readable repeat string for
     * the button.
     */
    private String formatRecurrence(RecurrenceRule rrule) {
        com.codetroopers.betterpickers.recurrencepicker.EventRecurrence recurrenceOption = new com.codetroopers.betterpickers.recurrencepicker.EventRecurrence();
        recurrenceOption.parse(rrule.toString());
        return com.codetroopers.betterpickers.recurrencepicker.EventRecurrenceFormatter.getRepeatString(this, getResources(), recurrenceOption, true);
    }

    /**
     * Equal times fail because isAfter is strict: start 10:00 and end 10:00 is refused with a
     * toast, and the caller keeps the old end.
     */
    private boolean isEndAfterStart(LocalDateTime endDateTime) {
        if (ZonedDateTime.of(endDateTime, zoneId).isAfter(getStartDateTime())) {
            return true;
        } else {
            ToastUtils.showToast(R.string.calendar_base_event_message_end_should_be_after_start, this);
            return false;
        }
    }

    protected final ZonedDateTime getStartDateTime() {
        return ZonedDateTime.of(startDateTime, zoneId);
    }

    protected final ZonedDateTime getEndDateTime() {
        return ZonedDateTime.of(endDateTime, zoneId);
    }

    /**
     * Measured on the zoned values and used to carry the end along when the start moves.
     */
    private Duration getDuration() {
        return Duration.between(getStartDateTime(), getEndDateTime());
    }

    private void updateDateTimeViews() {
        startDateButton.setText(startDateTime.format(dateFormatter));
        startTimeButton.setText(startDateTime.format(timeFormatter));
        endDateButton.setText(endDateTime.format(dateFormatter));
        endTimeButton.setText(endDateTime.format(timeFormatter));
    }

    private void updateTimeZoneView() {
        // The GMT name is computed for the current instant, so the offset shown is the one the
        // zone has now.
        timeZoneButton.setText(timeZonePicker.getGmtDisplayName(this, zoneId.getId(), TimeUtils.currentMillis(), false));
    }

    private void updateRecurrenceView() {
        if (recurrenceRule == null) {
            recurrenceButton.setText(R.string.calendar_event_no_recurrence);
        } else {
            recurrenceButton.setText(formatRecurrence(recurrenceRule));

            // A weekly rule returns here with the switch enabled and its checked state kept; every
            // other case falls through and disables and unchecks it.
            if (recurrenceRule.isWeekly()) {
                schoolCalendarSwitch.setEnabled(true);
                return;
            }
        }
        schoolCalendarSwitch.setEnabled(false);
        schoolCalendarSwitch.setChecked(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_base_event_activity);
        // Runs after setContentView so the bound views exist.
        ButterKnife.bind(this);

        //initializations
        eventNameEdit = findViewById(R.id.event_name);
        startDateButton = findViewById(R.id.event_start_date);
        startTimeButton = findViewById(R.id.event_start_time);
        endDateButton = findViewById(R.id.event_end_date);
        endTimeButton = findViewById(R.id.event_end_time);
        timeZoneButton = findViewById(R.id.event_timezone);
        recurrenceButton = findViewById(R.id.event_rrule);
        locationEdit = findViewById(R.id.event_location);
        descriptionEdit = findViewById(R.id.event_description);
        schoolCalendarSwitch = findViewById(R.id.adapt_to_school_calendar_switch);

        dateFormatter = DateTimeFormatter.ofPattern(getString(R.string.date_weekday_pattern));
        timeFormatter = DateTimeFormatter.ofPattern(getString(R.string.time_pattern));
        timeZonePicker = new com.codetroopers.betterpickers.timezonepicker.TimeZonePickerUtils(this);

        // On restore the name, location and description fields are not set, so the setText calls
        // below receive null.
        if (savedInstanceState != null) {
            startDateTime = (LocalDateTime)savedInstanceState.getSerializable("startDateTime");
            endDateTime = (LocalDateTime)savedInstanceState.getSerializable("endDateTime");
            zoneId = (ZoneId)savedInstanceState.getSerializable("zoneId");
            recurrenceRule = (RecurrenceRule) savedInstanceState.getSerializable("rRule");
            refreshViews();
        } else {
            initEventData();
        }

        eventNameEdit.setText(eventName);
        locationEdit.setText(eventLocation);
        descriptionEdit.setText(eventDescription);

        startDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerHelper.showDatePicker(startDateTime.toLocalDate(), new DatePickerHelper.DateSelectedListener() {
                    @Override
                    public void onDateSelected(LocalDate date) {
                        // Moving the start keeps the event length: start 09:00 and end 10:30 moved
                        // to 14:00 ends at 15:30, so no end check is needed.
                        Duration duration = getDuration();
                        startDateTime = startDateTime.with(date);
                        endDateTime = startDateTime.plus(duration);
                        updateDateTimeViews();
                    }
                }, BaseEventActivity.this);
            }
        });
        startTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerHelper.showTimePicker(startDateTime.toLocalTime(), new DatePickerHelper.TimeSelectedListener() {
                    @Override
                    public void onTimeSelected(LocalTime time) {
                        Duration duration = getDuration();
                        startDateTime = startDateTime.with(time);
                        endDateTime = startDateTime.plus(duration);
                        updateDateTimeViews();
                    }
                }, BaseEventActivity.this);
            }
        });
        endDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerHelper.showDatePicker(endDateTime.toLocalDate(), new DatePickerHelper.DateSelectedListener() {
                    @Override
                    public void onDateSelected(LocalDate date) {
                        // The end pickers change only the end and keep the old value when the new
                        // one is not after the start.
                        LocalDateTime newEndDateTime = endDateTime.with(date);
                        if (isEndAfterStart(newEndDateTime)) {
                            endDateTime = newEndDateTime;
                            updateDateTimeViews();
                        }
                    }
                }, BaseEventActivity.this);
            }
        });
        endTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerHelper.showTimePicker(endDateTime.toLocalTime(), new DatePickerHelper.TimeSelectedListener() {
                    @Override
                    public void onTimeSelected(LocalTime time) {
                        LocalDateTime newEndDateTime = endDateTime.with(time);
                        if (isEndAfterStart(newEndDateTime)) {
                            endDateTime = newEndDateTime;
                            updateDateTimeViews();
                        }
                    }
                }, BaseEventActivity.this);
            }
        });
        timeZoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerHelper.showZonePicker(zoneId, new DatePickerHelper.ZoneSelectedListener() {
                    @Override
                    public void onZoneSelected(ZoneId zone) {
                        // Only the zone changes while local start and end stay, so the event moves
                        // in absolute time and the date-time buttons need no refresh.
                        zoneId = zone;
                        updateTimeZoneView();
                    }
                }, BaseEventActivity.this);
            }
        });
        recurrenceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current rule is captured to prefill the picker; the listener reads the start
                // again when a rule is picked.
                final RecurrenceRule rRule = recurrenceRule;
                ZonedDateTime startDateTime = ZonedDateTime.of(BaseEventActivity.this.startDateTime, zoneId);
                DatePickerHelper.RecurrenceSelectedListener listener = new DatePickerHelper.RecurrenceSelectedListener() {
                    @Override
                    public void onRecurrenceSelected(RecurrenceRule rule) {
                        // A null result means no recurrence and is accepted; a rule whose
                        // isBeforeUntil check fails for the start is refused with a toast, and the
                        // old rule stays.
                        if (rule != null && !rule.isBeforeUntil(ZonedDateTime.of(
                            BaseEventActivity.this.startDateTime, zoneId).toEpochSecond()
                        )) {
                            ToastUtils.showToast(
                               R.string.calendar_base_event_message_until_should_be_after_start,
                                BaseEventActivity.this
                            );
                            return;
                        }
                        recurrenceRule = rule;
                        updateRecurrenceView();
                    }
                };
                FragmentActivity activity = BaseEventActivity.this;
                com.codetroopers.betterpickers.recurrencepicker.RecurrencePickerDialogFragment recurrencePicker = new com.codetroopers.betterpickers.recurrencepicker.RecurrencePickerDialogFragment();
                Bundle arguments = new Bundle();
                // The picker gets the start in epoch milliseconds, its zone id and, when set, the
                // current rule text.
                arguments.putLong("bundle_event_start_time", TimeUtils.toEpochMilli(startDateTime));
                arguments.putString("bundle_event_time_zone", startDateTime.getZone().getId());
                if (rRule != null) {
                    arguments.putString("bundle_event_rrule", rRule.toString());
                }
                recurrencePicker.setArguments(arguments);
                recurrencePicker.setStyle(android.support.v4.app.DialogFragment.STYLE_NORMAL, ThemeHelper.isDarkTheme(activity)
                        ? com.codetroopers.betterpickers.R.style.BetterPickersRadialTimePickerDialog_Dark
                        : com.codetroopers.betterpickers.R.style.BetterPickersRadialTimePickerDialog_Light);
                recurrencePicker.setOnRecurrenceSetListener(new DatePickerHelper.RecurrenceSetListenerAdapter(listener));
                recurrencePicker.show(activity.getSupportFragmentManager(), null);
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name shows an error on the field and blocks saving, so saveEvent runs
                // only with a name.
                if (TextUtils.isEmpty(eventNameEdit.getText())) {
                    eventNameEdit.setError(getString(R.string.calendar_base_event_error_name_is_empty));
                    eventNameEdit.requestFocus();
                } else {
                    saveEvent();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setSupportActionBar(toolbar);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys written below must match those read in onCreate's restore branch; a null rule
        // is stored and read back as null.
        super.onSaveInstanceState(outState);
        // Times, zone and recurrence rule are written here. Text fields keep their own view state.
        outState.putSerializable("startDateTime", startDateTime);
        outState.putSerializable("endDateTime", endDateTime);
        outState.putSerializable("zoneId", zoneId);
        outState.putSerializable("rRule", recurrenceRule);
    }
}
