/*
 * Lists the kinds of term. FALL_WINTER and SPRING_SUMMER are the two long terms, and the rest are
 * shorter terms grouped under them. toLongTerm maps every term to its long term. toFirstShortTerm
 * and toSecondShortTerm go the other way and accept only the two long terms. The ordinal also
 * serves as the stored and displayed index: of and toInt convert to and from it, Semester parcels
 * it, and getName uses it to index the academic_terms string array. The order of the constants
 * must therefore stay in step with that array and with any stored values.
 */
package com.dorlania.mobile3.academic.acal.info;

import android.content.Context;

import com.dorlania.mobile3.R;

public enum Term {
    SUMMER_SHORT,
    FALL_WINTER,
    FALL,
    WINTER,
    WINTER_SHORT,
    SPRING_SUMMER,
    SPRING,
    SUMMER,
    SUMMER_MINI;

    public static Term of(int n) {
        // An n outside 0 to 8, such as 9, throws ArrayIndexOutOfBoundsException.
        return Term.values()[n];
    }

    public final String getName(Context context) {
        return context.getResources().getStringArray(R.array.academic_terms)[ordinal()];
    }

    public final boolean isHoliday() {
        switch (this) {
            case SUMMER_SHORT:
            case WINTER_SHORT:
            case SUMMER_MINI:
                return true;
            case FALL:
            case WINTER:
            case SPRING:
            case SUMMER:
            case FALL_WINTER:
            case SPRING_SUMMER:
                return false;
        }
        // This line is unreachable while every constant appears in the switch. A constant added
        // later and left out of the switch falls through to this exception.
        throw new RuntimeException();
    }

    public final boolean isLongTerm() {
        switch (this) {
            case FALL_WINTER:
            case SPRING_SUMMER:
                return true;

            case SUMMER_SHORT:
            case WINTER_SHORT:
            case FALL:
            case WINTER:
            case SPRING:
            case SUMMER:
            case SUMMER_MINI:
                return false;
        }
        throw new RuntimeException();
    }

    public final boolean isShortTerm() {
        // Any term other than the two long ones counts as short, so FALL, WINTER_SHORT and
        // SUMMER_MINI all return true here.
        return !isLongTerm();
    }

    /**
     * <pre>
     * FALL_WINTER -> FALL
     * SPRING_SUMMER -> SPRING
     * </pre>
     * @return The first short term of current long term
     */
    public final Term toFirstShortTerm() {
        switch (this) {
            case FALL_WINTER:
                return FALL;
            case SPRING_SUMMER:
                return SPRING;
        }
        throw new IllegalStateException("Term " + toString() + " is not a long term");
    }

    public final int toInt() {
        return ordinal();
    }

    /**
     * The short holiday terms SUMMER_SHORT and WINTER_SHORT belong to FALL_WINTER, while
     * SUMMER_MINI belongs to SPRING_SUMMER.
     */
    public final Term toLongTerm() {
        switch (this) {
            case FALL_WINTER:
            case FALL:
            case WINTER:
            case SUMMER_SHORT:
            case WINTER_SHORT:
                return FALL_WINTER;

            case SPRING_SUMMER:
            case SPRING:
            case SUMMER:
            case SUMMER_MINI:
                return SPRING_SUMMER;
        }
        throw new RuntimeException();
    }

    /**
     * <pre>
     * FALL_WINTER -> WINTER
     * SPRING_SUMMER -> SUMMER
     * </pre>
     * @return The last short term of current long term
     */
    public final Term toSecondShortTerm() {
        switch (this) {
            case FALL_WINTER:
                return WINTER;
            case SPRING_SUMMER:
                return SUMMER;
        }
        throw new IllegalStateException("Term " + toString() + " is not a long term");
    }
}
