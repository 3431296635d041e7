package com.dorlania.mobile3.util;

import android.content.Context;
import android.text.format.DateFormat;

import com.dorlania.mobile3.R;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;
import org.threeten.bp.temporal.ChronoField;

import java.util.Locale;

/**
 * Time helpers. Stored timestamps (events, instances, exams, acal, homework) are epoch seconds.
 * Academic data is laid out in the campus zone GMT8 (localFromEpochSecond, toEpochSecond(LocalDate,
 * LocalTime)); "now", "today" and the conversions shown to the user use the device zone. Weeks
 * start on Monday. Several members are the same call under the names their callers use.
 */
public final class TimeUtils {

    public static final ZoneId GMT8 = ZoneId.of("GMT+8");

    /**
     * In the evening the course countdown also lists tomorrow's courses.
     */
    private static final int TOMORROW_FROM_HOUR = 18;

    /**
     * Exam countdowns closer than this many seconds are shown in the urgent colour.
     */
    private static final long URGENT_SECONDS = 24 * 60 * 60;

    private static ZoneId zone() {
        return ZoneId.systemDefault();
    }

    // --- now

    public static ZonedDateTime now() {
        return ZonedDateTime.now(zone());
    }

    public static ZonedDateTime nowZoned() {
        return now();
    }

    public static ZonedDateTime currentDateTime() {
        return now();
    }

    public static long nowMillis() {
        return System.currentTimeMillis();
    }

    public static long currentMillis() {
        return nowMillis();
    }

    public static long nowSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    public static long nowEpochSecond() {
        return nowSeconds();
    }

    public static long currentTimeSeconds() {
        return nowSeconds();
    }

    public static long currentTime() {
        return nowSeconds();
    }

    // --- days, weeks, months (device zone)

    public static ZonedDateTime startOfDay() {
        return LocalDate.now(zone()).atStartOfDay(zone());
    }

    public static ZonedDateTime todayStart() {
        return startOfDay();
    }

    public static ZonedDateTime today() {
        return startOfDay();
    }

    public static ZonedDateTime startOfLocalDay() {
        return startOfDay();
    }

    /**
     * Midnight starting the day of dateTime, in its zone.
     */
    public static ZonedDateTime startOfDay(ZonedDateTime dateTime) {
        return dateTime.toLocalDate().atStartOfDay(dateTime.getZone());
    }

    public static ZonedDateTime toDayStart(ZonedDateTime dateTime) {
        return startOfDay(dateTime);
    }

    /**
     * The last instant of today, 23:59:59.999999999.
     */
    public static ZonedDateTime endOfDay() {
        return ZonedDateTime.of(LocalDate.now(zone()), LocalTime.MAX, zone());
    }

    public static ZonedDateTime todayEnd() {
        return endOfDay();
    }

    public static ZonedDateTime startOfMonth() {
        return LocalDate.now(zone()).withDayOfMonth(1).atStartOfDay(zone());
    }

    /**
     * Monday 00:00 of the week holding dateTime, in its zone.
     */
    public static ZonedDateTime startOfWeek(ZonedDateTime dateTime) {
        return startOfDay(dateTime).with(ChronoField.DAY_OF_WEEK, DayOfWeek.MONDAY.getValue());
    }

    public static ZonedDateTime toWeekStart(ZonedDateTime dateTime) {
        return startOfWeek(dateTime);
    }

    /**
     * The given weekday in the same Monday-to-Sunday week, same time of day.
     */
    public static ZonedDateTime withDayOfWeek(ZonedDateTime dateTime, DayOfWeek dayOfWeek) {
        return dateTime.with(ChronoField.DAY_OF_WEEK, dayOfWeek.getValue());
    }

    public static boolean isSameDay(ZonedDateTime a, ZonedDateTime b) {
        return a.toLocalDate().equals(b.toLocalDate());
    }

    public static boolean shouldIncludeTomorrow() {
        return LocalTime.now(zone()).getHour() >= TOMORROW_FROM_HOUR;
    }

    // --- conversions

    /**
     * Epoch seconds in the device zone.
     */
    public static ZonedDateTime toDateTime(long epochSecond) {
        return atZone(epochSecond, zone());
    }

    /**
     * Epoch seconds in the device zone.
     */
    public static ZonedDateTime toZonedDateTime(long epochSecond) {
        return atZone(epochSecond, zone());
    }

    public static ZonedDateTime fromEpochSecond(long epochSecond) {
        return toZonedDateTime(epochSecond);
    }

    public static ZonedDateTime fromEpochSeconds(long epochSecond) {
        return toZonedDateTime(epochSecond);
    }

    /**
     * Epoch seconds in the campus zone GMT8, where the teaching weeks begin (the Home card counts
     * them). In the device zone a week starting Monday 00:00+08:00 began on Sunday west of campus,
     * and the card showed one week too many.
     */
    public static ZonedDateTime localFromEpochSecond(long epochSecond) {
        return atZone(epochSecond, GMT8);
    }

    public static ZonedDateTime atZone(long epochSecond, ZoneId zoneId) {
        return Instant.ofEpochSecond(epochSecond).atZone(zoneId);
    }

    public static ZonedDateTime ofEpochSecond(long epochSecond, ZoneId zoneId) {
        return atZone(epochSecond, zoneId);
    }

    /**
     * The date at the time, in the campus zone GMT8, as epoch seconds.
     */
    public static long toEpochSecond(LocalDate date, LocalTime time) {
        return ZonedDateTime.of(date, time, GMT8).toEpochSecond();
    }

    public static long toTimestamp(ZonedDateTime dateTime) {
        return dateTime.toEpochSecond();
    }

    public static long toEpochMillis(ZonedDateTime dateTime) {
        return dateTime.toInstant().toEpochMilli();
    }

    public static long toEpochMilli(ZonedDateTime dateTime) {
        return toEpochMillis(dateTime);
    }

    /**
     * Epoch seconds to epoch milliseconds.
     */
    public static long toEpochMillis(long epochSecond) {
        return epochSecond * 1000;
    }

    public static long millisToSeconds(long millis) {
        return millis / 1000;
    }

    // --- text

    private static Locale locale(Context context) {
        return context.getResources().getConfiguration().locale;
    }

    /**
     * Hours and minutes, 24-hour or with AM/PM as the device is set.
     */
    public static String formatTime(ZonedDateTime dateTime, Context context) {
        return dateTime.format(DateTimeFormatter.ofPattern(
                DateFormat.is24HourFormat(context) ? "HH:mm" : "h:mm a", locale(context)));
    }

    public static String formatDate(ZonedDateTime dateTime, Context context) {
        return dateTime.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
                .withLocale(locale(context)));
    }

    public static String formatDateTime(ZonedDateTime dateTime, Context context) {
        return formatDate(dateTime, context) + " " + formatTime(dateTime, context);
    }

    public static String formatDateTime(long epochSecond, Context context) {
        return formatDateTime(toZonedDateTime(epochSecond), context);
    }

    /**
     * "start - end". An end on the start's date shows only its time; otherwise a date is shown
     * when showDate is set or the time falls on another day than day.
     */
    public static String formatTimeRange(ZonedDateTime start, ZonedDateTime end, LocalDate day,
                                         boolean showDate, Context context) {
        final String startText = showDate || !start.toLocalDate().equals(day)
                ? formatDateTime(start, context) : formatTime(start, context);
        final String endText = end.toLocalDate().equals(start.toLocalDate())
                || !showDate && end.toLocalDate().equals(day)
                ? formatTime(end, context) : formatDateTime(end, context);
        return startText + " - " + endText;
    }

    /**
     * Seconds left as "hh:mm:ss", with a day count in front from one day on. Past times show as
     * zero.
     */
    public static String formatCountdown(long seconds, Context context) {
        final long s = Math.max(0, seconds);
        final long days = s / 86400;
        final String clock = String.format(Locale.US, "%02d:%02d:%02d",
                s % 86400 / 3600, s % 3600 / 60, s % 60);
        return days > 0 ? context.getString(R.string.util_countdown_days, days, clock) : clock;
    }

    public static String formatDuration(long seconds, Context context) {
        return formatCountdown(seconds, context);
    }

    public static boolean isUrgent(long seconds) {
        return seconds < URGENT_SECONDS;
    }

    /**
     * An epoch-millisecond time as ISO text in the device zone, for logs.
     */
    public static String formatMillis(long epochMilli) {
        return Instant.ofEpochMilli(epochMilli).atZone(zone()).toString();
    }

    public static String yearText() {
        return String.valueOf(LocalDate.now(zone()).getYear());
    }

    public static String dateText(Context context) {
        return LocalDate.now(zone()).format(DateTimeFormatter.ofPattern("MMM d", locale(context)));
    }

    public static String weekdayText(Context context) {
        return LocalDate.now(zone()).format(DateTimeFormatter.ofPattern("EEEE", locale(context)));
    }

    /**
     * The week number as text, or null for a negative (unknown) week.
     */
    public static String weekLabel(int week, Context context) {
        return week < 0 ? null : String.valueOf(week);
    }
}
