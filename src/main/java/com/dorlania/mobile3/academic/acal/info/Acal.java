/*
 * Holds an academic calendar as plain data: a map from Year to YearAcal, where each YearAcal maps
 * a Term to a date interval and carries lists of holidays, adjustments and special days. Nothing
 * here computes or checks dates. Callers look up a year with getYearAcal and then a term with
 * getSemester, and either lookup returns null when the key has no entry. The maps and lists are
 * stored and handed out as given, so whoever builds them shares them with every reader.
 */
package com.dorlania.mobile3.academic.acal.info;

import java.util.List;
import java.util.Map;

public class Acal {

    public static class YearAcal {
        /**
         * Records a named change for one term as two Long intervals, from and to; nothing here
         * relates the two intervals or checks that their lengths match.
         */
        public static class Adjustment {
            private String term;
            private String name;
            private Interval<Long> from;
            private Interval<Long> to;

            public Adjustment(String term, String name, Interval<Long> from, Interval<Long> to) {
                this.term = term;
                this.name = name;
                this.from = from;
                this.to = to;
            }

            public Interval<Long> getFrom() {
                return from;
            }

            public String getName() {
                return name;
            }

            public String getTerm() {
                return term;
            }

            public Interval<Long> getTo() {
                return to;
            }
        }

        public static class Holiday {
            private String name;
            private Interval<Long> interval;

            public Holiday(String name, Interval<Long> interval) {
                this.name = name;
                this.interval = interval;
            }

            public Interval<Long> getInterval() {
                return interval;
            }

            public String getName() {
                return name;
            }
        }

        /**
         * Not the top-level Semester of this package, which is a year and term pair. Inside
         * YearAcal the name Semester means this nested type, which holds a date interval.
         */
        public static class Semester {
            private Interval<Long> interval;
            private boolean startsWithWeekZero;

            public Semester(Interval<Long> interval, boolean startsWithWeekZero) {
                this.interval = interval;
                this.startsWithWeekZero = startsWithWeekZero;
            }

            public Interval<Long> getInterval() {
                return interval;
            }

            public boolean startsWithWeekZero() {
                return startsWithWeekZero;
            }
        }

        public static class Special {
            private String code;
            private String weekly;
            private long date;

            public Special(String code, String weekly, long date) {
                this.code = code;
                this.weekly = weekly;
                this.date = date;
            }

            public String getCode() {
                return code;
            }

            public long getDate() {
                return date;
            }

            public String getWeekly() {
                return weekly;
            }
        }

        private Map<Term, Semester> semesters;
        private List<Holiday> holidays;
        private List<Adjustment> adjustments;
        private List<Special> specials;

        public YearAcal(Map<Term, Semester> semesters, List<Holiday> holidays,
                        List<Adjustment> adjustments, List<Special> specials) {
            // Only the semesters map is checked. The holidays, adjustments and specials lists may
            // be null, and their getters return them unchanged.
            if (semesters == null) {
                throw new IllegalArgumentException("semesters should not be null");
            }
            this.semesters = semesters;
            this.holidays = holidays;
            this.adjustments = adjustments;
            this.specials = specials;
        }

        public List<Adjustment> getAdjustments() {
            return adjustments;
        }

        public List<Holiday> getHolidays() {
            return holidays;
        }

        public Semester getSemester(Term term) {
            return semesters.get(term);
        }

        public Map<Term, Semester> getSemesters() {
            return semesters;
        }

        public List<Special> getSpecials() {
            return specials;
        }
    }

    private Map<Year, YearAcal> yearAcals;
    public Acal(Map<Year, YearAcal> yearAcals) {
        if (yearAcals == null) {
            throw new IllegalArgumentException("yearAcals should not be null");
        }
        this.yearAcals = yearAcals;
    }

    /**
     * The lookup uses Year.equals and hashCode, which compare only the start year, so
     * Year.of(2020) finds an entry stored under any other Year instance starting in 2020.
     */
    public YearAcal getYearAcal(Year year) {
        return yearAcals.get(year);
    }

    public Map<Year, YearAcal> getYearAcals() {
        return yearAcals;
    }
}
