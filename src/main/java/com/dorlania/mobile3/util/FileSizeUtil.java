/*
 * Computes the size of a file, or recursively of a directory tree, and formats it as a short
 * string such as "1.5KB". sizeOf is the entry point: it picks dirSize or fileSize depending on the
 * path, turns any exception into a size of zero, and formatSize then maps zero to null.
 */
package com.dorlania.mobile3.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class FileSizeUtil {

    private static long fileSize(File file) throws IOException {
        long size = 0;
        // A path that does not exist counts as zero bytes.
        if (file.exists()) {
            final InputStream fis = new FileInputStream(file);
            try {
                size = file.length();
            } finally {
                fis.close();
            }
        }
        return size;
    }

    private static String formatSize(long sizeInB) {
        // A zero size, including one left over from a failed read, yields null instead of a
        // string.
        if (sizeInB == 0) return null;
        SizeUnit displayUnit = SizeUnit.B;
        // Units are scanned in ascending order, and each is kept only while the size is strictly
        // above its multiplier. For example, 1536 bytes passes B and KB and stops at MB, so
        // 1536/1024 formats as "1.50", which is parsed to 1.5 and printed as "1.5KB".
        for (SizeUnit unit : SizeUnit.values()) {
            if (sizeInB > unit.multiplier) {
                displayUnit = unit;
            } else {
                break;
            }
        }
        // '.' as decimal separator so that Double.valueOf can parse the result
        final DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
        return Double.valueOf(df.format((double) sizeInB / displayUnit.multiplier)) + displayUnit.suffix;
    }

    public static String sizeOf(String path) {
        final File file = new File(path);
        long size = 0;
        try {
            size = file.isDirectory() ? dirSize(file) : fileSize(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formatSize(size);
    }

    private static long dirSize(File dir) throws IOException {
        File[] fl = dir.listFiles();
        long size = 0;
        for (File f : fl) {
            size += f.isDirectory() ? dirSize(f) : fileSize(f);
        }
        return size;
    }

    public enum SizeUnit {
        B(1L, "B"), KB(1024L, "KB"), MB(1048576L, "MB"), GB(1073741824L, "GB");

        long multiplier;
        private String suffix;

        SizeUnit(long multiplier, String suffix) {
            this.multiplier = multiplier;
            this.suffix = suffix;
        }
    }
}
