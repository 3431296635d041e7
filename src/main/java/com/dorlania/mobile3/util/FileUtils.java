package com.dorlania.mobile3.util;

import android.content.Context;

import java.io.File;

/**
 * The app's directories and recursive deletes.
 */
public final class FileUtils {

    /**
     * Bitmaps the app makes and can make again (thumbnails, blurred images, backgrounds). Clearing
     * the cache in the settings empties it.
     */
    public static File getAppDir(Context context) {
        return dir(context, "cache");
    }

    public static File getStorageDir(Context context) {
        return getAppDir(context);
    }

    /**
     * Crash logs.
     */
    public static File getLogDirectory(Context context) {
        return dir(context, "log");
    }

    /**
     * Empties the directory and reports whether everything in it was deleted.
     */
    public static Boolean checkDir(File dir) {
        boolean success = true;
        final File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                success &= delete(child);
            }
        }
        return success;
    }

    /**
     * Deletes the file, or the directory with everything in it. True when it is gone.
     */
    public static boolean delete(File file) {
        if (file.isDirectory()) {
            checkDir(file);
        }
        return file.delete() || !file.exists();
    }

    public static void deleteFile(File file) {
        delete(file);
    }

    /**
     * A directory in the app's external files, or in its internal files when there is no
     * external storage; created when missing.
     */
    private static File dir(Context context, String name) {
        File dir = context.getExternalFilesDir(name);
        if (dir == null) {
            dir = new File(context.getFilesDir(), name);
        }
        dir.mkdirs();
        return dir;
    }
}
