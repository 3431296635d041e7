/*
 * Formats a stop time as seconds since midnight, or "*" for null, matching what BusScheduleLoader
 * parses back.
 */
package com.dorlania.mobile3.bus.data;

import com.dorlania.mobile3.util.StringUtil;

import org.threeten.bp.LocalTime;

public final class BusStopTimeSerializer implements StringUtil.ItemFormatter<LocalTime> {
    @Override
    public String format(LocalTime item) {
        return item != null ? Integer.toString(item.toSecondOfDay()) : "*";
    }
}
