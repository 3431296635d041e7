/*
 * Gives a pager exactly one page, a ContentFragment created with -1. Whichever fragment the pager
 * makes primary is stored in currentFragment so other code can reach the page on screen.
 */
package com.dorlania.mobile3.homework.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.dorlania.mobile3.homework.ui.ContentFragment;

public final class ContentPagerAdapter extends FragmentPagerAdapter {
    public ContentFragment currentFragment;

    public ContentPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public final Fragment getItem(int position) {
        return ContentFragment.newInstance(-1);
    }

    @Override
    public final int getCount() {
        return 1;
    }

    @Override
    public final void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Stored before the superclass call; the cast holds because getItem only returns
        // ContentFragment.
        currentFragment = (ContentFragment) object;
        super.setPrimaryItem(container, position, object);
    }
}
