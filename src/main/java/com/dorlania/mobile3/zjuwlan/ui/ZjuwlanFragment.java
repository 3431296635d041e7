/*
 * A preference screen for the zjuwlan settings, built from an XML resource and shown inside
 * MainActivity. Each time it is created or shown again it sets the activity title and requests the
 * location permission. While resumed it listens to the default shared preferences; when the
 * enabled switch changes it turns the connectivity and captive-portal receivers on or off, may
 * prompt for the write-settings permission and, on Android O or later, may send the user to grant
 * location access.
 */
package com.dorlania.mobile3.zjuwlan.ui;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.text.TextUtils;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.main.ui.MainActivity;
import com.dorlania.mobile3.umeng.analytics.ErrorReporter;
import com.dorlania.mobile3.ui.FriendlyEditTextPreference;
import com.dorlania.mobile3.util.AppUtils;
import com.dorlania.mobile3.util.PreferenceHelper;
import com.dorlania.mobile3.util.ToastUtils;
import com.dorlania.mobile3.util.WriteSettingsHelper;
import com.dorlania.mobile3.zjuwlan.util.ZjuwlanLoginUtils;
import com.dorlania.mobile3.zjuwlan.app.CaptivePortalReceiver;
import com.dorlania.mobile3.zjuwlan.app.ConnectivityChangedReceiver;

public class ZjuwlanFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.zjuwlan_preferences);
    }

    @Override
    public final void onHiddenChanged(boolean visible) {
        super.onHiddenChanged(visible);
        if (visible) {
            return;
        }
        initActivity();
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initActivity();
    }

    private void initActivity() {
        // Assumes the host is a MainActivity; any other activity makes this cast fail.
        MainActivity activity = (MainActivity) getActivity();
        activity.setActionBarTitle(14);
        activity.setTitle(R.string.zjuwlan_title);
        ZjuwlanLoginUtils.requestLocationPermission(activity);
    }

    @Override
    public final void onDisplayPreferenceDialog(Preference preference) {
        // When showDialog returns true the dialog is already handled; otherwise the default
        // preference dialog is used.
        if (FriendlyEditTextPreference.showDialog(this, preference)) {
            return;
        }
        super.onDisplayPreferenceDialog(preference);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // These registrations are paired with the unregistrations in onPause(). Keep them balanced so
        // the listener does not outlive the fragment.
        ErrorReporter.onPageStart(this);
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .registerOnSharedPreferenceChangeListener(this);

    }

    @Override
    public final void onPause() {
        ErrorReporter.onPageEnd(this);
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the enabled switch is acted on; changes to other keys, such as the credentials, do
        // nothing here.
        switch (key) {
            case "pref_key_zjuwlan_enabled":
                Class<ConnectivityChangedReceiver> receiverClass = ConnectivityChangedReceiver.class;
                // When the key has no stored value the switch is treated as on.
                boolean enabled = sharedPreferences.getBoolean("pref_key_zjuwlan_enabled",
                        true);
                FragmentActivity activity = getActivity();
                // Both receivers follow the same switch, so turning it off disables both.
                AppUtils.setComponentEnabled(receiverClass, enabled, activity);
                AppUtils.setComponentEnabled(CaptivePortalReceiver.class, enabled, activity);
                if (enabled && WriteSettingsHelper.needsWriteSettingsPermission(activity)) {
                    WriteSettingsHelper.promptWriteSettings(activity);
                }

                // The location check below applies only when the switch is on and the fragment
                // still has an activity.
                if (!enabled || activity == null) {
                    return;
                }

                int locationPermission =
                        android.support.v4.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
                // On Android O or later, with coarse location not granted and a password stored,
                // the user is told why and sent to the app settings page to grant it.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O
                        && locationPermission != PackageManager.PERMISSION_GRANTED
                        && !TextUtils.isEmpty(PreferenceHelper.getEncryptedStringPref(
                                "pref_key_zjuwlan_password", null, getContext()))) {
                    ToastUtils.showToast(activity.getString(R.string.permission_coarse_location), 1,
                            activity);
                    ZjuwlanLoginUtils.openAppSettings(activity);
                }
                break;
        }
    }

}
