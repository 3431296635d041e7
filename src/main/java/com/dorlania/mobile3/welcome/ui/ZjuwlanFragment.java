/*
 * Last welcome page, holding the Zjuwlan login settings. onCreateView fills the fields from
 * preferences and shows a login button only while ZjuwlanLoginUtils.isOnZjuwlan reports true. A
 * click requests a Wi-Fi network through HttpUtils, and the network callback starts LoginTask on
 * the main thread. networkCallback and loginTask each mark a step in progress and block new
 * clicks; they are cleared by the callback, resetLoginButton or onDestroyView. onNext saves
 * username, encrypted password and auto-login flag, and may add a ShortcutActivity launcher
 * shortcut once.
 */
package com.dorlania.mobile3.welcome.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.account.helper.AccountHelper;
import com.dorlania.mobile3.net.http.HttpUtils;
import com.dorlania.mobile3.util.AppUtils;
import com.dorlania.mobile3.util.PreferenceHelper;
import com.dorlania.mobile3.util.ToastUtils;
import com.dorlania.mobile3.util.WriteSettingsHelper;
import com.dorlania.mobile3.zjuwlan.util.ZjuwlanLoginUtils;
import com.dorlania.mobile3.zjuwlan.app.ShortcutActivity;

public final class ZjuwlanFragment extends Fragment implements PageCallbacks {

    /**
     * Prevents a second shortcut if onNext runs again on this instance.
     */
    private boolean shortcutCreated = false;

    private EditText usernameEdit;
    private EditText passwordEdit;
    private Button loginButton;
    private SwitchCompat autoLoginSwitch;
    private SwitchCompat createShortcutSwitch;

    /**
     * Non-null from the network request until its network arrives or the view is destroyed; while
     * it is set, login clicks are ignored.
     */
    ConnectivityManager.NetworkCallback networkCallback;

    /**
     * Non-null while a login runs; resetLoginButton clears it when the task finishes or is
     * cancelled.
     */
    LoginTask loginTask;

    /**
     * Made when the fragment is constructed, which WelcomePagerAdapter does inside
     * WelcomeActivity.onCreate, so it posts to the main thread.
     */
    final Handler mainHandler = new Handler();

    /**
     * Restores the idle button and clears loginTask, so a later click can start a new login.
     */
    private void resetLoginButton() {
        loginButton.setText(R.string.welcome_zjuwlan_login);
        loginButton.setEnabled(true);
        loginTask = null;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.welcome_zjuwlan_fragment, container, false);

        usernameEdit = (EditText) view.findViewById(R.id.welcome_zjuwlan_username);
        passwordEdit = (EditText) view.findViewById(R.id.welcome_zjuwlan_password);
        loginButton = (Button) view.findViewById(R.id.welcome_zjuwlan_login);
        autoLoginSwitch = (SwitchCompat) view.findViewById(R.id.welcome_zjuwlan_auto_login);
        createShortcutSwitch = (SwitchCompat) view.findViewById(R.id.welcome_zjuwlan_create_shortcut);

        createShortcutSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, final boolean checked) {
                // Only asks for the install-shortcut permission, on API 19 and later; the shortcut
                // itself is made in onNext.
                if (checked && Build.VERSION.SDK_INT >= 19) {
                    AppUtils.requestPermissions(getActivity(),
                        new String[] { "com.android.launcher.permission.INSTALL_SHORTCUT" });
                }
            }
        });

        final FragmentActivity activity = getActivity();

        // Saved username, falling back to the active account's name; getActiveAccount's result has
        // .name read directly, with no null check.
        final String username = PreferenceHelper.getStringPref(
            "pref_key_zjuwlan_username", AccountHelper.getActiveAccount(getActivity()).name, activity);
        usernameEdit.setText(username);

        // Read through the encrypted preference helper, matching setEncryptedStringPref in onNext.
        final String password = PreferenceHelper.getEncryptedStringPref(
            "pref_key_zjuwlan_password", "", activity);
        passwordEdit.setText(password);

        // The button shows only on that network; onPrevious repeats this check.
        loginButton.setVisibility(ZjuwlanLoginUtils.isOnZjuwlan(activity, false) ? View.VISIBLE : View.GONE);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The write-settings check comes first; without the permission the user is
                // prompted and no login starts.
                if (WriteSettingsHelper.needsWriteSettingsPermission(getContext())) {
                    WriteSettingsHelper.promptWriteSettings(getContext());
                    return;
                }
                // Clicks are ignored while a network request or a login is in progress, so only
                // one runs at a time.
                if (networkCallback != null || loginTask != null) {
                    return;
                }
                final FragmentActivity activity = getActivity();
                // Stops here unless the isOnZjuwlan check passes.
                if (!ZjuwlanLoginUtils.isOnZjuwlan(activity, true)) {
                    return;
                }
                final String username = usernameEdit.getText().toString();
                // An empty field gets a toast and no request; both checks must pass before a
                // network is requested.
                if (TextUtils.isEmpty(username)) {
                    ToastUtils.showToast(R.string.zjuwlan_empty_username, activity);
                    return;
                }
                final String password = passwordEdit.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    ToastUtils.showToast(R.string.zjuwlan_empty_password, activity);
                    return;
                }

                // The returned callback is kept so onDestroyView can unregister it if the network
                // never arrives.
                networkCallback = HttpUtils.requestWifiNetwork(activity, new HttpUtils.NetworkListener() {
                    @Override
                    public void onNetworkAvailable(final Object network) {
                        // Posting keeps the field changes and the AsyncTask start on the main
                        // thread, where the click handler and onDestroyView() read them.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing networkCallback and setting loginTask in one
                                // main-thread step leaves no gap in which a click could start a
                                // second request.
                                networkCallback = null;
                                loginTask = new LoginTask();
                                loginTask.execute(network);
                            }
                        });
                    }
                });
            }
        });

        // Auto-login defaults to on when it was never saved.
        autoLoginSwitch.setChecked(PreferenceHelper.getBooleanPref(
            "pref_key_zjuwlan_enabled", true, activity));

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops a pending network request and a running login when the view goes away; both fields
        // are nulled so a recreated view starts clean.
        if (networkCallback != null) {
            HttpUtils.unregisterNetwork(networkCallback, getActivity());
            networkCallback = null;
        }
        if (loginTask != null) {
            loginTask.cancel(true);
            loginTask = null;
        }
    }

    @Override
    public void onPrevious() {
        // Rechecks the network when Prev is pressed on this page, using the same test as
        // onCreateView.
        loginButton.setVisibility(ZjuwlanLoginUtils.isOnZjuwlan(getActivity(), false) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onNext() {
        // Saves the current field and switch values under the keys onCreateView reads;
        // WelcomeActivity calls this when Next is pressed here, just before it finishes.
        final FragmentActivity activity = getActivity();

        final String username = usernameEdit.getText().toString();
        final String password = passwordEdit.getText().toString();

        PreferenceHelper.setStringPref("pref_key_zjuwlan_username", username, activity);
        PreferenceHelper.setEncryptedStringPref("pref_key_zjuwlan_password", password, activity);
        PreferenceHelper.setBooleanPref("pref_key_zjuwlan_enabled", autoLoginSwitch.isChecked(), activity);

        // Makes at most one shortcut per fragment instance.
        if (createShortcutSwitch.isChecked() && !shortcutCreated) {
            AppUtils.createShortcut(R.drawable.zjuwlan_shortcut_icon, R.string.zjuwlan_shortcut_name,
                ShortcutActivity.class, activity);
            shortcutCreated = true;
        }
    }

    /**
     * Raw AsyncTask whose single argument is the Network from requestWifiNetwork and whose result
     * is the login response. onPreExecute and onPostExecute run on the main thread and drive the
     * button; doInBackground first checks whether the network already has internet access.
     */
    public final class LoginTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            // The button stays disabled until resetLoginButton runs from onPostExecute or
            // onCancelled.
            loginButton.setEnabled(false);
            loginButton.setText(R.string.welcome_zjuwlan_logging_in);
        }

        @Override
        protected Object doInBackground(final Object[] args) {
            final Network network;
            // Before API 21 there is no Network object, so null is passed to both the access check
            // and the login.
            if (Build.VERSION.SDK_INT >= 21) {
                network = (Network) args[0];
                // A network with internet access is reported, and the task is cancelled.
                if (!HttpUtils.lacksInternetAccess(network)) {
                    HttpUtils.reportNetwork(network, getContext());
                    // Calling cancel(true) from here makes AsyncTask call onCancelled instead of
                    // onPostExecute, which shows the already-logged-in message.
                    cancel(true);
                    return null;
                }
            } else {
                network = null;
                if (!HttpUtils.lacksInternetAccess(null)) {
                    cancel(true);
                    return null;
                }
            }
            // Credentials are read again from the fields at this point, not taken from the values
            // checked at click time.
            return ZjuwlanLoginUtils.login(
                network,
                usernameEdit.getText().toString(),
                passwordEdit.getText().toString(),
                true, getActivity());
        }

        @Override
        protected void onPostExecute(final Object object) {
            // The result is whatever ZjuwlanLoginUtils.login returned, cast to String.
            final String response = (String) object;

            // Reset comes first, so the button is usable again whatever the parse and message
            // steps do.
            resetLoginButton();

            // parseResult classifies the response, and formatMessage turns that result and the raw
            // response into the toast text.
            final ZjuwlanLoginUtils.LoginResult loginResult = ZjuwlanLoginUtils.parseResult(response);

            final FragmentActivity activity = getActivity();

            final String message = loginResult.formatMessage(response, activity);

            ToastUtils.showText(message, Toast.LENGTH_SHORT, activity);
        }

        /**
         * Also runs after onDestroyView() cancels the task.
         */
        @Override
        protected void onCancelled() {
            resetLoginButton();

            // The context is captured before posting, so the runnable uses the one current when
            // the task was cancelled.
            final Context appContext = getContext();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showText(
                        appContext.getString(
                            R.string.zjuwlan_service_message_format,
                            appContext.getString(R.string.zjuwlan_already_logged_in)
                        ), Toast.LENGTH_SHORT, appContext);
                }
            });
        }
    }
}
