// Stand-in for the logger interface of the Xiaomi push SDK (MiPush), which no registry serves:
// the SDK writes its log lines to the implementation the app hands to Logger.setLogger.
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void log(String content);

    void log(String content, Throwable t);
}
