/*
 * Uncaught exception handler that records a crash and then hands it on. uncaughtException prints
 * the stack trace, appends it to a log file named after the current minute in the app's log
 * directory, reports it through ErrorReporter and finally passes it to defaultHandler. appContext
 * and defaultHandler must be set on the shared instance before it handles an exception, since both
 * are used without null checks.
 */
package com.dorlania.mobile3.ui;

import android.content.Context;

import com.dorlania.mobile3.umeng.analytics.ErrorReporter;
import com.dorlania.mobile3.util.FileUtils;
import com.dorlania.mobile3.util.TimeUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import org.threeten.bp.format.DateTimeFormatter;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Created eagerly, so getInstance always returns this one instance.
     */
    private static CrashHandler INSTANCE = new CrashHandler();
    public Context appContext;
    public Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {
        BufferedWriter bufferedWriter = null;
        ex.printStackTrace();
        // File names follow yyyy-MM-dd-HHmm plus ".log", so crashes within the same minute share
        // one file.
        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd-HHmm");
        File file = new File(FileUtils.getLogDirectory(this.appContext), dateTimeFormatter.format(TimeUtils.now()) + ".log");
        try {
            // Opened in append mode, so a second crash in the same minute adds its trace after the
            // first.
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true)));
            ex.printStackTrace(new PrintWriter(bufferedWriter));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the BufferedWriter flushes what the PrintWriter wrote through it; without it
            // the trace could stay in the buffer.
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        // Reporting runs even when writing the log failed, since that failure was caught above.
        ErrorReporter.reportError(ex, this.appContext);
        // Handing the exception to the previous handler keeps its normal handling.
        this.defaultHandler.uncaughtException(thread, ex);
    }
}
