// Stand-in for the Xiaomi market update SDK, which no registry serves: the outcome of a check.
package com.xiaomi.market.sdk;

public final class UpdateStatus {
    public static final int STATUS_UPDATE = 0;
    public static final int STATUS_NO_UPDATE = 1;

    private UpdateStatus() {
    }
}
