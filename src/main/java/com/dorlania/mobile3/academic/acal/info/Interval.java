/*
 * Treats a pair of comparable bounds as the half-open range from start up to but not including
 * end. The contains, intersects and intersection methods all follow that rule, so ranges that only
 * touch do not overlap. Intervals order by start and then by end, which agrees with equals. The
 * bounds can be changed through setters, so an Interval used as a map key or kept in a sorted set
 * must not be changed afterwards.
 */
package com.dorlania.mobile3.academic.acal.info;

public class Interval<T extends Comparable> implements Comparable<Interval<T>>{
    private T start;
    private T end;

    public Interval(Interval<T> interval) {
        this.start = interval.start;
        this.end = interval.end;
    }

    public Interval(T start, T end) {
        this.start = start;
        this.end = end;
    }

    public int compareTo(Interval<T> another) {
        int ret = start.compareTo(another.start);
        if (ret == 0) ret = end.compareTo(another.end);
        return ret;
    }

    public boolean contains(T date) {
        // For the range 10 to 20, contains(10) is true and contains(20) is false.
        return date.compareTo(start) >= 0 && date.compareTo(end) < 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Interval interval = (Interval) o;

        if (!end.equals(interval.end)) return false;
        if (!start.equals(interval.start)) return false;

        return true;
    }

    public T getEnd() {
        return end;
    }

    public T getStart() {
        return start;
    }

    @Override
    public int hashCode() {
        int result = start.hashCode();
        result = 31 * result + end.hashCode();
        return result;
    }

    /**
     * The intersection runs from the later start to the earlier end. For 1–5 and 3–8 it is 3–5.
     * The ranges 1–3 and 3–8 only touch at 3, so the result is null.
     */
    public Interval<T> intersection(Interval<T> another) {
        if (intersects(another)) {
            return new Interval<T>(
                    (start.compareTo(another.start) > 0) ? start : another.start,
                    (end.compareTo(another.end) < 0) ? end : another.end
            );
        } else {
            return null;
        }
    }

    public boolean intersects(Interval<T> another) {
        return (start.compareTo(another.end) < 0)
                    && (another.start.compareTo(end) < 0);
    }

    public boolean isNormal() {
        return start.compareTo(end) < 0;
    }

    public void setEnd(T end) {
        this.end = end;
    }

    public void setStart(T start) {
        this.start = start;
    }
}
