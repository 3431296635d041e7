/*
 * Drawer entry that opens a fixed Activity class. Each createIntent call builds a new explicit
 * Intent from the given context to that class.
 */
package com.dorlania.mobile3.main.drawer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class ActivityItem extends SimpleDrawerItem implements ActivityDrawerItem
{
    private Class<? extends Activity> activityClass;

    public ActivityItem(int id, Class<? extends Activity> activityClass)
    {
        super(id);
        this.activityClass = activityClass;
    }

    @Override
    public Intent createIntent(Context context)
    {
        return new Intent(context, this.activityClass);
    }
}
