package com.dorlania.mobile3.util;

import android.text.TextUtils;

import java.lang.reflect.Method;

public final class MiuiUtils {

    /**
     * True on a MIUI ROM, which sets the system property ro.miui.ui.version.name.
     */
    public static boolean isMiui() {
        try {
            final Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            final Method get = systemProperties.getMethod("get", String.class);
            return !TextUtils.isEmpty((String) get.invoke(null, "ro.miui.ui.version.name"));
        } catch (Exception e) {
            return false;
        }
    }
}
