package com.dorlania.mobile3.util;

/**
 * One-time work at application start.
 */
public final class StartupHelper {

    /**
     * Creates the shared Gson instance on a background thread, so the first parse on the main
     * thread does not wait for it.
     */
    public static void init() {
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                GsonProvider.getGson();
            }
        }, "StartupHelper");
        thread.setDaemon(true);
        thread.start();
    }
}
