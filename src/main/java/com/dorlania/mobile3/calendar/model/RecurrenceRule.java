/*
 * Models a recurrence as a frequency, an optional UNTIL or COUNT bound and an interval. parse
 * reads it from a ";"-separated string such as FREQ=WEEKLY;UNTIL=500;INTERVAL=2, and toString
 * writes one back. generateOccurrences expands the rule into epoch-second timestamps by repeatedly
 * adding the frequency's period, multiplied by the interval, to a zoned date-time. Builder holds
 * values for the public constructor, and Bound supplies the int constants stored in the bound
 * field.
 */
package com.dorlania.mobile3.calendar.model;

import com.dorlania.mobile3.util.TimeUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.threeten.bp.Duration;
import org.threeten.bp.Period;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.temporal.TemporalAmount;

public final class RecurrenceRule implements Serializable {
    private static final Pattern ruleSplitter = Pattern.compile(";");
    private static final Pattern freqPattern = Pattern.compile("FREQ=([A-Z]+)");
    private static final Pattern untilPattern = Pattern.compile("UNTIL=(\\d+)");
    private static final Pattern countPattern = Pattern.compile("COUNT=(\\d+)");
    private static final Pattern intervalPattern = Pattern.compile("INTERVAL=(\\d+)");
    /**
     * Second, minute and hour steps are Durations, while day and longer steps are Periods. A
     * Period follows calendar days across zone offset changes instead of adding a fixed number of
     * seconds.
     */
    private static final Map<Frequency, TemporalAmount> periodsByFrequency = new HashMap<>();
    private static final Map<String, Object> extras = new HashMap<>();

    static {
        periodsByFrequency.put(Frequency.SECONDLY, Duration.ofSeconds(1));
        periodsByFrequency.put(Frequency.MINUTELY, Duration.ofMinutes(1));
        periodsByFrequency.put(Frequency.HOURLY, Duration.ofHours(1));
        periodsByFrequency.put(Frequency.DAILY, Period.ofDays(1));
        periodsByFrequency.put(Frequency.WEEKLY, Period.ofWeeks(1));
        periodsByFrequency.put(Frequency.MONTHLY, Period.ofMonths(1));
        periodsByFrequency.put(Frequency.YEARLY, Period.ofYears(1));
    }

    Frequency frequency;
    int bound = Bound.defaultBound;
    long until;
    int count;
    int interval = 1;

    private RecurrenceRule(Frequency frequency, int bound, long until, int count, int interval) {
        this.frequency = frequency;
        this.bound = bound;
        this.until = until;
        this.count = count;
        this.interval = interval;
    }

    /**
     * The trailing byte is ignored; the call goes straight to the private constructor.
     */
    public RecurrenceRule(Frequency frequency, int bound, long until, int count, int interval, byte unused) {
        this(frequency, bound, until, count, interval);
    }

    public static RecurrenceRule parse(String ruleStr) {
        Matcher freqMatcher = freqPattern.matcher("");
        Matcher untilMatcher = untilPattern.matcher("");
        Matcher countMatcher = countPattern.matcher("");
        Matcher intervalMatcher = intervalPattern.matcher("");

        Frequency frequency = null;
        long until = 0;
        int count = 0;
        int interval = 1;
        int bound = Bound.defaultBound;

        // Each matcher keeps its last result, so a part kind that already matched is refused a
        // second time and falls through to the exception. UNTIL and COUNT also block each other,
        // so only one bound can be set. Each unknown part throws.
        for (String part : ruleSplitter.split(ruleStr)) {
            if (!freqMatcher.matches() && freqMatcher.reset(part).matches()) {
                // Frequency.valueOf throws IllegalArgumentException for an unknown frequency name.
                frequency = Frequency.valueOf(freqMatcher.group(1));
            } else if (!untilMatcher.matches() && !countMatcher.matches() && untilMatcher.reset(part).matches()) {
                bound = Bound.UNTIL;
                until = Long.parseLong(untilMatcher.group(1));
            } else if (!untilMatcher.matches() && !countMatcher.matches() && countMatcher.reset(part).matches()) {
                bound = Bound.COUNT;
                count = Integer.parseInt(countMatcher.group(1));
            } else if (!intervalMatcher.matches() && intervalMatcher.reset(part).matches()) {
                interval = Integer.parseInt(intervalMatcher.group(1));
            } else {
                throw new IllegalArgumentException("Unable to parse or duplicate rule part: " + part);
            }
        }

        if (frequency == null) {
            throw new IllegalArgumentException("No frequency part in rule: " + ruleStr);
        }

        return new RecurrenceRule(frequency, bound, until, count, interval);
    }

    public final boolean isWeekly() {
        return frequency == Frequency.WEEKLY;
    }

    public final boolean isBeforeUntil(long time) {
        // Rules without an UNTIL bound accept every time. With UNTIL, the until instant itself is
        // rejected.
        return bound != Bound.UNTIL || time < until;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder(String.format("FREQ=%s", frequency));
        switch (bound) {
            case Bound.UNTIL:
                sb.append(";");
                sb.append(String.format("UNTIL=%d", until));
                break;
            case Bound.COUNT:
                sb.append(";");
                sb.append(String.format("COUNT=%d", count));
                break;
            default:
                break;
        }
        // An interval of 1 is left out because parse defaults to 1.
        if (interval != 1) {
            sb.append(";");
            sb.append(String.format("INTERVAL=%d", interval));
        }
        return sb.toString();
    }

    /**
     * The start itself is never in the result. For a COUNT bound the count includes the start, so
     * COUNT=5 gives 4 timestamps. For no bound, addCountLimit - 1 steps are produced. For UNTIL,
     * at most 365 steps are produced, and the until time is kept if a step lands on it. A weekly
     * rule with interval 2 starting at S and ending at S plus 5 weeks gives S plus 2 weeks and S
     * plus 4 weeks.
     */
    public final Set<Long> generateOccurrences(long start, ZoneId timezone, int addCountLimit) {
        // An UNTIL bound not after the start throws instead of returning an empty set.
        if (!isBeforeUntil(start)) {
            throw new IllegalStateException("end is not after start, start: " + start + "; end: " + until);
        }
        Set<Long> occurrences = new HashSet<>();
        ZonedDateTime curDate = TimeUtils.atZone(start, timezone);
        TemporalAmount tramt = periodsByFrequency.get(frequency);
        if (tramt instanceof Duration) {
            tramt = ((Duration) tramt).multipliedBy(interval);
        } else {
            tramt = ((Period) tramt).multipliedBy(interval);
        }
        switch (bound) {
            case Bound.COUNT:
                // Caps COUNT at 366, so the rule yields at most 365 timestamps.
                addCountLimit = Math.min(count, 366);
                // fallthrough
            case Bound.NONE:
                for (int i = 1; i < addCountLimit; i++) {
                    curDate = curDate.plus(tramt);
                    occurrences.add(curDate.toEpochSecond());
                }
                break;
            case Bound.UNTIL:
                ZonedDateTime untilDate = TimeUtils.atZone(until, timezone);
                for (int i = 1; i < 366; i++) {
                    curDate = curDate.plus(tramt);
                    if (curDate.isAfter(untilDate)) {
                        break;
                    }
                    occurrences.add(curDate.toEpochSecond());
                }
            default:
                break;
        }
        return occurrences;
    }

    /**
     * Public fields the caller fills before handing them to the public constructor; nothing here
     * checks them.
     */
    public static final class Builder {
        public Frequency frequency;
        public int bound = Bound.defaultBound;
        public long until;
        public int count;
        public int interval = 1;
    }

    public enum Frequency {SECONDLY, MINUTELY, HOURLY, DAILY, WEEKLY, MONTHLY, YEARLY;}

    public static final class Bound {
        public static final int NONE = 1;
        public static final int UNTIL = 2;
        public static final int COUNT = 3;

        private static final int[] VALUES = new int[]{NONE, UNTIL, COUNT};

        /**
         * The starting bound for new rules, builders and parse, which is NONE.
         */
        public static int defaultBound = NONE;

        public static int[] values() {
            // Returns a copy, so a caller cannot change the shared array.
            return VALUES.clone();
        }

        protected Bound() {
        }
    }
}
