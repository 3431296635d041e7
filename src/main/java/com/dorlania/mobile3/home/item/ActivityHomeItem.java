/*
 * A home item that opens an activity. Its fragment is an ActivityShortcutItem built from a title
 * resource and the activity's class name. The name, description and title resources stay the same
 * whatever activity class is passed in.
 */
package com.dorlania.mobile3.home.item;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.home.ui.ActivityShortcutItem;

public final class ActivityHomeItem extends HomeItemBase {
    private String className;
    private int titleRes = R.string.home_jwbinfosys_name;

    public ActivityHomeItem(int id, Class<? extends Activity> clz) {
        // Only the class name is kept, so the fragment receives a string rather than a Class
        // object.
        this(id, clz.getName());
    }

    private ActivityHomeItem(int id, String className) {
        super(id, R.string.home_jwbinfosys_name, R.string.home_jwbinfosys_description);
        this.className = className;
    }

    @Override
    public final Fragment createFragment() {
        return new ActivityShortcutItem().withActivityArgs(titleRes, className);
    }
}
