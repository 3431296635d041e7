package com.dorlania.mobile3.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts from any thread: off the main thread the toast is posted to the main looper. The
 * duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG; the methods without one use LENGTH_SHORT.
 * The other names are the same two calls under the names callers use.
 */
public final class ToastUtils {

    public static void show(final CharSequence text, final int duration, Context context) {
        final Context appContext = context.getApplicationContext();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, text, duration).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, text, duration).show();
                }
            });
        }
    }

    public static void show(int resId, int duration, Context context) {
        show(context.getText(resId), duration, context);
    }

    public static void show(int resId, Context context) {
        show(resId, Toast.LENGTH_SHORT, context);
    }

    public static void show(CharSequence text, Context context) {
        show(text, Toast.LENGTH_SHORT, context);
    }

    public static void showToast(int resId, Context context) {
        show(resId, context);
    }

    public static void showToast(CharSequence text, int duration, Context context) {
        show(text, duration, context);
    }

    public static void showToastRes(int resId, Context context) {
        show(resId, context);
    }

    public static void showToastResDuration(int resId, int duration, Context context) {
        show(resId, duration, context);
    }

    public static void showMessage(int resId, Context context) {
        show(resId, context);
    }

    public static void showMessage(CharSequence text, int duration, Context context) {
        show(text, duration, context);
    }

    public static void showText(CharSequence text, int duration, Context context) {
        show(text, duration, context);
    }

    public static void showResource(int resId, Context context) {
        show(resId, context);
    }

    public static void showResource(int resId, int duration, Context context) {
        show(resId, duration, context);
    }
}
