/*
 * Enumerates campuses, each holding a display name that toString returns. A static map filled once
 * from values() maps a display name back to its constant, and fromDisplayName returns null for any
 * name not in it.
 */
package com.dorlania.mobile3.bus.model;

import java.util.HashMap;
import java.util.Map;

public enum Campus {
    ZIJINGANG("紫金港"),
    YUQUAN("玉泉"),
    XIXI("西溪"),
    HUAJIACHI("华家池"),
    ZHIJIANG("之江");

    private static final Map<String, Campus> BY_NAME = new HashMap<>();

    static {
        for (Campus campus : values()) {
            BY_NAME.put(campus.displayName, campus);
        }
    }

    private String displayName;

    Campus(String displayName) {
        this.displayName = displayName;
    }

    public static Campus fromDisplayName(String displayName) {
        return BY_NAME.get(displayName);
    }

    @Override
    public String toString() {
        return displayName;
    }

}
