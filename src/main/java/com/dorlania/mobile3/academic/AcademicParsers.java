/*
 * Turns course and term text from the academic service into typed values: slices of a course code
 * become year, term and course id, term names and codes become Term values, and day lists and
 * clock times become ServiceDays and LocalTime. Every helper is static and reads only fixed tables
 * filled once in static initialisers. TermCodeMapper supplies the year and term-code lookups that
 * the nested parser classes inherit.
 */
package com.dorlania.mobile3.academic;

import com.dorlania.mobile3.academic.acal.info.Term;
import com.dorlania.mobile3.academic.acal.info.Year;
import com.dorlania.mobile3.bus.model.ServiceDays;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalTime;
import org.threeten.bp.format.DateTimeFormatter;

public interface AcademicParsers {
    interface TermParsers {

        interface CourseParsers {

            /**
             * Declares no members; it only exposes TermCodeMapper's inherited static helpers under
             * this name.
             */
            final class PlainTermSplitter extends TermCodeMapper {
            }

            final class TermParser extends TermCodeMapper {
                /**
                 * Matches whole strings exactly, so a term name with padding or extra characters
                 * is not found and termOfName returns null.
                 */
                private static final Map<String, Term> termsByName = new HashMap<>();

                static {
                    termsByName.put("短", Term.SUMMER_SHORT);
                    termsByName.put("秋冬", Term.FALL_WINTER);
                    termsByName.put("秋", Term.FALL);
                    termsByName.put("冬", Term.WINTER);
                    termsByName.put("春夏", Term.SPRING_SUMMER);
                    termsByName.put("春", Term.SPRING);
                    termsByName.put("夏", Term.SUMMER);
                    termsByName.put("暑", Term.SUMMER_MINI);
                }

                public static Term termOfName(String termName) {
                    return termsByName.get(termName);
                }

                /**
                 * Reads the single character at index 11 as a digit: 1 gives FALL_WINTER, 2 gives
                 * SPRING_SUMMER and any other digit gives null. A non-digit throws
                 * NumberFormatException, and a code shorter than 12 characters throws
                 * StringIndexOutOfBoundsException.
                 */
                public static Term termFromCodeDigit(String courseCode) {
                    switch (Integer.parseInt(courseCode.substring(11, 12))) {
                        case 1:
                            return Term.FALL_WINTER;
                        case 2:
                            return Term.SPRING_SUMMER;
                    }
                    return null;
                }

                /**
                 * The first four characters are the year, so a code starting "2019" yields
                 * Year.of(2019); a non-numeric prefix throws NumberFormatException.
                 */
                public static Year yearOfCode(String courseCode) {
                    return Year.of(Integer.parseInt(courseCode.substring(0, 4)));
                }

                /**
                 * Compares the characters at indexes 9 and 10 with "AW" and "SS"; anything else
                 * yields null.
                 */
                public static Term termFromCode(String courseCode) {
                    String code = courseCode.substring(9, 11);
                    if ("AW".equals(code)) {
                        return Term.FALL_WINTER;
                    } else if ("SS".equals(code)) {
                        return Term.SPRING_SUMMER;
                    } else {
                        return null;
                    }
                }

                /**
                 * The course id is the eight characters at indexes 14 to 21, so the code needs at
                 * least 22 characters.
                 */
                public static String courseIdOf(String courseCode) {
                    return courseCode.substring(14, 22);
                }

                public static class TermIdSplitter {
                    /**
                     * Splits after the ninth character, so "abcdefghiXYZ" gives ["abcdefghi",
                     * "XYZ"]; a code shorter than nine characters throws.
                     */
                    public static String[] splitCourseCode(String courseCode) {
                        return new String[] {
                                courseCode.substring(0, 9),
                                courseCode.substring(9)
                        };
                    }
                }

                /**
                 * This and the next two season parsers declare nothing and only inherit
                 * splitCourseCode.
                 */
                public static final class SeasonTermParser extends TermIdSplitter {}

                public static final class SpringSummerTermParser extends TermIdSplitter {}

                public static final class FallWinterTermParser extends TermIdSplitter {}
            }

            final class CourseDaysParser {
                private static final Map<String, DayOfWeek> dayNames = new HashMap<>();

                static {
                    dayNames.put("周一", DayOfWeek.MONDAY);
                    dayNames.put("周二", DayOfWeek.TUESDAY);
                    dayNames.put("周三", DayOfWeek.WEDNESDAY);
                    dayNames.put("周四", DayOfWeek.THURSDAY);
                    dayNames.put("周五", DayOfWeek.FRIDAY);
                    dayNames.put("周六", DayOfWeek.SATURDAY);
                    dayNames.put("周日", DayOfWeek.SUNDAY);
                }

                private static final DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern("HH:mm");

                /**
                 * Splits on the ideographic enumeration comma and looks up each piece exactly. An
                 * unknown or padded day name yields null, which EnumSet.add rejects with
                 * NullPointerException, so the whole parse fails. A repeated day collapses into
                 * one set entry.
                 */
                public static ServiceDays parseDays(String daysText) {
                    EnumSet<DayOfWeek> days = EnumSet.noneOf(DayOfWeek.class);
                    for (String dayName : daysText.split("、")) {
                        days.add(dayNames.get(dayName));
                    }
                    return new ServiceDays(days);
                }

                /**
                 * "*" marks a missing time and yields null. Anything else must be two-digit
                 * 24-hour time such as "08:00"; "8:00" throws DateTimeParseException.
                 */
                public static LocalTime parseTime(String timeText) {
                    if (timeText.equals("*")) {
                        return null;
                    }

                    return LocalTime.parse(timeText, timeFormatter);
                }
            }
        }

        class TermCodeMapper {
            /**
             * A code's position in this array is the value handed to Term.of, so reordering or
             * inserting codes changes which Term each code maps to.
             */
            private static final String[] termCodes = {"SM", "AW", "Au", "Wi", "WM", "SS", "Sp", "Su", "ST"};

            public static Year yearOf(String prefix) {
                return Year.of(Integer.parseInt(prefix.substring(0, 4)));
            }

            /**
             * Linear, case-sensitive scan: "SS" stops at index 5 and calls Term.of(5), while "ss"
             * matches nothing.
             */
            public static Term termOf(String termCode) {
                int i = 0;
                while (i < termCodes.length) {
                    if (termCodes[i].equals(termCode)) {
                        break;
                    }
                    i++;
                }
                // An unknown code is passed on as -1
                if (i == termCodes.length) {
                    i = -1;
                }
                return Term.of(i);
            }
        }
    }
}
