// Stand-in for the week-view library's com.alamkanak.weekview.MonthLoader (the app's fork of the
// library is not served); only the listener type the app implements.
package com.alamkanak.weekview;

import java.util.List;

/**
 * Holds the callback through which {@link NoHorizontalScrollWeekView} asks for the events of each
 * month it shows.
 */
public class MonthLoader {

    public interface MonthChangeListener {
        /**
         * @param newYear the year, e.g. 2018
         * @param newMonth the month, 1 (January) to 12
         * @return the events of that month
         */
        List<? extends WeekViewEvent> onMonthChange(int newYear, int newMonth);
    }
}
