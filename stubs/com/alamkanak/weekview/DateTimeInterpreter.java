// Stand-in for the week-view library's com.alamkanak.weekview.DateTimeInterpreter (the app's fork of
// the library is not served); only the members the app implements.
package com.alamkanak.weekview;

import java.util.Calendar;

/**
 * Gives the texts of the day headers and of the hour labels drawn by
 * {@link NoHorizontalScrollWeekView}.
 */
public interface DateTimeInterpreter {
    String interpretDate(Calendar date);

    String interpretTime(int hour);
}
