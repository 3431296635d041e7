// Stand-in for the Xiaomi market update SDK, which no registry serves: the newer version the market
// offers.
package com.xiaomi.market.sdk;

public class UpdateResponse {
    public String versionName;
    public int versionCode;
    public String updateLog;

    public UpdateResponse(String versionName, int versionCode, String updateLog) {
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.updateLog = updateLog;
    }
}
