/*
 * Per-semester figures: GPA, earned and target credit, course count and classes per week. The
 * Semester field is fixed at construction and decides the sort order. The other figures can be
 * changed through setters.
 */
package com.dorlania.mobile3.academic.statistics.info;

import com.dorlania.mobile3.academic.acal.info.Semester;

public class SemesterStatistics implements Comparable<SemesterStatistics> {
    private Semester semester;
    private float gpa;
    private float credit;
    private float targetCredit;
    private int numberOfCourses;
    private float classesPerWeek;

    public SemesterStatistics(Semester semester, float gpa, float credit, float targetCredit, int numberOfCourses, float classesPerWeek) {
        this.semester = semester;
        this.gpa = gpa;
        this.credit = credit;
        this.targetCredit = targetCredit;
        this.numberOfCourses = numberOfCourses;
        this.classesPerWeek = classesPerWeek;
    }

    /**
     * Ordering delegates entirely to Semester.compareTo, so sorting a list of these sorts it by
     * semester alone. A null semester on this object throws NullPointerException. equals and
     * hashCode are not overridden, so equality is identity even for two objects with the same
     * semester.
     */
    @Override
    public int compareTo(SemesterStatistics o) {
        return semester.compareTo(o.semester);
    }

    public float getClassesPerWeek() {
        return classesPerWeek;
    }

    public float getCredit() {
        return credit;
    }

    public float getGpa() {
        return gpa;
    }

    public int getNumberOfCourses() {
        return numberOfCourses;
    }

    /**
     * There is no matching setter; the semester is set only in the constructor.
     */
    public Semester getSemester() {
        return semester;
    }

    public float getTargetCredit() {
        return targetCredit;
    }

    public void setClassesPerWeek(float classesPerWeek) {
        this.classesPerWeek = classesPerWeek;
    }

    public void setCredit(float credit) {
        this.credit = credit;
    }

    public void setGpa(float gpa) {
        this.gpa = gpa;
    }

    public void setNumberOfCourses(int numberOfCourses) {
        this.numberOfCourses = numberOfCourses;
    }

    public void setTargetCredit(float targetCredit) {
        this.targetCredit = targetCredit;
    }
}
