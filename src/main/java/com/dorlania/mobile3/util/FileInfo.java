package com.dorlania.mobile3.util;

/**
 * Display name and size in bytes of a file behind a URI; see FileInspector.
 */
public final class FileInfo {
    public final String name;
    public final long size;

    public FileInfo(String name, long size) {
        this.name = name;
        this.size = size;
    }
}
