/*
 * Performs a ZJUWLAN login as queued work, either automatic from the connectivity receiver or
 * manual from the shortcut. onHandleWork reads the credentials, then asks HttpUtils for a Wi-Fi
 * network and does the rest in the listener. There it confirms the SSID, skips if the network
 * already has internet, posts the login form, toasts the parsed result and reports the network on
 * success. The automatic flag decides whether the login is interactive, whether an existing login
 * is shown, and whether missing write-settings permission stops the work. Toasts go through a
 * Handler made in onCreate and use the themed context.
 */
package com.dorlania.mobile3.zjuwlan.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.JobIntentService;
import android.widget.Toast;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.main.drawer.DrawerItems;
import com.dorlania.mobile3.main.ui.MainActivity;
import com.dorlania.mobile3.net.http.HttpUtils;
import com.dorlania.mobile3.util.ThemeHelper;
import com.dorlania.mobile3.util.ToastUtils;
import com.dorlania.mobile3.util.WriteSettingsHelper;
import com.dorlania.mobile3.zjuwlan.util.ZjuwlanLoginUtils;

public class LoginService extends JobIntentService {
    static void enqueueWork(Context context, Intent work) {
        // JobIntentService needs one fixed job id per service class, and every call here uses
        // 1000.
        enqueueWork(context, new ComponentName(context, LoginService.class), 1000, work);
    }

    Context appContext;

    private Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
        appContext = ThemeHelper.wrapWithTheme(this);
    }

    @Override
    public final void onHandleWork(final Intent intent) {
        final String username = intent.getStringExtra("username");
        final String password = intent.getStringExtra("password");
        final boolean automatic = intent.getBooleanExtra("automatic", false);

        // Only automatic runs stop here; a manual run continues even without the permission.
        if (automatic && WriteSettingsHelper.needsWriteSettingsPermission(this)) {
            // Needs write settings permission, return by now.
            return;
        }

        HttpUtils.requestWifiNetwork(this, new HttpUtils.NetworkListener() {
            @Override
            public void onNetworkAvailable(final Object mNetwork) {
                if (!ZjuwlanLoginUtils.isOnZjuwlan(LoginService.this, false)) {
                    // Not in ZJUWLAN. Ignore.
                    return;
                }

                if (!HttpUtils.lacksInternetAccess(mNetwork)) {
                    // Already logged in.
                    if (!automatic) {
                        HttpUtils.reportNetwork(mNetwork, LoginService.this);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(getString(R.string.zjuwlan_service_message_format, getString(R.string.zjuwlan_already_logged_in)), Toast.LENGTH_SHORT, appContext);
                            }
                        });
                    }
                    return;
                }

                String response = ZjuwlanLoginUtils.login(mNetwork, username, password, !automatic, LoginService.this);
                ZjuwlanLoginUtils.LoginResult status = ZjuwlanLoginUtils.parseResult(response);

                // Display login message anyway.
                final String message = status.formatMessage(response, LoginService.this);
                // On an SSL error it opens the main screen at the settings drawer item. NEW_TASK
                // is needed because the start comes from a service context rather than an
                // activity.
                if (status == ZjuwlanLoginUtils.LoginResult.SSL_ERROR) {
                    // Prompt user to edit preference.
                    Intent intent = new Intent(Intent.ACTION_RUN);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClass(getApplicationContext(), MainActivity.class);
                    intent.putExtra("drawerPosition", DrawerItems.getInstance(getApplicationContext()).indexOfId(R.id.settings_drawer_item));
                    getApplicationContext().startActivity(intent);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(getString(R.string.zjuwlan_service_message_format_ssl_error, message), Toast.LENGTH_SHORT, appContext);
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(getString(R.string.zjuwlan_service_message_format, message), Toast.LENGTH_SHORT, appContext);
                        }
                    });
                }

                if (status != ZjuwlanLoginUtils.LoginResult.SUCCESS) {
                    // Failed to login. Do nothing.
                    return;
                }

                HttpUtils.reportNetwork(mNetwork, LoginService.this);
                // Keeps the work running for one second after reporting, before the job may end.
                SystemClock.sleep(1000);
            }
        });
    }
}
