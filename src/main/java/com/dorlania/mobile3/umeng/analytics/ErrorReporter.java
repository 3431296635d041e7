package com.dorlania.mobile3.umeng.analytics;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.dorlania.mobile3.util.Logger;
import com.umeng.analytics.MobclickAgent;

/**
 * Error reports and page tracking through the analytics SDK. Sessions are counted by the
 * lifecycle callbacks of MobileApplication, which also turns the SDK's automatic activity
 * tracking off, so screens are tracked here as pages under their class names.
 */
public final class ErrorReporter {

    private ErrorReporter() {
    }

    /**
     * Sends a caught exception to the analytics back end; the app goes on.
     */
    public static void report(Throwable e, Context context) {
        Logger.warn(String.valueOf(e));
        MobclickAgent.reportError(context, e);
    }

    /**
     * Sends an error the app should not have met (a crash, an impossible state).
     */
    public static void reportError(Throwable e, Context context) {
        Logger.error(String.valueOf(e));
        MobclickAgent.reportError(context, e);
    }

    public static void onResume(Context context) {
        MobclickAgent.onPageStart(context.getClass().getName());
    }

    public static void onPause(Context context) {
        MobclickAgent.onPageEnd(context.getClass().getName());
    }

    public static void trackActivityResume(Context context) {
        onResume(context);
    }

    public static void trackActivityPause(Context context) {
        onPause(context);
    }

    public static void onPageStart(Fragment fragment) {
        MobclickAgent.onPageStart(fragment.getClass().getName());
    }

    public static void onPageEnd(Fragment fragment) {
        MobclickAgent.onPageEnd(fragment.getClass().getName());
    }

    public static void onFragmentResume(Fragment fragment) {
        onPageStart(fragment);
    }

    public static void onFragmentPause(Fragment fragment) {
        onPageEnd(fragment);
    }
}
