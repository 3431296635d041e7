package com.dorlania.mobile3.util;

import android.content.Context;
import android.content.Intent;

public final class IntentUtils {

    /**
     * Hands the intent to the service it names.
     */
    public static void send(Context context, Intent intent) {
        AppUtils.startService(context, intent);
    }
}
