/*
 * Turns timetable and event data into calendar rows, as ContentValues appended to a list the
 * caller owns. addCourseSchedule splits a course's "|"-separated times and expands long terms into
 * their two short terms. For each one it builds a weekly rule bounded by the semester, then asks
 * computeOccurrenceSets for extra dates (rdate) and excluded dates (exdate) taken from the
 * academic calendar's specials, holidays and adjustments. The static specialMatched flag carries
 * one result of computeOccurrenceSets back to its caller, so it must be read right after each
 * call. addRecurringEvents expands stored rule strings into per-instance rows, and addSingleEvent
 * builds one row for a one-off event.
 */
package com.dorlania.mobile3.calendar.cursor;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.academic.acal.info.Acal;
import com.dorlania.mobile3.academic.acal.info.Interval;
import com.dorlania.mobile3.academic.acal.info.Semester;
import com.dorlania.mobile3.academic.acal.info.Term;
import com.dorlania.mobile3.academic.acal.info.Year;
import com.dorlania.mobile3.academic.acal.helper.SemesterResolver;
import com.dorlania.mobile3.academic.course.time.CourseTime;
import com.dorlania.mobile3.calendar.model.RecurrenceRule;
import com.dorlania.mobile3.calendar.model.TimestampSets;
import com.dorlania.mobile3.umeng.analytics.ErrorReporter;
import com.dorlania.mobile3.util.Logger;
import com.dorlania.mobile3.util.StringUtil;
import com.dorlania.mobile3.util.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

public final class CalendarEntries {

   /**
    * Joins calendar id, name, description and start with "|", so rows that differ in any of these
    * four values get different sync ids.
    */
   private static String buildSyncId(long calendarId, String eventName, String eventDescription, long startMillis) {
      return StringUtil.joinStrings(
         new String[]{Long.toString(calendarId), eventName, eventDescription, Long.toString(startMillis)},
         "|"
      );
   }

   /**
    * Occurrences are the start itself, plus up to 365 steps of the rule, plus explicit rdates. The
    * exrule steps and exdates are removed only after everything has been added, so an exclusion
    * wins even over an explicit rdate. Any empty or null string means that part is absent. The
    * HashSet collapses duplicates, so each instance start produces exactly one row.
    */
   public static void addRecurringEvents(long eventId, String ruleStr, String rdatesStr, String exruleStr,
                                         String exdatesStr, long startMillis, long endMillis, String timezoneStr,
                                         ArrayList<ContentValues> dest) {
      RecurrenceRule rule = TextUtils.isEmpty(ruleStr) ? null : RecurrenceRule.parse(ruleStr);
      Set<Long> rdates = TextUtils.isEmpty(rdatesStr) ? null : TimestampSets.parseSet(rdatesStr);
      RecurrenceRule exrule = TextUtils.isEmpty(exruleStr) ? null : RecurrenceRule.parse(exruleStr);
      Set<Long> exdates = TextUtils.isEmpty(exdatesStr) ? null : TimestampSets.parseSet(exdatesStr);

      ZoneId timezone = ZoneId.of(timezoneStr);
      Set<Long> occurrences = new HashSet<>();
      occurrences.add(startMillis);
      if (rule != null) {
         occurrences.addAll(rule.generateOccurrences(startMillis, timezone, 366));
      }
      if (rdates != null) {
         occurrences.addAll(rdates);
      }
      if (exrule != null) {
         occurrences.removeAll(exrule.generateOccurrences(startMillis, timezone, 366));
      }
      if (exdates != null) {
         occurrences.removeAll(exdates);
      }

      // Each instance keeps the original duration. For example, start 1000 and end 4600 give a
      // span of 3600, so an occurrence at 8200 gets end 11800.
      long span = endMillis - startMillis;
      for (long occurrenceStart : occurrences) {
         ContentValues instance = new ContentValues();
         instance.put("event_id", eventId);
         instance.put("start", occurrenceStart);
         instance.put("end", occurrenceStart + span);
         dest.add(instance);
      }
   }

   public static void addSingleEvent(String eventName, String eventLocationFormat, String eventLocationBuilding,
                                     String eventLocationRoom, long startMillis, long endMillis,
                                     ArrayList<ContentValues> dest) {
      ContentValues user = new ContentValues();
      // Single events go to calendar id 2. CalendarNames maps that id to the exams calendar name.
      long calendarId = 2L;
      user.put("calendar_id", calendarId);
      user.put("name", eventName);
      // With no building the location is omitted. With a building but no room, the building is
      // used alone. With both, the caller's format string receives the building first and the room
      // second.
      if (!TextUtils.isEmpty(eventLocationBuilding)) {
         String eventLocation;
         if (!TextUtils.isEmpty(eventLocationRoom)) {
            eventLocation = String.format(eventLocationFormat, eventLocationBuilding, eventLocationRoom);
         } else {
            eventLocation = eventLocationBuilding;
         }
         user.put("location", eventLocation);
      }
      user.put("start", startMillis);
      user.put("end", endMillis);
      user.put("timezone", TimeUtils.GMT8.getId());
      user.put("_sync_id", buildSyncId(calendarId, eventName, null, startMillis));
      dest.add(user);
   }

   /**
    * Shared by every call in the process. computeOccurrenceSets resets and sets it, and
    * addCourseSchedule reads it straight afterwards, so no other call to computeOccurrenceSets may
    * run in between.
    */
   private static Boolean specialMatched = false;

   public static void addCourseSchedule(String courseName, String courseCode, String courseDescription,
                                        String timeLocation, String times, Year year, Term term,
                                        ArrayList<ContentValues> dest, Context context) {
      // A course with no times adds nothing to dest.
      if (TextUtils.isEmpty(times)) {
         return;
      }
      // Locations run parallel to the "|"-separated times. A null array falls back to a
      // placeholder string for every row.
      String[] locations = TextUtils.isEmpty(timeLocation) ?
         null :
         StringUtil.split(timeLocation, "\\|");
      String timezone = TimeUtils.GMT8.getId();
      {
         String[] timeStrs = StringUtil.split(times, "\\|");
         for (int i = 0; i < timeStrs.length; i++) {
            CourseTime ct;
            try {
               // A malformed time part is logged and reported, then skipped, so the remaining
               // parts of the same course are still generated.
               ct = CourseTime.parse(timeStrs[i]);
            } catch (IllegalArgumentException e) {
               Logger.warn("Unable to parse course time: " + timeStrs[i]);
               e.printStackTrace();
               ErrorReporter.report(e, context);
               continue;
            }
            // A term given inside the course time overrides the term passed in for the whole
            // course.
            Term effectiveTerm = ct.hasTerm() ? ct.term : term;
            // A long term produces two rows, one per short term, each bounded by its own semester
            // interval.
            Term[] terms = effectiveTerm.isLongTerm() ? new Term[]{
               effectiveTerm.toFirstShortTerm(),
               effectiveTerm.toSecondShortTerm(),
            } : new Term[]{
               effectiveTerm,
            };
            for (Term t : terms) {
               Semester semester = Semester.of(year, t);
               Acal.YearAcal.Semester yearEntry = SemesterResolver.getSemesterAcal(semester);
               // Without an academic calendar entry for this semester, no bounds can be computed,
               // so that short term is skipped.
               if (yearEntry == null) {
                  Logger.error("AcalUtils.getSemesterInterval() returned null for semester: " + semester +
                                  ", skipping generation for time: " + timeStrs[i]);
                  continue;
               }

               Interval<Long> semesterMillisInterval = yearEntry.getInterval();
               // The semester bounds are stored as epoch seconds and converted to zoned
               // date-times, so week arithmetic can be done on them.
               Interval<ZonedDateTime> semesterCalInterval = new Interval<>(
                  TimeUtils.localFromEpochSecond(semesterMillisInterval.getStart()),
                  TimeUtils.localFromEpochSecond(semesterMillisInterval.getEnd())
               );
               ZonedDateTime semesterStart = semesterCalInterval.getStart();
               ZonedDateTime semesterEnd = semesterCalInterval.getEnd();
               ZonedDateTime lastOccurrenceLimit = semesterCalInterval.getEnd();
               ZonedDateTime earliestWeekStart;
               long repeatIntervalWeeks;
               // This sets the first week the course can run and the step between occurrences. ALL
               // runs weekly from the week holding the semester start. EVEN and ODD step every two
               // weeks, with the starting week chosen by whether the calendar numbers its first
               // week zero. INTERVAL runs weekly over a numbered week range.
               switch (ct.week) {
                  case ALL:
                     earliestWeekStart = TimeUtils.toWeekStart(semesterStart);
                     repeatIntervalWeeks = 1;
                     break;
                  case EVEN:
                     // When the first week is week zero, even weeks begin in that first week;
                     // otherwise they begin one week later. ODD below uses the opposite choice.
                     earliestWeekStart = yearEntry.startsWithWeekZero() ? TimeUtils.toWeekStart(
                        semesterStart) : TimeUtils.toWeekStart(semesterStart).plusWeeks(1);
                     repeatIntervalWeeks = 2;
                     break;
                  case ODD:
                     earliestWeekStart = yearEntry.startsWithWeekZero() ?
                        TimeUtils.toWeekStart(semesterStart).plusWeeks(1) : TimeUtils.toWeekStart(semesterStart);
                     repeatIntervalWeeks = 2;
                     break;
                  case INTERVAL:
                     Interval<Integer> weekInterval = ct.weekInterval;
                     earliestWeekStart = SemesterResolver.getWeekStartDate(semesterStart, yearEntry,
                                                                            weekInterval.getStart());
                     // Limit to the course's weekday in the last week, but not past the semester end
                     lastOccurrenceLimit = TimeUtils.withDayOfWeek(
                        SemesterResolver.getWeekStartDate(semesterStart, yearEntry, weekInterval.getEnd()),
                        ct.dayOfWeek);
                     repeatIntervalWeeks = 1;
                     // The course weekday in the last listed week can fall after the semester end.
                     // Stepping back a whole week at a time keeps the weekday while pulling the
                     // limit inside the semester.
                     while (lastOccurrenceLimit.isAfter(semesterEnd)) {
                        lastOccurrenceLimit = lastOccurrenceLimit.minusWeeks(1);
                     }
                     break;
                  default:
                     throw new RuntimeException("Unexpected week: " + ct.week);
               }

               // Adjust start date to the course's day of week, not before the semester start
               ZonedDateTime startCal = TimeUtils.withDayOfWeek(earliestWeekStart, ct.dayOfWeek);
               // If the semester starts on a Wednesday and the course meets on Monday, that Monday
               // lies before the start. It is pushed forward by the repeat step, which keeps the
               // week parity for EVEN and ODD.
               while (startCal.isBefore(semesterStart)) {
                  startCal = startCal.plusWeeks(repeatIntervalWeeks);
               }
               LocalDate startDate = startCal.toLocalDate();

               Interval<LocalTime> localTimeInterval = ct.classTimeRange();
               // Both values come from TimeUtils.toEpochSecond, which combines the first class
               // date with the class start or end time.
               long startTimeMillis = TimeUtils.toEpochSecond(startDate, localTimeInterval.getStart());
               long endTimeMillis = TimeUtils.toEpochSecond(startDate, localTimeInterval.getEnd());

               // Construct recurrence rule
               RecurrenceRule.Builder builder = new RecurrenceRule.Builder();
               // The rule is always weekly. Its interval is 1 or 2, taken from the switch above,
               // and it is bounded UNTIL the last-occurrence limit as an epoch second.
               RecurrenceRule.Frequency frequency = RecurrenceRule.Frequency.WEEKLY;
               if (frequency == null) {
                  throw new IllegalArgumentException("Frequency must not be null");
               }
               builder.frequency = frequency;
               if (repeatIntervalWeeks <= 0) {
                  throw new IllegalArgumentException("Interval must be greater than or equal to 1");
               }
               builder.interval = (int) repeatIntervalWeeks;
               long untilSeconds = lastOccurrenceLimit.toEpochSecond();
               builder.bound = RecurrenceRule.Bound.UNTIL;
               builder.until = untilSeconds;
               if (builder.frequency == null) {
                  throw new IllegalStateException("Frequency not specified");
               }
               RecurrenceRule rule = new RecurrenceRule(builder.frequency, builder.bound, builder.until,
                                                        builder.count, builder.interval, (byte) 0);

               // The term passed is the integer of the long term the short term belongs to, which
               // the adjustment filter compares against. The week name must equal a special's
               // weekly value for that special to match.
               Set<Long>[] sets = computeOccurrenceSets(true, rule, courseCode, semesterStart, semesterEnd,
                                                        startCal, ct, year, SemesterResolver.normalizeTerm(t).toLongTerm().toInt(), CourseTime.frequencyName(ct.week));
               Set<Long> rdates = sets[0];
               Set<Long> exdates = sets[1];

               String rruleStr = "";
               // When specials matched, the row carries no rrule. The start moves to the course
               // weekday in the semester's first week. That start is excluded unless one of the
               // special dates equals it, so only the special dates yield instances.
               if (specialMatched) {
                  startCal = TimeUtils.withDayOfWeek(TimeUtils.toWeekStart(semesterStart), ct.dayOfWeek);
                  startTimeMillis = TimeUtils.toEpochSecond(startCal.toLocalDate(), localTimeInterval.getStart());
                  endTimeMillis = TimeUtils.toEpochSecond(startCal.toLocalDate(), localTimeInterval.getEnd());

                  // Exclude the event's own start unless a special date supplies it
                  boolean isContain = false;
                  for (long rDate : rdates) {
                     if (rDate == startTimeMillis) {
                        isContain = true;
                        break;
                     }
                  }
                  if (!isContain) {
                     exdates.add(startTimeMillis);
                  }
               } else {
                  rruleStr = rule.toString();
               }

               ContentValues user = new ContentValues();
               // Course rows go to calendar id 1, which CalendarNames maps to the courses calendar
               // name.
               long calendarId = 1L;
               user.put("calendar_id", calendarId);
               user.put("name", courseName);
               user.put("description", courseDescription);
               String eventLocation;
               if (locations != null && locations.length > 0) {
                  // Location i pairs with time i. If there are fewer locations than times, the
                  // last location is reused. For example, three times with two locations give the
                  // third time locations[1].
                  eventLocation = locations[Math.min(i, locations.length - 1)];
               } else {
                  eventLocation = context.getString(R.string.course_detail_location_empty);
               }
               user.put("location", eventLocation);
               user.put("start", startTimeMillis);
               user.put("end", endTimeMillis);
               user.put("timezone", timezone);
               user.put("rrule", rruleStr);
               // rdate and exdate are written only when non-empty, as ";"-joined timestamps that
               // TimestampSets.parseSet can read back.
               if (!rdates.isEmpty()) {
                  user.put("rdate", TimestampSets.formatSet(rdates));
               }
               if (!exdates.isEmpty()) {
                  user.put("exdate", TimestampSets.formatSet(exdates));
               }
               user.put("_sync_id", buildSyncId(calendarId, courseName, courseDescription, startTimeMillis));
               dest.add(user);
            }
         }
      }
   }

   /**
    * Returns a two-element array: extra timestamps first, excluded timestamps second. It also sets
    * specialMatched. For a course, matching specials replace everything else. Otherwise, rule
    * occurrences that fall in holidays are excluded, and occurrences inside an adjustment's source
    * interval are moved to its target interval.
    */
   @SuppressWarnings("unchecked")
   public static Set<Long>[] computeOccurrenceSets(
              boolean isCourse, RecurrenceRule rule, String courseCode, ZonedDateTime startCal, ZonedDateTime endCal,
              ZonedDateTime startCalConstructed, CourseTime ct, Year year, int term, String week) {

      // Cleared first, so a value left over from an earlier call cannot leak into this result.
      specialMatched = false;

      LocalDate startConstructedLocalDate;
      Interval<LocalTime> localTimeInterval = null;
      long startTimeMillis = 0;
      // For courses the base time is the class start on the constructed first date. For other
      // events it is the start of that day.
      if (isCourse) {
         localTimeInterval = ct.classTimeRange();
         startConstructedLocalDate = startCalConstructed.toLocalDate();
         startTimeMillis = TimeUtils.toEpochSecond(startConstructedLocalDate, localTimeInterval.getStart());
      } else {
         startTimeMillis = TimeUtils.toTimestamp(TimeUtils.toDayStart(startCalConstructed));
      }

      Acal.YearAcal yearEntry = SemesterResolver.getYearAcal(year);
      if (yearEntry == null) {
         Logger.error("AcalUtils.getYearAcal() returned null, skipping generation");
         // With no year calendar, both sets come back empty and specialMatched stays false.
         return new Set[]{Collections.EMPTY_SET, Collections.EMPTY_SET};
      }

      // The rule's steps do not include their base time, so it is added here. This lets holidays
      // and adjustments act on the first occurrence too.
      Set<Long> occurrences = rule.generateOccurrences(startTimeMillis, TimeUtils.GMT8, 366);
      occurrences.add(startTimeMillis);
      Set<Long> rdates = new HashSet<>();
      Set<Long> exdates = new HashSet<>();

      // The semester interval is rebuilt on every pass even though it does not change between
      // specials.
      if (isCourse && startCal != null && endCal != null) {
         for (Acal.YearAcal.Special special : yearEntry.getSpecials()) {
            Interval<Long> intv = new Interval<>(
               startCal.toEpochSecond(), endCal.toEpochSecond()
            );

            long date = special.getDate();
            String specialCode = special.getCode();
            String specialTerm = special.getWeekly();
            // A special applies only when its code equals the course code, its weekly value equals
            // the week name, and its date lies inside the semester interval. Each match adds the
            // class start time on that special's date.
            if (specialCode.equals(courseCode) && (specialTerm.equals(week) && intv.contains(date))) {
               long startTime = TimeUtils.toEpochSecond(TimeUtils.localFromEpochSecond(date).toLocalDate(),
                                                        localTimeInterval.getStart());
               rdates.add(startTime);
               specialMatched = true;
            }
         }
      }

      // Once any special matched, holidays and adjustments are not applied.
      if (specialMatched) {
         return new Set[]{rdates, exdates};
      }

      // Any occurrence inside a holiday interval is excluded.
      for (Acal.YearAcal.Holiday holiday : yearEntry.getHolidays()) {
         Interval<Long> interval = holiday.getInterval();
         for (long timestamp : occurrences) {
            if (interval.contains(timestamp)) {
               exdates.add(timestamp);
            }
         }
      }

      for (Acal.YearAcal.Adjustment adjustment : yearEntry.getAdjustments()) {
         // A term of 0 applies the adjustment to every term; any other value must equal the term
         // argument. A non-numeric term throws NumberFormatException.
         int adjustmentTerm = Integer.parseInt(adjustment.getTerm());
         Interval<Long> interval = adjustment.getFrom();
         Interval<Long> replInterval = adjustment.getTo();
         for (long timestamp : occurrences) {
            if (interval.contains(timestamp) && (adjustmentTerm == 0 || adjustmentTerm == term)) {
               // An occurrence already added as an rdate by an earlier adjustment is not excluded
               // again.
               if (!rdates.contains(timestamp)) {
                  exdates.add(timestamp);
               }
               // The occurrence keeps its offset from the source start. For example, a source
               // interval starting at 1000, an occurrence at 1500 and a target starting at 5000
               // give 5500.
               long adjustedTimestamp = timestamp - interval.getStart() + replInterval.getStart();
               // Adding the moved time as an rdate also clears any earlier exclusion of that exact
               // time, so the moved class is not dropped.
               if (exdates.contains(adjustedTimestamp)) {
                  exdates.remove(adjustedTimestamp);
               }
               rdates.add(adjustedTimestamp);
            } else if (replInterval.contains(timestamp) && !rdates.contains(timestamp)) {
               exdates.add(timestamp);
            }
         }
      }

      return new Set[]{rdates, exdates};
   }
}
