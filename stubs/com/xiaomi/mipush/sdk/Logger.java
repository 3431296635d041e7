// Stand-in for the Xiaomi push SDK (MiPush), which no registry serves: where the SDK's log goes.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
    private static LoggerInterface logger;

    public static void setLogger(Context context, LoggerInterface newLogger) {
        logger = newLogger;
    }

    static void log(String content) {
        final LoggerInterface current = logger;
        if (current != null) current.log(content);
    }
}
