/*
 * Passes captive-portal broadcasts on ZJUWLAN to CaptivePortalLoginService when automatic login is
 * enabled and both saved credentials are present. The checks run in this order: API level, the
 * enable preference, the Wi-Fi SSID, the stored username and password, then the Network and
 * CaptivePortal extras. Any failed check returns without starting the service.
 */
package com.dorlania.mobile3.zjuwlan.app;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.CaptivePortal;
import android.net.ConnectivityManager;
import android.net.Network;
import android.support.v4.os.BuildCompat;
import android.text.TextUtils;
import android.util.Log;

import com.dorlania.mobile3.util.AppUtils;
import com.dorlania.mobile3.util.Logger;
import com.dorlania.mobile3.util.PreferenceHelper;
import com.dorlania.mobile3.zjuwlan.util.ZjuwlanLoginUtils;

@TargetApi(23)
public class CaptivePortalReceiver extends BroadcastReceiver {
    private static final String TAG = CaptivePortalReceiver.class.getSimpleName();

    public CaptivePortalReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!BuildCompat.isAtLeastN()) {
            // SDK version check.
            return;
        }

        // The preference defaults to true, so only an explicit off reaches this branch. The
        // receiver then disables its own component so later broadcasts are no longer delivered to
        // it.
        if (!PreferenceHelper.getBooleanPref("pref_key_zjuwlan_enabled", true, context)) {
            Logger.error("Receiver not disabled as expected, ignoring and disabling self");
            AppUtils.setComponentEnabled(CaptivePortalReceiver.class, false, context);
            return;
        }

        if (!ZjuwlanLoginUtils.isOnZjuwlan(context, false)) {
            // Not in ZJUWLAN. Ignore.
            return;
        }
        // Fetch username.
        String username = PreferenceHelper.getStringPref("pref_key_zjuwlan_username", null, context);
        if (TextUtils.isEmpty(username)) {
            return;
        }
        // Fetch password.
        String password = PreferenceHelper.getEncryptedStringPref("pref_key_zjuwlan_password", null, context);
        if (TextUtils.isEmpty(password)) {
            return;
        }
        CaptivePortal portal = intent.getParcelableExtra(ConnectivityManager.EXTRA_CAPTIVE_PORTAL);
        Network mNetwork = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK);
        // The service needs both values: it calls into the Network and dismisses the portal.
        if (mNetwork == null || portal == null) {
            Log.d(TAG, "onReceive: network or captivePortal is null.");
            return;
        }
        // No "automatic" extra is added, so the service treats the login as interactive.
        Intent taskIntent = new Intent(context, CaptivePortalLoginService.class)
                .putExtra("username", username).putExtra("password", password)
                .putExtra(ConnectivityManager.EXTRA_CAPTIVE_PORTAL, portal)
                .putExtra(ConnectivityManager.EXTRA_NETWORK, mNetwork);
        context.startService(taskIntent);
    }
}
