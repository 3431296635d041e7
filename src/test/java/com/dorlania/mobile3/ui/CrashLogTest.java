package com.dorlania.mobile3.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorlania.mobile3.AppFixture;
import com.dorlania.mobile3.util.FileUtils;
import com.dorlania.mobile3.util.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.format.DateTimeFormatter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {
    private static String logName() {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd-HHmm").format(TimeUtils.now()) + ".log";
    }

    @Test
    public void uncaughtExceptionIsLoggedThenPassedOn() throws Exception {
        CrashHandler installed = CrashHandler.getInstance();
        final List<Throwable> passedOn = new ArrayList<>();
        Thread.UncaughtExceptionHandler previous = installed.defaultHandler;
        // the start kept the handler it found: none in this JVM, the runtime's own on a phone
        installed.defaultHandler = (thread, e) -> passedOn.add(e);
        String before = logName();
        try {
            Thread worker = new Thread(() -> {
                throw new IllegalStateException("timetable index out of range");
            });
            worker.start();
            worker.join();
        } finally {
            installed.defaultHandler = previous;
        }
        File[] logs = FileUtils.getLogDirectory(AppFixture.app()).listFiles();
        assertEquals(1, logs.length);
        assertTrue(Arrays.asList(before, logName()).contains(logs[0].getName()));
        String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(log.contains("IllegalStateException: timetable index out of range"));
        assertEquals(1, passedOn.size());
        assertEquals("timetable index out of range", passedOn.get(0).getMessage());
    }
}
