package com.dorlania.mobile3.util;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.codetroopers.betterpickers.recurrencepicker.EventRecurrence;
import com.codetroopers.betterpickers.recurrencepicker.RecurrencePickerDialogFragment;
import com.codetroopers.betterpickers.timezonepicker.TimeZoneInfo;
import com.codetroopers.betterpickers.timezonepicker.TimeZonePickerDialogFragment;
import com.dorlania.mobile3.calendar.model.RecurrenceRule;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * Date, time and time-zone pickers that report threetenbp values, and the bridge from the
 * recurrence picker's RRULE to the app's RecurrenceRule.
 */
public final class DatePickerHelper {

    public interface DateSelectedListener {
        void onDateSelected(LocalDate date);
    }

    public interface TimeSelectedListener {
        void onTimeSelected(LocalTime time);
    }

    public interface ZoneSelectedListener {
        void onZoneSelected(ZoneId zone);
    }

    public interface RecurrenceSelectedListener {
        /**
         * rule is null when the user chose not to repeat.
         */
        void onRecurrenceSelected(RecurrenceRule rule);
    }

    /**
     * Turns the picker's RRULE into a RecurrenceRule: frequency, interval and the COUNT or UNTIL
     * bound; parts the app's rule has no place for (BYDAY and the like) are dropped. An UNTIL with
     * only a date means the end of that day in the device zone.
     */
    public static final class RecurrenceSetListenerAdapter
            implements RecurrencePickerDialogFragment.OnRecurrenceSetListener {
        private final RecurrenceSelectedListener listener;

        public RecurrenceSetListenerAdapter(RecurrenceSelectedListener listener) {
            this.listener = listener;
        }

        @Override
        public void onRecurrenceSet(String rrule) {
            if (TextUtils.isEmpty(rrule)) {
                listener.onRecurrenceSelected(null);
                return;
            }
            final EventRecurrence recurrence = new EventRecurrence();
            recurrence.parse(rrule);
            final RecurrenceRule.Frequency frequency = RecurrenceRule.Frequency.values()[recurrence.freq - 1];
            int bound = RecurrenceRule.Bound.NONE;
            long until = 0;
            if (!TextUtils.isEmpty(recurrence.until)) {
                bound = RecurrenceRule.Bound.UNTIL;
                until = untilSeconds(recurrence.until);
            } else if (recurrence.count > 0) {
                bound = RecurrenceRule.Bound.COUNT;
            }
            listener.onRecurrenceSelected(new RecurrenceRule(frequency, bound, until, recurrence.count,
                    Math.max(1, recurrence.interval), (byte) 0));
        }

        private static long untilSeconds(String until) {
            if (until.length() == 8) {
                return LocalDate.parse(until, DateTimeFormatter.BASIC_ISO_DATE)
                        .atTime(LocalTime.MAX).atZone(ZoneId.systemDefault()).toEpochSecond();
            }
            final LocalDateTime dateTime = LocalDateTime.parse(until.substring(0, 15),
                    DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss"));
            return until.endsWith("Z") ? dateTime.toEpochSecond(ZoneOffset.UTC)
                    : dateTime.atZone(ZoneId.systemDefault()).toEpochSecond();
        }
    }

    public static void showDatePicker(LocalDate date, final DateSelectedListener listener, Context context) {
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                listener.onDateSelected(LocalDate.of(year, month + 1, dayOfMonth));
            }
        }, date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth()).show();
    }

    public static void showTimePicker(LocalTime time, final TimeSelectedListener listener, Context context) {
        new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                listener.onTimeSelected(LocalTime.of(hourOfDay, minute));
            }
        }, time.getHour(), time.getMinute(), DateFormat.is24HourFormat(context)).show();
    }

    public static void showZonePicker(ZoneId zone, final ZoneSelectedListener listener, FragmentActivity activity) {
        final TimeZonePickerDialogFragment picker = new TimeZonePickerDialogFragment();
        final Bundle arguments = new Bundle();
        arguments.putLong(TimeZonePickerDialogFragment.BUNDLE_START_TIME_MILLIS, System.currentTimeMillis());
        arguments.putString(TimeZonePickerDialogFragment.BUNDLE_TIME_ZONE, zone.getId());
        picker.setArguments(arguments);
        picker.setOnTimeZoneSetListener(new TimeZonePickerDialogFragment.OnTimeZoneSetListener() {
            @Override
            public void onTimeZoneSet(TimeZoneInfo timeZoneInfo) {
                listener.onZoneSelected(ZoneId.of(timeZoneInfo.mTzId));
            }
        });
        picker.show(activity.getSupportFragmentManager(), "DatePickerHelper.zone");
    }
}
