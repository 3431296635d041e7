package com.dorlania.mobile3.util;

import android.content.Context;

import java.lang.ref.Reference;

/**
 * Reads the references that background tasks hold to contexts and views. A cleared reference
 * gives null.
 */
public final class ContextUtils {

    public static <T> T get(Reference<? extends T> reference) {
        return reference.get();
    }

    public static <T extends Context> T getContext(Reference<? extends T> reference) {
        return reference.get();
    }
}
