package com.dorlania.mobile3.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies the language chosen in the settings ("pref_key_language") to a context's resources:
 * "0" follows the system, "1" is English, "2" Simplified Chinese.
 */
public final class ConfigHelper {

    @SuppressWarnings("deprecation")
    public static void apply(Context context) {
        final String language = PreferenceHelper.getStringPref("pref_key_language", "0", context);
        final Locale locale;
        if ("1".equals(language)) {
            locale = Locale.ENGLISH;
        } else if ("2".equals(language)) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else {
            locale = Resources.getSystem().getConfiguration().locale;
        }
        final Resources resources = context.getResources();
        final Configuration configuration = resources.getConfiguration();
        if (locale.equals(configuration.locale)) {
            return;
        }
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
