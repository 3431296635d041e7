/*
 * Holds one bus run: its name, service days, ordered stops and an optional note, where a null note
 * means no note. equals and hashCode cover all four fields, and name, serviceDays and stops must
 * be non-null for them to work. Stop does not override equals, so two stop lists are equal only
 * when they hold the same Stop objects in the same order.
 */
package com.dorlania.mobile3.bus.model;

import java.util.List;

public final class Schedule {
    public String name;
    public ServiceDays serviceDays;
    public List<Stop> stops;
    public String note;

    public Schedule(String name, ServiceDays serviceDays, List<Stop> stops, String note) {
        this.name = name;
        this.serviceDays = serviceDays;
        this.stops = stops;
        this.note = note;
    }

    public boolean hasNote() {
        return note != null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Schedule that = (Schedule) o;

        if (!name.equals(that.name)) {
            return false;
        }
        if (!serviceDays.equals(that.serviceDays)) {
            return false;
        }
        if (!stops.equals(that.stops)) {
            return false;
        }
        //noinspection RedundantIfStatement
        if (note != null ? !note.equals(that.note) : that.note != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        result = 31 * result + serviceDays.hashCode();
        result = 31 * result + stops.hashCode();
        // A null note leaves the hash unchanged, which matches equals treating two null notes as
        // equal.
        if (note != null) {
            result = 31 * result + note.hashCode();
        }
        return result;
    }
}
