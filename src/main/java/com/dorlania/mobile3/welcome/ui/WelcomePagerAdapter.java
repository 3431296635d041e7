/*
 * Supplies the welcome pages in a fixed order: welcome, drawer, calendar, tide, zjuwlan.
 */
package com.dorlania.mobile3.welcome.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public final class WelcomePagerAdapter extends FragmentPagerAdapter {

    /**
     * Filled once in the constructor, so getItem returns the same instance on every call;
     * WelcomeActivity casts these to PageCallbacks, so every entry must implement it.
     */
    private List<Fragment> fragments = new ArrayList<>();

    public WelcomePagerAdapter(final FragmentManager fm) {
        super(fm);

        fragments.add(new WelcomeFragment());
        fragments.add(new DrawerFragment());
        fragments.add(new CalendarFragment());
        fragments.add(new TideFragment());
        fragments.add(new ZjuwlanFragment());
    }

    @Override
    public Fragment getItem(final int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
