/*
 * Represents an academic year by the calendar year it starts in and prints it as
 * "start-(start+1)", so 2020 prints as "2020-2021". Instances come from of(int), the copy
 * constructor or a Parcel. Equality, hash and ordering all use only the start value, which lets
 * equal years serve as map keys. It is parcelled as a single int.
 */
package com.dorlania.mobile3.academic.acal.info;

import android.os.Parcel;
import android.os.Parcelable;

public class Year implements Parcelable, Comparable<Year> {
    private int start;

    private Year(int start) {
        this.start = start;
    }

    protected Year(Parcel in) {
        start = in.readInt();
    }

    public Year(Year year) {
        start = year.start;
    }

    @Override
    public int compareTo(Year another) {
        // Returns the difference of the start years: 2019 compared with 2021 gives -2. Only the
        // sign carries meaning for ordering.
        return start - another.start;
    }

    public static final Creator<Year> CREATOR = new Creator<Year>() {
        @Override
        public Year createFromParcel(Parcel in) {
            return new Year(in);
        }

        @Override
        public Year[] newArray(int size) {
            return new Year[size];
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
        Year year = (Year) o;
        return start == year.start;
    }

    public static Year of(int year) {
        return new Year(year);
    }

    @Override
    public int hashCode() {
        return start;
    }

    public int toInt() {
        return start;
    }

    @Override
    public String toString() {
        return start + "-" + (start + 1);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(start);
    }
}
