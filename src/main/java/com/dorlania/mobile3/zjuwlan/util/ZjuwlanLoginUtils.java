/*
 * Helpers for the ZJUWLAN login: detecting the network by SSID, obtaining the coarse-location
 * permission the code requires from API 26 before reading the SSID, posting the login form and
 * turning the server's reply into a LoginResult. login returns the raw reply or null, parseResult
 * classifies it, and formatMessage turns the result into text from a string array indexed by the
 * enum's position. Each shown login path checks isOnZjuwlan first. Without the permission it
 * answers false and may prompt through a notification.
 */
package com.dorlania.mobile3.zjuwlan.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.net.error.NetworkException;
import com.dorlania.mobile3.net.http.HttpUtils;
import com.dorlania.mobile3.util.AppUtils;
import com.dorlania.mobile3.util.PreferenceHelper;
import com.dorlania.mobile3.util.ToastUtils;
import com.dorlania.mobile3.util.WriteSettingsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class ZjuwlanLoginUtils {
    public static boolean isOnZjuwlan(Context context, boolean notify) {
        int checkResult = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (Build.VERSION.SDK_INT >= 26 && checkResult != PackageManager.PERMISSION_GRANTED) {
            // No permission. Gather more information.
            String password = PreferenceHelper.getEncryptedStringPref("pref_key_zjuwlan_password", null, context);
            // Returns false in both branches whatever notify says. The toast and the settings
            // notification appear only when a password is saved.
            if (TextUtils.isEmpty(password)) {
                // User not enabled this feature.
                return false;
            } else {
                // First prompt user to grant the permission.
                ToastUtils.showMessage(context.getString(R.string.permission_coarse_location), Toast.LENGTH_LONG, context);
                openAppSettings(context);
                return false;
            }
        } else {
            // Permission granted or not required.
            boolean ret = false;
            String ssid = HttpUtils.getWifiInfo(context).getSSID();
            // The match uses contains rather than equals, so an SSID reported in double quotes, or
            // a longer name that includes ZJUWLAN, still matches. A null SSID counts as not on the
            // network.
            if (ssid != null && ssid.contains("ZJUWLAN")) {
                ret = true;
            }
            if (!ret && notify) {
                ToastUtils.showMessage(R.string.zjuwlan_not_connected, context);
            }
            return ret;
        }
    }

    public static void openAppSettings(Context context) {
        String title = context.getString(R.string.permission_coarse_location_title);
        String body;
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", AppUtils.getPackageInfo(context).packageName, null));
        // Checks that some activity can handle the app-details settings page before offering it.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            // Settings.ACTION_APPLICATION_DETAILS_SETTINGS exists.
            body = context.getString(R.string.permission_coarse_location_body_enable);
        } else {
            body = context.getString(R.string.permission_coarse_location_body_disable);
            // The list still gets one entry, which is null when no settings screen exists, and the
            // message switches to the text for that case.
            intent = null;
        }
        ArrayList<Intent> intents = new ArrayList<>();
        intents.add(intent);
        WriteSettingsHelper.showWriteSettingsNotification(context, intents, title, body);
    }

    public static void requestLocationPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= 26) {
            // ACCESS_COARSE_LOCATION required.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // No permission. Request it.
                ToastUtils.showToast(activity.getString(R.string.permission_coarse_location), Toast.LENGTH_SHORT, activity);
                // Uses request code 0, so the result arrives in the activity's
                // onRequestPermissionsResult. Below API 26, or when the permission is already
                // granted, nothing happens.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
            }
        }
    }

    /**
     * Login to net.zju.edu.cn with provided {@code network}, {@code username} and {@code password}.
     *
     * @param network  the network to be logged in on.
     * @param username the username provided for login.
     * @param password the password provided for login.
     * @return the login response, or null if a network exception occurs.
     */
    public static String login(Object network, String username, String password, boolean interactive, Context context) {
        try {
            Map<String, String> formMap = new HashMap<>();
            formMap.put("action", "login");
            formMap.put("username", username);
            formMap.put("password", password);
            // ac_id 3 matches the ac_id in the Referer header sent with the form. The IP and MAC
            // fields are sent empty.
            formMap.put("ac_id", "3");
            formMap.put("user_ip", "");
            formMap.put("nas_ip", "");
            formMap.put("user_mac", "");
            formMap.put("save_me", "0");
            formMap.put("ajax", "1");
            return HttpUtils.postForm(network, "https://net.zju.edu.cn/include/auth_action.php", REFERER_HEADERS, formMap, interactive, context);
        } catch (NetworkException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Result of zjuwlan login.
     */
    public enum LoginResult {
        SUCCESS, NETWORK_ERROR, SSL_ERROR, USERNAME_ERROR, PASSWORD_ERROR, INTERVAL_ERROR, UNKNOWN_ERROR;

        /**
         * Format the result of zjuwlan login to a human-readable string.
         */
        public final String formatMessage(String response, Context context) {
            // The array must list one message per constant in the enum's declaration order, seven
            // in all. Adding or reordering constants without changing the array shifts every
            // message. The reply is passed as the format argument, so a null reply prints as
            // "null" wherever the entry uses it.
            return String.format(context.getResources().getStringArray(R.array.zjuwlan_login_results)[ordinal()], response);
        }
    }

    /**
     * Parse certain response to corresponding {@code LoginResult}.
     *
     * @param response server response of a login request.
     * @see LoginResult
     */
    public static LoginResult parseResult(String response) {
        if (response == null) {
            return LoginResult.NETWORK_ERROR;
        } else if (response.contains("CertPathValidatorException")) {
            return LoginResult.SSL_ERROR;
        } else if (response.contains("help.html") || response.contains("login_ok")) {
            return LoginResult.SUCCESS;
        } else if (response.contains("username_error")) {
            return LoginResult.USERNAME_ERROR;
        } else if (response.contains("password_error")) {
            return LoginResult.PASSWORD_ERROR;
        } else if (response.contains("E2532")) {
            // "E2532" stands for logging in again too soon.
            return LoginResult.INTERVAL_ERROR;
        } else {
            return LoginResult.UNKNOWN_ERROR;
        }
    }

    /**
     * Filled by the static block when the class loads, before any login call can read it.
     */
    private static final Map<String, String> REFERER_HEADERS = new HashMap<>();

    static {
        REFERER_HEADERS.put("Referer", "https://net.zju.edu.cn/srun_portal_phone.php?url=http://www.zju.edu.cn/&ac_id=3");
    }
}
