package com.dorlania.mobile3.util;

import org.threeten.bp.ZoneId;

/**
 * One-time work at application start.
 */
public final class StartupHelper {

    /**
     * Loads the time-zone rules on a background thread, so the first date shown on the main thread
     * does not wait for them.
     */
    public static void init() {
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ZoneId.systemDefault().getRules();
                TimeUtils.GMT8.getRules();
            }
        }, "StartupHelper");
        thread.setDaemon(true);
        thread.start();
    }
}
