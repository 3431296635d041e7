/*
 * One stop of a schedule: its campus, its time (null when the timetable marks it "*") and a
 * location note.
 */
package com.dorlania.mobile3.bus.model;

import org.threeten.bp.LocalTime;

public final class Stop {
    public Campus campus;
    public LocalTime time;
    public String note;

    public Stop(Campus campus, LocalTime time, String note) {
        this.campus = campus;
        this.time = time;
        this.note = note;
    }
}
