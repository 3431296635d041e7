/*
 * Holds one course from a search result; it is serializable, and toString prints it as Gson JSON.
 * The semester is stored split into a term and an int year and rebuilt on demand by getSemester.
 * The full constructor also copies the teacher, week time and category into the three detail
 * fields for display.
 */
package com.dorlania.mobile3.academic.webcourse.model;

import com.dorlania.mobile3.academic.acal.info.Semester;
import com.dorlania.mobile3.academic.acal.info.Term;
import com.dorlania.mobile3.academic.acal.info.Year;
import com.dorlania.mobile3.util.GsonProvider;

import java.io.Serializable;

public final class WebCourse implements Serializable {

    public String teacher;
    public String code;
    public String name;
    public String category;
    /**
     * This field is private, so outside this class the week time is read through secondDetail.
     */
    private String weekTime;
    public float credit;
    public String time;
    public String place;
    public Term term;
    public int year;
    // Lines of a search result: the teacher, then the weekly time; the category beside the credit
    public String firstDetail;
    public String secondDetail;
    public String creditDetail;

    /**
     * Leaves every field at its default value.
     */
    public WebCourse() {}

    public WebCourse(String teacher, String code, String name, String
            category, String weekTime,
                     float credit, String time, String place, Semester semester
                     ) {
        this.teacher = teacher;
        this.code = code;
        this.name = name;
        this.category = category;
        this.weekTime = weekTime;
        this.credit = credit;
        this.time = time;
        this.place = place;
        // semester must be non-null here; only its term and year number are kept.
        this.term = semester.getTerm();
        this.year = semester.getYear().toInt();
        this.firstDetail = teacher;
        this.secondDetail = weekTime;
        this.creditDetail = category;
    }

    public final Semester getSemester() {
        return Semester.of(Year.of(year), term);
    }

    @Override
    public final String toString() {
        return GsonProvider.getGson().toJson(this);
    }
}
