package com.dorlania.mobile3.util;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.StyleRes;

/**
 * Sets the themeColor constant from the custom theme color preference.
 */
public final class ThemeColor {
    /**
     * Color of themeColor.
     */
    public static int themeColor;

    /**
     * Reads the custom theme color preference into themeColor.
     *
     * @param context A context to read the preferences from
     */
    public ThemeColor(Context context) {
        // Sets a static field, so each constructor call overwrites the color for every reader. The
        // preference holds hex digits without '#', so the default becomes "#1976D2". A malformed
        // value makes parseColor throw IllegalArgumentException.
        themeColor = Color.parseColor("#" + PreferenceHelper.getStringPref(
                "pref_key_custom_theme_color_value", "1976D2", context));
    }

    /**
     * Returns the resource ID of the style named after the custom theme color,
     * in the form <tt>T_</tt> followed by the color.
     *
     * @param context A valid context instance
     * @return The resource ID of the style, or 0 if there is none
     */
    @StyleRes
    public static int getThemeStyleId(Context context) {
        String custom = PreferenceHelper.getStringPref("pref_key_custom_theme_color_value", "1976D2", context);
        // getIdentifier returns 0 when no style with that name exists. The default looks up
        // "T_1976D2". Unlike the preference read, this needs a non-null context.
        return context.getResources().getIdentifier("T_" + custom, "style", context.getPackageName());
    }
}
