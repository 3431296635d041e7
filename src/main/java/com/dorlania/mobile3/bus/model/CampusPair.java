/*
 * A directed pair of campuses, used as the hash-map key that groups connections in
 * BusScheduleLoader. Equality compares both ends by identity, so (A, B) and (B, A) are different
 * keys. hashCode dereferences both fields, so neither may be null when a pair is hashed.
 */
package com.dorlania.mobile3.bus.model;

public final class CampusPair {
    private Campus from;
    private Campus to;

    public CampusPair(Campus from, Campus to) {
        this.from = from;
        this.to = to;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CampusPair that = (CampusPair) o;

        if (to != that.to) {
            return false;
        }
        //noinspection RedundantIfStatement
        if (from != that.from) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = from.hashCode();
        result = 31 * result + to.hashCode();
        return result;
    }
}
