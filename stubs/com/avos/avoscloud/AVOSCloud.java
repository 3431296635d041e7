// Stand-in for the LeanCloud SDK (AVOSCloud), which no registry serves: remembers the application
// id and key; the feedback stand-in refuses to sync before they are set, as the real service
// refuses an unknown application.
package com.avos.avoscloud;

import android.content.Context;

public final class AVOSCloud {
    private static String applicationId;

    private AVOSCloud() {
    }

    public static void initialize(Context context, String appId, String appKey) {
        applicationId = appId;
    }

    public static String getApplicationId() {
        return applicationId;
    }
}
