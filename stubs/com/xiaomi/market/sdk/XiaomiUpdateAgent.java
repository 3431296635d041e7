// Stand-in for the Xiaomi market update SDK, which no registry serves. update() asks the market for
// a version newer than the installed one and answers the listener on the main thread; the market
// offers none unless a test published one with MarketStandIn. arrange() starts the download of the
// version offered (recorded for MarketStandIn; installing is the market's part).
package com.xiaomi.market.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public final class XiaomiUpdateAgent {
    private static XiaomiUpdateListener listener;
    private static Context appContext;
    private static UpdateResponse offered;

    private XiaomiUpdateAgent() {
    }

    public static void setUpdateListener(XiaomiUpdateListener updateListener) {
        listener = updateListener;
    }

    /** The real SDK can show its own dialog; the stand-in never does, so this changes nothing. */
    public static void setUpdateAutoPopup(boolean popup) {
    }

    public static void update(Context context) {
        appContext = context.getApplicationContext();
        final XiaomiUpdateListener current = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final UpdateResponse latest = MarketStandIn.getLatest(appContext);
                int installed;
                try {
                    installed = appContext.getPackageManager()
                            .getPackageInfo(appContext.getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    installed = 0;
                }
                offered = latest != null && latest.versionCode > installed ? latest : null;
                if (current != null) {
                    current.onUpdateReturned(offered != null ? UpdateStatus.STATUS_UPDATE
                            : UpdateStatus.STATUS_NO_UPDATE, offered);
                }
            }
        });
    }

    public static void arrange() {
        if (offered != null && appContext != null) {
            MarketStandIn.recordDownload(appContext, offered);
        }
    }
}
