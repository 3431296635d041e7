/*
 * Identifies a semester as a Year plus a Term. It has value equality and a hash over both, and it
 * orders by year and then by the term's declaration order. It passes between Android components as
 * a Parcelable. writeToParcel writes the year as a nested Parcelable and then the term's ordinal,
 * and the Parcel constructor reads them back in that same order. getName fills a string resource
 * with the year's "start-end" text and the term's localized name.
 */
package com.dorlania.mobile3.academic.acal.info;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorlania.mobile3.R;

public class Semester implements Parcelable, Comparable<Semester> {
    public static Semester of(Year year, Term term) {
        return new Semester(year, term);
    }

    private Year year;
    private Term term;

    public Semester(Year year, Term term) {
        this.year = year;
        this.term = term;
    }

    protected Semester(Parcel in) {
        year = in.readParcelable(Year.class.getClassLoader());
        int tmpTerm = in.readInt();
        // -1 stands for a null term; any other value indexes Term.values(), so reordering the enum
        // constants changes what a parcelled ordinal decodes to.
        term = tmpTerm == -1 ? null : Term.values()[tmpTerm];
    }

    public Semester(Semester semester) {
        this.year = new Year(semester.year);
        this.term = semester.term;
    }

    @Override
    public int compareTo(Semester another) {
        int ret = year.compareTo(another.year);
        // Term order is declaration order, so within one year SUMMER_SHORT sorts first and
        // SUMMER_MINI last. compareTo, hashCode and getName all need a non-null term.
        if (ret == 0) ret = term.compareTo(another.term);
        return ret;
    }

    public static final Creator<Semester> CREATOR = new Creator<Semester>() {
        @Override
        public Semester createFromParcel(Parcel in) {
            return new Semester(in);
        }

        @Override
        public Semester[] newArray(int size) {
            return new Semester[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Semester semester = (Semester) o;

        if (!year.equals(semester.year)) return false;
        if (term != semester.term) return false;

        return true;
    }

    public String getName(Context context) {
        return context.getString(R.string.academic_semester_format, year, term.getName(context));
    }

    public Term getTerm() {
        return term;
    }

    public Year getYear() {
        return year;
    }

    @Override
    public int hashCode() {
        int result = year.hashCode();
        result = 31 * result + term.hashCode();
        return result;
    }

    public boolean isLongSemester() {
        return term.isLongTerm();
    }

    public boolean isShortSemester() {
        return term.isShortTerm();
    }

    @Override
    public String toString() {
        return year + " " + term;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(year, 0);
        dest.writeInt(term == null ? -1 : term.ordinal());
    }
}
