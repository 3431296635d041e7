/*
 * Logs in to ZJUWLAN for a network the system has flagged as a captive portal, then tells the
 * system that the portal is passed. Each intent runs on the IntentService worker thread and
 * supplies the credentials, Network and CaptivePortal as extras. Toasts are posted through a
 * Handler made in onCreate, so they show on the main thread with the themed context. If the
 * network already has internet, or if the login succeeds, it reports the network and dismisses the
 * portal; a failed login only shows the message.
 */
package com.dorlania.mobile3.zjuwlan.app;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.CaptivePortal;
import android.net.Network;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.os.BuildCompat;
import android.widget.Toast;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.net.http.HttpUtils;
import com.dorlania.mobile3.util.ThemeHelper;
import com.dorlania.mobile3.util.ToastUtils;
import com.dorlania.mobile3.zjuwlan.util.ZjuwlanLoginUtils;

@TargetApi(24)
public class CaptivePortalLoginService extends IntentService {
    public CaptivePortalLoginService() {
        super("CaptivePortalLoginService");
    }

    private Context appContext;

    private Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created in onCreate, on the main thread, so later posts run there even though
        // onHandleIntent runs on a worker thread.
        handler = new Handler();
        appContext = ThemeHelper.wrapWithTheme(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!BuildCompat.isAtLeastN()) {
            // SDK version check.
            return;
        }

        if (!ZjuwlanLoginUtils.isOnZjuwlan(this, false)) {
            // Not in ZJUWLAN. Ignore.
            return;
        }

        String username = intent.getStringExtra("username");
        String password = intent.getStringExtra("password");
        // These literal keys equal ConnectivityManager.EXTRA_NETWORK and EXTRA_CAPTIVE_PORTAL,
        // which CaptivePortalReceiver uses to put the values.
        Network mNetwork = intent.getParcelableExtra("android.net.extra.NETWORK");
        CaptivePortal portal = intent.getParcelableExtra("android.net.extra.CAPTIVE_PORTAL");
        // CaptivePortalReceiver never sets "automatic", so requests from it are always
        // interactive.
        final boolean interactive = !intent.getBooleanExtra("automatic", false);

        if (!HttpUtils.lacksInternetAccess(mNetwork)) {
            // Already logged in. Notify `CaptivePortal`.
            HttpUtils.reportNetwork(mNetwork, this);
            portal.reportCaptivePortalDismissed();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(getString(R.string.zjuwlan_service_message_format, getString(R.string.zjuwlan_already_logged_in)), Toast.LENGTH_SHORT, appContext);
                }
            });
            return;
        }
        String response = ZjuwlanLoginUtils.login(mNetwork, username, password, interactive, this);
        ZjuwlanLoginUtils.LoginResult status = ZjuwlanLoginUtils.parseResult(response);
        // Display login message anyway.
        final String message = status.formatMessage(response, this);
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(getString(R.string.zjuwlan_service_message_format, message), Toast.LENGTH_SHORT, appContext);
            }
        });
        if (status != ZjuwlanLoginUtils.LoginResult.SUCCESS) {
            // Failed to login. Do nothing.
            return;
        }
        HttpUtils.reportNetwork(mNetwork, this);
        // Notify `CaptivePortal`.
        portal.reportCaptivePortalDismissed();
        // Keeps the worker busy for one second after the dismissal before the service can stop.
        SystemClock.sleep(1000);
    }
}
