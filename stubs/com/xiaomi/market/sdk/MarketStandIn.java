// Not part of the Xiaomi market update SDK: the test-facing side of its stand-in, playing the
// market. A test publishes a version (kept in the app's private storage) and reads which version
// the app asked to download.
package com.xiaomi.market.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public final class MarketStandIn {
    private MarketStandIn() {
    }

    private static SharedPreferences store(Context context) {
        return context.getApplicationContext().getSharedPreferences("market_standin", Context.MODE_PRIVATE);
    }

    public static void publish(Context context, String versionName, int versionCode, String updateLog) {
        store(context).edit().putString("name", versionName).putInt("code", versionCode)
                .putString("log", updateLog).apply();
    }

    static UpdateResponse getLatest(Context context) {
        final SharedPreferences store = store(context);
        if (!store.contains("code")) return null;
        return new UpdateResponse(store.getString("name", null), store.getInt("code", 0),
                store.getString("log", null));
    }

    static void recordDownload(Context context, UpdateResponse response) {
        store(context).edit().putInt("downloaded", response.versionCode).apply();
    }

    /** The version code arrange() started to download, or 0. */
    public static int getDownloadedVersionCode(Context context) {
        return store(context).getInt("downloaded", 0);
    }
}
