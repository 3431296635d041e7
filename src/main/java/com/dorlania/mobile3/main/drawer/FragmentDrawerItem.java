/*
 * Drawer entry kind that is opened by creating a Fragment to show in the content area.
 */
package com.dorlania.mobile3.main.drawer;

import android.support.v4.app.Fragment;

public interface FragmentDrawerItem extends DrawerItem
{
    public Fragment createFragment();
}
