/*
 * Writes messages to the Android log under the fixed tag "mobile3" at each priority level. Every
 * message is prefixed with the simple name and method of its caller.
 */
package com.dorlania.mobile3.util;

import android.util.Log;

public final class Logger {

    public static void debug(String message) {
        Log.d("mobile3", buildTag(message));
    }

    public static void error(String message) {
        Log.e("mobile3", buildTag(message));
    }

    public static void info(String message) {
        Log.i("mobile3", buildTag(message));
    }

    public static void verbose(String message) {
        Log.v("mobile3", buildTag(message));
    }

    public static void warn(String message) {
        Log.w("mobile3", buildTag(message));
    }

    public static void wtf(String message) {
        Log.wtf("mobile3", buildTag(message));
    }

    // prefixes the message with the calling class and method
    private static String buildTag(String message) {
        final StackTraceElement[] elements = new Throwable().getStackTrace();
        // Index 0 is buildTag and index 1 is the public logging method, so index 2 is its caller.
        // A call from com.a.Foo.bar yields "Foo.bar(): message".
        final StackTraceElement element = elements[2];
        final String className = element.getClassName();
        return
                className.substring(className.lastIndexOf(".") + 1) +
                        "." + element.getMethodName() + "(): " + message;
    }
}
