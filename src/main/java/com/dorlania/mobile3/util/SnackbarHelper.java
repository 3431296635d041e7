/*
 * Shows Snackbars on a view, from either a string resource or plain text. Every public method ends
 * in Snackbar.make(...).show(), directly or through showSnackbarResDuration or
 * showSnackbarDuration. Durations are given as this helper's SnackbarDuration codes, which
 * toSnackbarDuration translates into Snackbar lengths, with short as the default.
 */
package com.dorlania.mobile3.util;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.view.View;

/**
 * This is alias for snackBars.
 */
public final class SnackbarHelper {

    /**
     * Only DURATION_INDEFINITE and DURATION_LONG get their own branch; DURATION_SHORT (3) and any
     * unknown code, such as 0, fall to LENGTH_SHORT.
     */
    private static int toSnackbarDuration(int duration) {
        switch (duration) {
            case SnackbarDuration.DURATION_INDEFINITE:
                return Snackbar.LENGTH_INDEFINITE;
            case SnackbarDuration.DURATION_LONG:
                return Snackbar.LENGTH_LONG;
            default:
                return Snackbar.LENGTH_SHORT;
        }
    }

    /**
     * Behaves exactly like showSnackbarResShort, since both pass DURATION_SHORT.
     */
    public static void showSnackbarRes(View view, @StringRes int resId) {
        showSnackbarResDuration(view, resId, SnackbarDuration.DURATION_SHORT);
    }

    private static void showSnackbarResDuration(View view, @StringRes int resId, int duration) {
        Snackbar.make(view, resId, toSnackbarDuration(duration)).show();
    }

    public static void showSnackbar(View view, @NonNull CharSequence text) {
        showSnackbarDuration(view, text, SnackbarDuration.DURATION_SHORT);
    }

    /**
     * duration must be a SnackbarDuration code; any other value shows the Snackbar for the short
     * length.
     */
    public static void showSnackbarDuration(View view, @NonNull CharSequence text, int duration) {
        Snackbar.make(view, text, toSnackbarDuration(duration)).show();
    }

    @SuppressWarnings({"unused", "SameParameterValue"})
    public static void showSnackbarAction(View view, @NonNull CharSequence text, int duration,
                                          CharSequence action, View.OnClickListener listener) {
        // The listener runs when the action text is tapped.
        Snackbar.make(view, text, toSnackbarDuration(duration)).setAction(action, listener).show();
    }

    public static void showSnackbarResShort(View view, @StringRes int resId) {
        showSnackbarResDuration(view, resId, SnackbarDuration.DURATION_SHORT);
    }

    public static void showSnackbarResLong(View view, @StringRes int resId) {
        showSnackbarResDuration(view, resId, SnackbarDuration.DURATION_LONG);
    }

    /**
     * These codes are translated by toSnackbarDuration and are not passed to Snackbar directly.
     */
    @SuppressWarnings("unused")
    public interface SnackbarDuration {

        /**
         * Show the Snackbar indefinitely.
         */
        int DURATION_INDEFINITE = 1;

        /**
         * Show the Snackbar for a long period of time.
         */
        int DURATION_LONG = 2;

        /**
         * Show the Snackbar for a short period of time.
         */
        int DURATION_SHORT = 3;

    }
}
