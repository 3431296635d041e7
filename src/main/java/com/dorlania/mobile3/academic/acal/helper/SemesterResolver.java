/*
 * Resolves semesters from the calendar held in AcalStore.current. getYearAcal is the only path to
 * that store, and getSemesterAcal and getSemesters build on it, returning null when no Acal is
 * loaded. getCurrentSemester and resolveSemester scan the previous and then the current calendar
 * year for a short or long term whose interval contains the present time. The resolve methods pass
 * the result through clampSemester, so they name a year and term from the caller's database lists.
 * getClosestSemester and getWeekStartDate compute positions relative to semester starts.
 */
package com.dorlania.mobile3.academic.acal.helper;

import com.dorlania.mobile3.academic.acal.info.Acal;
import com.dorlania.mobile3.academic.acal.info.Acal.YearAcal;
import com.dorlania.mobile3.academic.acal.info.Semester;
import com.dorlania.mobile3.academic.acal.info.Term;
import com.dorlania.mobile3.academic.acal.info.Year;
import com.dorlania.mobile3.academic.acal.provider.AcalStore;
import com.dorlania.mobile3.util.Logger;
import com.dorlania.mobile3.util.TimeUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.threeten.bp.ZonedDateTime;

public final class SemesterResolver {

    /**
     * Null when no year acal exists for the semester's year; otherwise the year acal's own lookup
     * for the term.
     */
    public static YearAcal.Semester getSemesterAcal(Semester semester) {
        final YearAcal yearAcal = getYearAcal(semester.getYear());
        if (yearAcal == null) {
            Logger.error("getYearAcal() returned null for year: " + semester.getYear());
            return null;
        } else {
            return yearAcal.getSemester(semester.getTerm());
        }
    }

    public static YearAcal getYearAcal(Year year) {
        // Reads the static field on every call, so results change as soon as AcalJsonParser
        // assigns a new AcalStore.current.
        final Acal acalProvider = AcalStore.current;
        if (acalProvider == null) {
            Logger.error("AcalProvider.get() returned null");
            return null;
        } else {
            return acalProvider.getYearAcal(year);
        }
    }

    /**
     * Returns null under the same conditions as getYearAcal.
     */
    public static Map<Term, YearAcal.Semester> getSemesters(Year year) {
        final YearAcal yearAcal = getYearAcal(year);
        if (yearAcal == null) {
            Logger.error("getYearAcal() returned null for year: " + year);
            return null;
        } else {
            return yearAcal.getSemesters();
        }
    }

    /**
     * Get the short term whose interval contains the current time, or null if there is none.
     */
    public static Semester getCurrentSemester() {
        final ZonedDateTime now = TimeUtils.now();

        final long nowEpoch = now.toEpochSecond();

        // Check the previous year before the current one
        final Year prevYear = Year.of(now.getYear() - 1);
        // The previous year is scanned first, so a short term from last year's calendar that runs
        // into this calendar year wins over this year's. Within a year, the first match in the
        // map's iteration order is returned.
        final Map<Term, YearAcal.Semester> prevSemesters = getSemesters(prevYear);
        if (prevSemesters != null) {
            for (Map.Entry<Term, YearAcal.Semester> entry : prevSemesters.entrySet()) {
                if (entry.getKey().isShortTerm() &&
                        entry.getValue().getInterval().contains(nowEpoch)) {
                    return Semester.of(prevYear, entry.getKey());
                }
            }
        }

        final Year thisYear = Year.of(now.getYear());
        final Map<Term, YearAcal.Semester> thisSemesters = getSemesters(thisYear);
        if (thisSemesters != null) {
            for (Map.Entry<Term, YearAcal.Semester> entry : thisSemesters.entrySet()) {
                if (entry.getKey().isShortTerm() &&
                        entry.getValue().getInterval().contains(nowEpoch)) {
                    return Semester.of(thisYear, entry.getKey());
                }
            }
        }

        return null;
    }

    /**
     * Among the previous, current and next calendar year, picks the one whose semester for this
     * term starts nearest to now in absolute seconds. For example, now 1000 with starts 400, 900
     * and 1600 gives distances 600, 100 and 600, so the current year wins. Years without an acal
     * or without that term are skipped, and the result is null when none qualifies.
     */
    public static Semester getClosestSemester(Term term) {
        final int nowYear = TimeUtils.now().getYear();
        final Year[] years = { Year.of(nowYear - 1), Year.of(nowYear), Year.of(nowYear + 1) };
        final Long now = TimeUtils.nowSeconds();
        final Map<Long, Year> diffs = new HashMap<>(3);
        for (Year year : years) {
            final YearAcal acal = SemesterResolver.getYearAcal(year);
            if (acal != null) {
                YearAcal.Semester semester = acal.getSemester(term);
                if (semester != null) {
                    // Distances are map keys, so equal distances collide and the later year in the
                    // array overwrites the earlier one, as with the two 600s above.
                    diffs.put(Math.abs(now - semester.getInterval().getStart()), year);
                }
            }
        }

        if (diffs.size() == 0) {
            return null;
        } else {
            return Semester.of(diffs.get(Collections.min(diffs.keySet())), term);
        }
    }

    /**
     * When the semester starts with week zero, weekNumber 0 maps to the week start derived from
     * firstMonday. Otherwise that week is number 1, so the base moves back one week. For example,
     * weekNumber 3 lands three weeks after that start in the first case and two weeks after it in
     * the second.
     */
    public static ZonedDateTime getWeekStartDate(
            ZonedDateTime firstMonday,
            YearAcal.Semester semester,
            int weekNumber
    ) {
        final ZonedDateTime startOfWeek = semester.startsWithWeekZero() ?
                TimeUtils.startOfWeek(firstMonday) :
                TimeUtils.startOfWeek(firstMonday).minusWeeks(1);
        return startOfWeek.plusWeeks(weekNumber);
    }

    /**
     * Folds each short or mini term onto one long term and returns every other term unchanged.
     */
    public static Term normalizeTerm(Term term) {
        switch (term) {
            case SUMMER_SHORT:
                return Term.FALL;
            case WINTER_SHORT:
                return Term.SPRING;
            case SUMMER_MINI:
                return Term.SUMMER;
            default:
                return term;
        }
    }

    /**
     * Uses the short-term lookup. When no short term covers now, clampSemester falls back to the
     * last stored year and its last term.
     */
    public static Semester resolveCurrentSemester(List<Year> dbYears, Map<Year, List<Term>> dbTerms) {
        final Semester current = getCurrentSemester();
        return clampSemester(dbYears, dbTerms, current);
    }

    /**
     * Same scan as getCurrentSemester but for long terms. Every path, including no match, ends in
     * clampSemester.
     */
    public static Semester resolveSemester(
            List<Year> dbYears,
            Map<Year, List<Term>> dbTerms
    ) {
        final ZonedDateTime now = TimeUtils.now();

        final long nowEpoch = now.toEpochSecond();

        // Look for a long term containing the current time, previous year first
        final Year prevYear = Year.of(now.getYear() - 1);
        final Map<Term, YearAcal.Semester> prevSemesters = getSemesters(prevYear);
        if (prevSemesters != null) {
            for (Map.Entry<Term, YearAcal.Semester> entry : prevSemesters.entrySet()) {
                if (entry.getKey().isLongTerm() &&
                        entry.getValue().getInterval().contains(nowEpoch)) {
                    return clampSemester(dbYears, dbTerms, Semester.of(prevYear, entry.getKey()));
                }
            }
        }

        final Year thisYear = Year.of(now.getYear());
        final Map<Term, YearAcal.Semester> thisSemesters = getSemesters(thisYear);
        if (thisSemesters != null) {
            for (Map.Entry<Term, YearAcal.Semester> entry : thisSemesters.entrySet()) {
                if (entry.getKey().isLongTerm() &&
                        entry.getValue().getInterval().contains(nowEpoch)) {
                    return clampSemester(dbYears, dbTerms, Semester.of(thisYear, entry.getKey()));
                }
            }
        }

        return clampSemester(dbYears, dbTerms, null);
    }


    /**
     * Maps orig onto the first database semester at or after it. dbYears must be non-empty and
     * each listed year must have a non-empty term list, because the next-year step and the
     * fallback index into them without checks.
     */
    private static Semester clampSemester(
        List<Year> dbYears,
        Map<Year, List<Term>> dbTerms,
        Semester orig
    ) {
        // This algorithm works on the assumption that both the years and
        // the terms in the database are sorted in ascending order!
        if (orig != null) {
            final Year origYear = orig.getYear();
            // A year absent from dbTerms goes straight to the fallback.
            final List<Term> yearTerms = dbTerms.get(origYear);
            if (yearTerms != null) {
                // Term is an enum, so the ascending order the search relies on is declaration
                // order. A miss returns -(insertionPoint) - 1, so -index - 1 is the position of
                // the first later term: with terms [A, C] and orig B, index is -2 and C is chosen.
                final int index = Collections.binarySearch(yearTerms, orig.getTerm());
                if (index >= 0) {
                    return orig;
                } else if (-index - 1 < yearTerms.size()) {
                    final Term newTerm = yearTerms.get(-index - 1);
                    return Semester.of(origYear, newTerm);
                } else {
                    // There's no data to choose from anymore, start with the next year
                    final int nextIndex = dbYears.indexOf(origYear) + 1;
                    // If origYear is missing from dbYears, indexOf returns -1, nextIndex is 0 and
                    // the first stored year is taken. If origYear is the last year, control falls
                    // through to the fallback.
                    if (nextIndex < dbYears.size()) {
                        final Year nextYear = dbYears.get(nextIndex);
                        return Semester.of(nextYear, dbTerms.get(nextYear).get(0));
                    }
                }
            }
        }

        // Fallback, were either:
        // 1) There is no current semester and therefore we have to fallback to a default one
        // 2) There are no more semesters to check so we fallback to a
        //    (hopefully) more meaningful date
        final Year defaultYear = dbYears.get(dbYears.size() - 1);
        // With ascending sorting, this is the newest data: the last year and its last term.
        final List<Term> defaultTerms = dbTerms.get(defaultYear);
        return Semester.of(defaultYear, defaultTerms.get(defaultTerms.size() - 1));
    }
}
