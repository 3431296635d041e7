/*
 * Hands out one shared Gson, built once, that serializes maps with complex keys as JSON structures
 * instead of key strings.
 */
package com.dorlania.mobile3.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public final class GsonProvider {

    private static final Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();

    public static Gson getGson() {
        return gson;
    }
}
