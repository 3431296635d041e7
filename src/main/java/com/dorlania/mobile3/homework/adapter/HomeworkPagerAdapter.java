/*
 * Builds one ContentFragment page per HomeworkState, using the page position as the state ordinal
 * for both the fragment and its title. Only the application context is kept, for looking up
 * titles. currentFragment tracks the page the pager has made primary.
 */
package com.dorlania.mobile3.homework.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.dorlania.mobile3.homework.model.HomeworkState;
import com.dorlania.mobile3.homework.ui.ContentFragment;

public final class HomeworkPagerAdapter extends FragmentPagerAdapter {
    public ContentFragment currentFragment;
    private Context appContext;

    public HomeworkPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        appContext = context.getApplicationContext();
    }

    @Override
    public final Fragment getItem(int position) {
        return ContentFragment.newInstance(position);
    }

    @Override
    public final int getCount() {
        // One page per state, so positions 0 to count minus one each map to a single state.
        return HomeworkState.count();
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        // Title is the label resource of the state whose ordinal equals the position.
        return appContext.getString(HomeworkState.fromOrdinal(position).labelRes);
    }

    @Override
    public final void setPrimaryItem(ViewGroup container, int position, Object object) {
        currentFragment = (ContentFragment) object;
        super.setPrimaryItem(container, position, object);
    }
}
