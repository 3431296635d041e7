/*
 * Welcome page that only shows the calendar layout, inflated by LayoutFragment.
 */
package com.dorlania.mobile3.welcome.ui;

import com.dorlania.mobile3.R;

public final class CalendarFragment extends LayoutFragment {

    public CalendarFragment() {
        super(R.layout.welcome_calendar_fragment);
    }
}
