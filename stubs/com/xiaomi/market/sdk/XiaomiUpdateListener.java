// Stand-in for the Xiaomi market update SDK, which no registry serves: told the outcome of a check.
package com.xiaomi.market.sdk;

public interface XiaomiUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
