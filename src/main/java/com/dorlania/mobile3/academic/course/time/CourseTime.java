/*
 * Parses one timetable entry string into a CourseTime holding an optional term, a week rule, a day
 * of week and the class periods it covers. parse matches the whole string against
 * COURSE_TIME_PATTERN with a per-thread Matcher, then maps each captured group through the static
 * lookup tables, throwing IllegalArgumentException when a part cannot be mapped. classTimeRange
 * turns the stored class indexes into clock times via CLASS_TIMES, and getPeriodRange turns them
 * into a half-open index range. The tables are filled once in static initializers and only read
 * afterwards.
 */
package com.dorlania.mobile3.academic.course.time;

import com.dorlania.mobile3.academic.acal.info.Interval;
import com.dorlania.mobile3.academic.acal.info.Term;
import com.dorlania.mobile3.academic.AcademicParsers.TermParsers.CourseParsers.TermParser;
import com.dorlania.mobile3.util.IntArrays;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalTime;

public final class CourseTime {
  /**
   * Groups: 1 is the optional term name, 2-3 a week range before the day, 4 the day, 5 the
   * comma-separated class indexes, 6-7 a braced week range after them, and 8 the odd or even week
   * marker; each week bound is a single digit.
   */
  private static final Pattern COURSE_TIME_PATTERN = Pattern.compile("(短|秋冬|秋|冬|春夏|春|夏|暑)?(?:学期)?(?:第(\\d)-(\\d)周)?周(一|二|三|四|五|六|日)第((?:\\d+)(?:,\\d+)*)节(?:\\{第(\\d)-(\\d)周\\})?(?:\\{(单|双)周\\})?");
  /**
   * Matcher objects hold state, so each thread keeps its own, and parse reuses it through reset
   * instead of creating a matcher per call.
   */
  private static final ThreadLocal<Matcher> MATCHER = new ThreadLocal<Matcher>() {
    @Override
    protected final Matcher initialValue() {
      return COURSE_TIME_PATTERN.matcher("");
    }
  };

  /**
   * Only INTERVAL comes with a weekInterval; for the other values it stays null.
   */
  public static enum Frequency {
    ALL, ODD, EVEN, INTERVAL
  }

  private static final Map<String, Frequency> WEEK_FREQUENCIES = new HashMap<>();
  static {
    WEEK_FREQUENCIES.put("单", Frequency.ODD);
    WEEK_FREQUENCIES.put("双", Frequency.EVEN);
  }
  private static final Map<String, DayOfWeek> DAY_OF_WEEKS = new HashMap<>();
  static {
    DAY_OF_WEEKS.put("一", DayOfWeek.MONDAY);
    DAY_OF_WEEKS.put("二", DayOfWeek.TUESDAY);
    DAY_OF_WEEKS.put("三", DayOfWeek.WEDNESDAY);
    DAY_OF_WEEKS.put("四", DayOfWeek.THURSDAY);
    DAY_OF_WEEKS.put("五", DayOfWeek.FRIDAY);
    DAY_OF_WEEKS.put("六", DayOfWeek.SATURDAY);
    DAY_OF_WEEKS.put("日", DayOfWeek.SUNDAY);
  }
  // Start and end time of each class index.
  private static final Map<Integer, Interval<LocalTime>> CLASS_TIMES = new HashMap<>();
  static {
    CLASS_TIMES.put(1, new Interval<>(LocalTime.parse("08:00"), LocalTime.parse("08:45")));
    CLASS_TIMES.put(2, new Interval<>(LocalTime.parse("08:50"), LocalTime.parse("09:35")));
    CLASS_TIMES.put(3, new Interval<>(LocalTime.parse("09:50"), LocalTime.parse("10:35")));
    CLASS_TIMES.put(4, new Interval<>(LocalTime.parse("10:40"), LocalTime.parse("11:25")));
    CLASS_TIMES.put(5, new Interval<>(LocalTime.parse("11:30"), LocalTime.parse("12:15")));
    CLASS_TIMES.put(6, new Interval<>(LocalTime.parse("13:15"), LocalTime.parse("14:00")));
    CLASS_TIMES.put(7, new Interval<>(LocalTime.parse("14:05"), LocalTime.parse("14:50")));
    CLASS_TIMES.put(8, new Interval<>(LocalTime.parse("14:55"), LocalTime.parse("15:40")));
    CLASS_TIMES.put(9, new Interval<>(LocalTime.parse("15:55"), LocalTime.parse("16:40")));
    CLASS_TIMES.put(10, new Interval<>(LocalTime.parse("16:45"), LocalTime.parse("17:30")));
    CLASS_TIMES.put(11, new Interval<>(LocalTime.parse("18:30"), LocalTime.parse("19:15")));
    CLASS_TIMES.put(12, new Interval<>(LocalTime.parse("19:20"), LocalTime.parse("20:05")));
    CLASS_TIMES.put(13, new Interval<>(LocalTime.parse("20:10"), LocalTime.parse("20:55")));
    CLASS_TIMES.put(14, new Interval<>(LocalTime.parse("21:00"), LocalTime.parse("21:45")));
    CLASS_TIMES.put(15, new Interval<>(LocalTime.parse("21:50"), LocalTime.parse("22:35")));
  }

  public Term term;
  public Frequency week;
  /**
   * Half-open range [first week, last week + 1), non-null only when week is INTERVAL.
   */
  public Interval<Integer> weekInterval;
  public DayOfWeek dayOfWeek;
  /**
   * Class indexes in the order written; classTimeRange and getPeriodRange read only the first and
   * last entries.
   */
  public int[] classIndexes;

  /**
   * Private, so instances come only from parse.
   */
  private CourseTime(Term term, Frequency week, Interval<Integer> weekInterval, DayOfWeek dayOfWeek, int[] classIndexes) {
    this.term = term;
    this.week = week;
    this.weekInterval = weekInterval;
    this.dayOfWeek = dayOfWeek;
    this.classIndexes = classIndexes;
  }

  public final boolean hasTerm() {
    return term != null;
  }

  /**
   * Spans from the start of the first listed class to the end of the last, so indexes 1,2 give
   * 08:00 to 09:35; an index outside 1 to 15 makes CLASS_TIMES.get return null, and this then
   * throws NullPointerException.
   */
  public final Interval<LocalTime> classTimeRange() {
    return new Interval<LocalTime>(CLASS_TIMES.get(classIndexes[0]).getStart(), CLASS_TIMES.get(classIndexes[classIndexes.length-1]).getEnd());
  }

  /**
   * Class indexes from the first to one past the last listed, like weekInterval, so two times
   * sharing a class index intersect.
   */
  public final Interval<Integer> getPeriodRange() {
    return new Interval<>(classIndexes[0], classIndexes[classIndexes.length - 1] + 1);
  }

  /**
   * INTERVAL has no case of its own and falls through to default, yielding "all".
   */
  public static String frequencyName(Frequency frequency) {
    switch (frequency) {
      case ALL: return "all";
      case ODD: return "odd";
      case EVEN: return "even";
      default: return "all";
    }
  }

  public static CourseTime parse(String courseTimeString) {
    Matcher matcher = MATCHER.get();
    matcher.reset(courseTimeString);
    // matches requires the whole string to fit the pattern, not just a prefix.
    if (!matcher.matches()) {
      throw new IllegalArgumentException("Unable to parse course time: " + courseTimeString);
    }

    Term term = null;
    String rawTerm = matcher.group(1);
    if (rawTerm != null) {
      term = TermParser.termOfName(rawTerm);
      // A term name that the regex accepts but TermParser cannot map still fails here.
      if (term == null) {
        throw new IllegalArgumentException("Unable to parse raw semester: " + rawTerm + ", with course time: " + courseTimeString);
      }
    }

    // The week interval may appear either before the day of week or in braces after the class indexes.
    String interval0 = matcher.group(2), interval1 = matcher.group(3);
    // The leading range wins; the braced groups are read only when both leading groups are absent.
    if (interval0 == null && interval1 == null) {
      interval0 = matcher.group(6);
      interval1 = matcher.group(7);
    }
    Frequency week;
    Interval<Integer> weekInterval = null;
    String weekStr = matcher.group(8);
    // A week range takes priority, so any odd or even marker in group 8 is ignored.
    if (interval0 != null && interval1 != null) {
      week = Frequency.INTERVAL;
      try {
        // The end is stored exclusive: weeks 1-8 become [1, 9), which still contains week 8.
        weekInterval = new Interval<>(Integer.parseInt(interval0), Integer.parseInt(interval1) + 1);
      } catch (NumberFormatException ex) {
        throw new IllegalArgumentException("Unable to parse week interval: [" + interval0 + ", " + interval1 + "], with course time: " + courseTimeString, ex);
      }
    } else {
      if (weekStr != null) {
        week = WEEK_FREQUENCIES.get(weekStr);
        if (week == null) {
          throw new IllegalArgumentException("Unable to parse week: " + weekStr + ", with course time: " + courseTimeString);
        }
      } else {
        // With neither a range nor a marker, the course runs every week.
        week = Frequency.ALL;
      }
    }

    String rawDayOfWeek = matcher.group(4);
    // The regex admits only the seven characters keyed here, so this lookup fails only if the two
    // lists disagree.
    DayOfWeek dayOfWeek = DAY_OF_WEEKS.get(rawDayOfWeek);
    if (dayOfWeek == null) {
      throw new IllegalArgumentException("Unable to parse day of week: " + rawDayOfWeek + ", with course time: " + courseTimeString);
    }

    int[] classIndexes;
    try {
      // Group 5 is split on commas before IntArrays.parse turns the parts into ints; the values
      // are not checked against CLASS_TIMES, so an unknown index first surfaces in classTimeRange.
      classIndexes = IntArrays.parse(matcher.group(5).split(","));
    } catch (NumberFormatException ex) {
      throw new IllegalArgumentException("Unable to parse class indexes with course time: " + courseTimeString, ex);
    }

    return new CourseTime(
        term,
        week, weekInterval,
        dayOfWeek,
        classIndexes
    );
  }

  @Override
  public final String toString() {
    return "CourseTime {" +
            "term=" + term +
            ", week=" + week +
            ", dayOfWeek=" + dayOfWeek +
            ", classIndexes=" + Arrays.toString(classIndexes) +
            '}';
  }
}
