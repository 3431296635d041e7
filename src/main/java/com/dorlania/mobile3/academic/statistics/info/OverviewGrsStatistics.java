/*
 * Holds credit counts for four categories (total, public degree, major and major degree), a target
 * and a difference for each of them, and two grade point values. It has getters only. The fields
 * are package-private and not final, so code in this package could still change them after
 * construction.
 */
package com.dorlania.mobile3.academic.statistics.info;

public class OverviewGrsStatistics {
    /**
     * Credits earned, one per category; the target and difference groups below follow this same
     * category order.
     */
    float totalCredit;
    float publicDegreeCredit;
    float majorCredit;
    float majorDegreeCredit;
    /**
     * Targets for the four credit categories, in the same order as the earned credits above.
     */
    float totalCreditTarget;
    float publicDegreeCreditTarget;
    float majorCreditTarget;
    float majorDegreeCreditTarget;
    /**
     * Grade points overall and for the major; unlike the credits, these have no target or
     * difference field.
     */
    float gradePoint;
    float gradePointMajor;
    /**
     * One difference value per credit category.
     */
    float totalCreditDiff;
    float publicDegreeCreditDiff;
    float majorCreditDiff;
    float majorDegreeCreditDiff;

    /**
     * Takes fourteen floats in field order: four credits, four targets, two grade points, four
     * differences. Every argument is a float, so swapping two of them still compiles and silently
     * stores values in the wrong fields; callers must keep this order.
     */
    public OverviewGrsStatistics(float totalCredit, float publicDegreeCredit, float majorCredit, float majorDegreeCredit,
                                 float totalCreditTarget, float publicDegreeCreditTarget, float majorCreditTarget, float majorDegreeCreditTarget,
                                 float gradePoint, float gradePointMajor, float totalCreditDiff, float publicDegreeCreditDiff, float majorCreditDiff,
                                 float majorDegreeCreditDiff) {
        this.totalCredit = totalCredit;
        this.publicDegreeCredit = publicDegreeCredit;
        this.majorCredit = majorCredit;
        this.majorDegreeCredit = majorDegreeCredit;
        this.totalCreditTarget = totalCreditTarget;
        this.publicDegreeCreditTarget = publicDegreeCreditTarget;
        this.majorCreditTarget = majorCreditTarget;
        this.majorDegreeCreditTarget = majorDegreeCreditTarget;
        this.gradePoint = gradePoint;
        this.gradePointMajor = gradePointMajor;
        this.totalCreditDiff = totalCreditDiff;
        this.publicDegreeCreditDiff = publicDegreeCreditDiff;
        this.majorCreditDiff = majorCreditDiff;
        this.majorDegreeCreditDiff = majorDegreeCreditDiff;
    }

    public float getGradePoint() {
        return gradePoint;
    }

    public float getGradePointMajor() {
        return gradePointMajor;
    }

    public float getMajorCredit() {
        return majorCredit;
    }

    public float getMajorCreditDiff() {
        return majorCreditDiff;
    }

    public float getMajorCreditTarget() {
        return majorCreditTarget;
    }

    public float getMajorDegreeCredit() {
        return majorDegreeCredit;
    }

    public float getMajorDegreeCreditDiff() {
        return majorDegreeCreditDiff;
    }

    public float getMajorDegreeCreditTarget() {
        return majorDegreeCreditTarget;
    }

    public float getPublicDegreeCredit() {
        return publicDegreeCredit;
    }

    public float getPublicDegreeCreditDiff() {
        return publicDegreeCreditDiff;
    }

    public float getPublicDegreeCreditTarget() {
        return publicDegreeCreditTarget;
    }

    public float getTotalCredit() {
        return totalCredit;
    }

    public float getTotalCreditDiff() {
        return totalCreditDiff;
    }

    public float getTotalCreditTarget() {
        return totalCreditTarget;
    }
}
