/*
 * Describes a ride between two stops of one Schedule by their positions, reading the stops from
 * the schedule's shared list on demand rather than copying them. Connections order by departure
 * time, then arrival time, then schedule name, and untimed stops sort after timed ones. The
 * weekday and weekend checks report whether the schedule skips any day of that group.
 */
package com.dorlania.mobile3.bus.model;

import org.threeten.bp.LocalTime;

public final class Connection implements Comparable {
    public Schedule schedule;
    private int fromIndex;
    private int toIndex;

    public Connection(Schedule schedule, int fromIndex, int toIndex) {
        this.schedule = schedule;
        this.fromIndex = fromIndex;
        this.toIndex = toIndex;
    }

    public Stop fromStop() {
        // fromIndex must lie within schedule.stops, or get throws IndexOutOfBoundsException.
        return schedule.stops.get(fromIndex);
    }

    public Stop toStop() {
        return schedule.stops.get(toIndex);
    }

    public boolean missesWeekday() {
        // A schedule running Monday to Friday gives missesWeekday false and missesWeekend true.
        return !schedule.serviceDays.days.containsAll(ServiceDays.WEEKDAYS);
    }

    public boolean missesWeekend() {
        return !schedule.serviceDays.days.containsAll(ServiceDays.WEEKENDS);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Connection that = (Connection) o;

        if (toIndex != that.toIndex) {
            return false;
        }
        if (fromIndex != that.fromIndex) {
            return false;
        }
        //noinspection RedundantIfStatement
        if (!schedule.equals(that.schedule)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = schedule.hashCode();
        result = 31 * result + fromIndex;
        result = 31 * result + toIndex;
        return result;
    }

    @Override
    public int compareTo(Object another) {
        // Any argument that is not a Connection throws ClassCastException here.
        Connection conn2 = (Connection) another;
        int result;

        LocalTime fromTime1 = fromStop().time;
        LocalTime fromTime2 = conn2.fromStop().time;
        // A null time, from a "*" stop, sorts last: 08:00 against null gives -1, and two nulls
        // tie.
        if (fromTime1 != null && fromTime2 != null) {
            result = fromTime1.compareTo(fromTime2);
        } else if (fromTime1 != null) {
            result = -1;
        } else if (fromTime2 != null) {
            result = 1;
        } else {
            result = 0;
        }

        if (result != 0) {
            return result;
        }

        LocalTime toTime1 = toStop().time;
        LocalTime toTime2 = conn2.toStop().time;
        if (toTime1 != null && toTime2 != null) {
            result = toTime1.compareTo(toTime2);
        } else if (toTime1 != null) {
            result = -1;
        } else if (toTime2 != null) {
            result = 1;
        } else {
            result = 0;
        }

        if (result != 0) {
            return result;
        }

        // Ties on both times fall back to the schedule name, which must be non-null.
        return schedule.name.compareTo(conn2.schedule.name);
    }
}
