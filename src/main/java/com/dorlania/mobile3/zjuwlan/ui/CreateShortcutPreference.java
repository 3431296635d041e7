/*
 * A settings row that, when tapped, asks AppUtils to create a home-screen shortcut to
 * ShortcutActivity with the zjuwlan shortcut icon and name; the constructors only forward to
 * Preference so the row can be declared in preference XML.
 */
package com.dorlania.mobile3.zjuwlan.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.util.AppUtils;
import com.dorlania.mobile3.zjuwlan.app.ShortcutActivity;

public class CreateShortcutPreference extends Preference {

    public CreateShortcutPreference(Context context) {
        super(context);
    }

    public CreateShortcutPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CreateShortcutPreference(Context context, AttributeSet attrs, int styleAttr) {
        super(context, attrs, styleAttr);
    }

    /**
     * The four-argument Preference constructor exists only from Lollipop on, so this overload must
     * not be called below that level.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CreateShortcutPreference(Context context, AttributeSet attrs, int styleAttr, int resId) {
        super(context, attrs, styleAttr, resId);
    }

    @Override
    public final void onClick() {
        AppUtils.createShortcut(R.drawable.zjuwlan_shortcut_icon, R.string.zjuwlan_shortcut_name,
                ShortcutActivity.class, getContext());
    }

}
