/*
 * Holds an overall GPA and credit, a major GPA and major credit, and a difference value for each
 * of the four. It has getters only, and its package-private fields are set once by the
 * constructor.
 */
package com.dorlania.mobile3.academic.statistics.info;

public class OverviewStatistics {
    float gpa;
    float credit;
    float majorGpa;
    float majorCredit;
    /**
     * The difference fields pair one-to-one with the four values above, in the same order.
     */
    float gpaDiff;
    float creditDiff;
    float majorGpaDiff;
    float majorCreditDiff;

    /**
     * All eight arguments are floats, so the compiler cannot catch swapped arguments; pass four
     * values, then their four differences, in field order.
     */
    public OverviewStatistics(float gpa, float credit, float majorGpa, float majorCredit, float gpaDiff, float creditDiff, float majorGpaDiff, float majorCreditDiff) {
        this.gpa = gpa;
        this.credit = credit;
        this.majorGpa = majorGpa;
        this.majorCredit = majorCredit;
        this.gpaDiff = gpaDiff;
        this.creditDiff = creditDiff;
        this.majorGpaDiff = majorGpaDiff;
        this.majorCreditDiff = majorCreditDiff;
    }

    public float getCredit() {
        return credit;
    }

    public float getCreditDiff() {
        return creditDiff;
    }

    public float getGpa() {
        return gpa;
    }

    public float getGpaDiff() {
        return gpaDiff;
    }

    public float getMajorCredit() {
        return majorCredit;
    }

    public float getMajorCreditDiff() {
        return majorCreditDiff;
    }

    public float getMajorGpa() {
        return majorGpa;
    }

    public float getMajorGpaDiff() {
        return majorGpaDiff;
    }
}
