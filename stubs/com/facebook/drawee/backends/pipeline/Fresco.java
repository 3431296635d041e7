// Stand-in for Fresco's entry point (com.facebook.fresco 1.9.0). The served library loads native
// code through SoLoader, which does not run under Robolectric; this keeps the call the app makes.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public final class Fresco {
    private static Context context;

    private Fresco() {
    }

    public static void initialize(Context context) {
        Fresco.context = context.getApplicationContext();
    }

    /** The context that initialize was given; drawee views read their images through it. */
    public static Context getContext() {
        return context;
    }
}
