/*
 * Mutable holder for one set of grade figures: a credit total, the values gpa4, gpa5 and gpa100,
 * and difference values for gpa4 and gpa100. The constructor stores every value as given, and only
 * the setters change them later. Nothing is computed or checked here.
 */
package com.dorlania.mobile3.academic.statistics.info;

public class NativeOverviewStatistics {
    float credit;
    float gpa4;
    float gpa5;
    float gpa100;
    /**
     * Only gpa4 and gpa100 have a matching difference field; gpa5 has none.
     */
    float gpa4Diff;
    float gpa100Diff;

    public NativeOverviewStatistics(float credit, float gpa4, float gpa5, float gpa100, float gpa4Diff, float gpa100Diff) {
        this.credit = credit;
        this.gpa4 = gpa4;
        this.gpa5 = gpa5;
        this.gpa100 = gpa100;
        this.gpa4Diff = gpa4Diff;
        this.gpa100Diff = gpa100Diff;
    }

    public float getCredit() {
        return credit;
    }

    public float getGpa100() {
        return gpa100;
    }

    public float getGpa100Diff() {
        return gpa100Diff;
    }

    public float getGpa4() {
        return gpa4;
    }

    public float getGpa4Diff() {
        return gpa4Diff;
    }

    public float getGpa5() {
        return gpa5;
    }

    public void setCredit(float credit) {
        this.credit = credit;
    }

    public void setGpa100(float gpa100) {
        this.gpa100 = gpa100;
    }

    public void setGpa100Diff(float gpa100Diff) {
        this.gpa100Diff = gpa100Diff;
    }

    public void setGpa4(float gpa4) {
        this.gpa4 = gpa4;
    }

    public void setGpa4Diff(float gpa4Diff) {
        this.gpa4Diff = gpa4Diff;
    }

    public void setGpa5(float gpa5) {
        this.gpa5 = gpa5;
    }
}
