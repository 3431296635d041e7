/*
 * Drawer entry kind that is opened by building an Intent to start an activity.
 */
package com.dorlania.mobile3.main.drawer;

import android.content.Context;
import android.content.Intent;

public interface ActivityDrawerItem extends DrawerItem
{
    public Intent createIntent(Context context);
}
