/*
 * On a connectivity broadcast, queues a login on LoginService marked automatic, as long as the
 * feature preference is on, the device is on ZJUWLAN and a username and password are saved. If the
 * preference is off, the receiver disables its own component instead.
 */
package com.dorlania.mobile3.zjuwlan.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorlania.mobile3.util.AppUtils;
import com.dorlania.mobile3.util.Logger;
import com.dorlania.mobile3.util.PreferenceHelper;
import com.dorlania.mobile3.zjuwlan.util.ZjuwlanLoginUtils;

public class ConnectivityChangedReceiver extends BroadcastReceiver {
    public ConnectivityChangedReceiver() {
        super();
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        Bundle extra = intent.getExtras();
        if (extra != null) {
            // size() makes the Bundle unpack its parcel, so toString logs the actual extras rather
            // than only the parcel size.
            extra.size();
            Logger.info(extra.toString());
        }

        if (!PreferenceHelper.getBooleanPref("pref_key_zjuwlan_enabled", true, context)) {
            Logger.error("Receiver not disabled as expected, ignoring and disabling self");
            AppUtils.setComponentEnabled(ConnectivityChangedReceiver.class, false, context);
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
        // No component is set because LoginService.enqueueWork supplies it. The "automatic" flag
        // makes LoginService stay silent when the network is already logged in.
        Intent taskIntent = new Intent().putExtra("username", username).putExtra("password", password).putExtra("automatic", true);
        LoginService.enqueueWork(context, taskIntent);
    }
}
