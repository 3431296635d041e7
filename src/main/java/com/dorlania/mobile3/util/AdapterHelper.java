package com.dorlania.mobile3.util;

import eu.davidea.flexibleadapter.FlexibleAdapter;

/**
 * The setup every list adapter of the app gets right after it is made. The four names are the
 * same call under the names their callers use.
 */
public final class AdapterHelper {

    /**
     * Items animate in as they scroll into view.
     */
    public static void configure(FlexibleAdapter<?> adapter) {
        adapter.setAnimationOnScrolling(true);
    }

    public static void bindAdapter(FlexibleAdapter<?> adapter) {
        configure(adapter);
    }

    public static void attachAdapter(FlexibleAdapter<?> adapter) {
        configure(adapter);
    }

    public static void setupAdapter(FlexibleAdapter<?> adapter) {
        configure(adapter);
    }
}
