/*
 * Welcome page that only shows the drawer layout, inflated by LayoutFragment.
 */
package com.dorlania.mobile3.welcome.ui;

import com.dorlania.mobile3.R;

public final class DrawerFragment extends LayoutFragment {

    public DrawerFragment() {
        super(R.layout.welcome_drawer_fragment);
    }
}
