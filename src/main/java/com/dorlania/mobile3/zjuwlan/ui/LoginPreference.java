/*
 * A settings row that logs the device into zjuwlan in two stages: a tap checks permissions, the
 * current network and the stored credentials, then asks HttpUtils for a Wi-Fi network, and once
 * that network arrives a LoginTask runs the login in the background. networkCallback is set while
 * the request is pending and loginTask while the login runs, and a tap is ignored while either is
 * set. Detaching unregisters a pending request and cancels a running task.
 */
package com.dorlania.mobile3.zjuwlan.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v7.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.net.http.HttpUtils;
import com.dorlania.mobile3.util.PreferenceHelper;
import com.dorlania.mobile3.util.ToastUtils;
import com.dorlania.mobile3.util.WriteSettingsHelper;
import com.dorlania.mobile3.zjuwlan.util.ZjuwlanLoginUtils;

public class LoginPreference extends Preference {

    /**
     * Created without a Looper argument, so it binds to the thread that constructs the preference;
     * network callbacks are posted here before they touch the shared fields.
     */
    final Handler handler = new Handler();
    ConnectivityManager.NetworkCallback networkCallback;
    AsyncTask<Object, Void, String> loginTask;
    private String username;
    private String password;

    public LoginPreference(Context context) {
        super(context);
    }

    public LoginPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginPreference(Context context, AttributeSet attrs, int styleAttr) {
        super(context, attrs, styleAttr);
    }

    /**
     * Returns the row to idle after a login ends either way; clearing loginTask is what lets the
     * next tap start again.
     */
    private void resetState() {
        setTitle(R.string.pref_title_zjuwlan_login);
        setEnabled(true);
        loginTask = null;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public final void onClick() {
        Context appContext=getContext();
        if (WriteSettingsHelper.needsWriteSettingsPermission(appContext)) {
            WriteSettingsHelper.promptWriteSettings(appContext);
            return;
        }

        // A pending request or running login means a tap is already in progress; going on would
        // replace the callback kept for unregistering.
        if (networkCallback != null || loginTask != null) {
            return;
        }

        if (!ZjuwlanLoginUtils.isOnZjuwlan(appContext, true)) {
            return;
        }

        username = PreferenceHelper.getStringPref("pref_key_zjuwlan_username", null,
                appContext);
        // An empty username or password stops the tap with a toast, before any network request is
        // made.
        if (TextUtils.isEmpty(username)) {
            ToastUtils.showToast(R.string.zjuwlan_empty_username, appContext);
            return;
        }

        password = PreferenceHelper.getEncryptedStringPref("pref_key_zjuwlan_password",
                null, appContext);
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast(R.string.zjuwlan_empty_password, appContext);
            return;
        }

        networkCallback = HttpUtils.requestWifiNetwork(appContext,
                new HttpUtils.NetworkListener() {
                    @Override
                    public void onNetworkAvailable(final Object network) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing the callback marks the request as done; a repeated
                                // availability report finds loginTask set and is ignored.
                                networkCallback = null;
                                if (loginTask != null) {
                                    return;
                                }
                                loginTask = new LoginTask();
                                loginTask.execute(network);
                            }
                        });
                    }
                });
    }

    @Override
    public final void onDetached() {
        super.onDetached();
        if (networkCallback != null) {
            HttpUtils.unregisterNetwork(networkCallback, getContext());
        }
        if (loginTask != null) {
            loginTask.cancel(true);
        }
    }

    public final class LoginTask extends AsyncTask<Object, Void, String> {
        private Object network;

        @Override
        protected final void onPreExecute() {
            setEnabled(false);
            setTitle(R.string.pref_title_zjuwlan_login_ongoing);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        protected final String doInBackground(Object... objects) {
            // network2 stays null below Lollipop, so login then receives no specific network.
            Network network2 = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                network = objects[0];
                network2 = (Network) network;
                // A network that already reaches the internet needs no login: it is reported and
                // the task cancels itself, which sends control to onCancelled instead of
                // onPostExecute.
                if (!HttpUtils.lacksInternetAccess(network2)) {
                    HttpUtils.reportNetwork(network2, getContext());
                    cancel(true);
                    return null;
                }
            } else if (!HttpUtils.lacksInternetAccess(null)) {
                cancel(true);
                return null;
            }
            return ZjuwlanLoginUtils.login(network2, username, password, true, getContext());
        }

        @Override
        protected final void onPostExecute(String result) {
            // Reset comes first so the row is usable again whatever the result turns out to be.
            resetState();

            ZjuwlanLoginUtils.LoginResult loginResult = ZjuwlanLoginUtils.parseResult(result);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    && ZjuwlanLoginUtils.LoginResult.SUCCESS.equals(loginResult)) {
                // Only a successful login on Lollipop or later reports the network, using the
                // object stored by doInBackground.
                HttpUtils.reportNetwork((Network) network, getContext());
            }

            Context appContext = getContext();
            String message = loginResult.formatMessage(result, appContext);
            ToastUtils.showMessage(message, 0, appContext);
        }

        @Override
        protected final void onCancelled() {
            // Reached when doInBackground cancels itself on a network that already has access, and
            // also when onDetached cancels the task; both reset the row and post the
            // already-logged-in message.
            resetState();

            final Context appContext = getContext();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String message = appContext.getString(R.string.zjuwlan_service_message_format,
                            appContext.getString(R.string.zjuwlan_already_logged_in));
                    ToastUtils.showMessage(message, 0, appContext);
                }
            });
        }
    }

}
