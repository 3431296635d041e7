package com.dorlania.mobile3.util;

import android.content.Context;

/**
 * Screen and system bar sizes in pixels.
 */
public final class ScreenUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        return systemDimension("status_bar_height", context);
    }

    public static int getNavigationBarHeight(Context context) {
        return systemDimension("navigation_bar_height", context);
    }

    /**
     * A dimension of the framework's own resources, 0 when the platform has none by that name.
     */
    private static int systemDimension(String name, Context context) {
        final int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }
}
