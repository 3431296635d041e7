package com.dorlania.mobile3.welcome.ui;

import android.support.v4.app.i;
import android.support.v4.app.n;
import android.support.v4.app.r;

import java.util.ArrayList;
import java.util.List;

/**
 * Page order follows the add order, and Next on the last page finishes the activity. Each page is
 * created once here and returned again on every lookup.
 */
public final class WelcomePagerAdapter extends r {

    private List<i> fragments = new ArrayList<>();

    public WelcomePagerAdapter(final n fm) {
        super(fm);

        fragments.add(new WelcomeFragment());
        fragments.add(new DrawerFragment());
        fragments.add(new CalendarFragment());
        fragments.add(new TideFragment());
        fragments.add(new ZjuwlanFragment());
    }

    @Override
    public i a(final int position) {
        return fragments.get(position);
    }

    @Override
    public int c() {
        return fragments.size();
    }
}
