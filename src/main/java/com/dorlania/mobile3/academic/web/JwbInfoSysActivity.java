/*
 * Opens an academic web system in a WebView after first fetching session cookies for the user.
 * onCreate closes the screen at once for a test account. Otherwise loadInitialUrl starts
 * CookieLoadTask, which requests a validation URL, reads the cli_cookie field of the JSON reply
 * and stores each cookie under one of two base URIs. onPostExecute then picks the page to open
 * from the account type, the task's result code and an optional landing URI passed in the intent
 * extra key_uri_info, and loads it into the inherited webView.
 */
package com.dorlania.mobile3.academic.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.account.common.AuthResult;
import com.dorlania.mobile3.account.helper.AccountHelper;
import com.dorlania.mobile3.net.error.NetworkException;
import com.dorlania.mobile3.net.http.HttpUtils;
import com.dorlania.mobile3.ui.WebViewActivity;
import com.dorlania.mobile3.util.AppUtils;
import com.dorlania.mobile3.util.Logger;
import com.dorlania.mobile3.util.ToastUtils;
import com.dorlania.mobile3.utility.logic.UtilityRequests;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class JwbInfoSysActivity extends WebViewActivity {

    /**
     * Cookies are stored under the two base URIs; the other three are the possible starting pages
     * chosen in onPostExecute.
     */
    private final static Uri jwbLoginUri = Uri.parse("http://jwbinfosys" +
            ".zju.edu.cn/default2.aspx"),
            jwbBaseUri = Uri.parse("http://jwbinfosys.zju.edu.cn/"),
            grsBaseUri = Uri.parse("http://grs.zju.edu.cn/"),
            jwbMainUri = Uri.parse("http://jwbinfosys.zju.edu.cn/xsmain_cx" +
            ".htm"), grsHomeUri = Uri.parse("http://grs.zju.edu.cn/allogene" +
            "/page/home.htm");

    private CookieLoadTask loadTask = null;

    /**
     * The extra is stored as a parsed Uri, so onPostExecute must read it back with
     * getParcelableExtra under the same key. FLAG_ACTIVITY_NEW_TASK lets a context that is not an
     * activity start this screen.
     */
    public static Intent createIntent(Context context, String uriInfo) {
        return new Intent(context, JwbInfoSysActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("key_uri_info", Uri.parse(uriInfo));
    }

    /**
     * Sets one cookie string for url in the shared WebView cookie store and syncs it, so a page
     * loaded afterwards sends it. The sync manager instance is created first because
     * CookieSyncManager.getInstance requires it.
     */
    public static void setCookie(Context context, String url, String cookie) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, cookie);
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public final void loadInitialUrl(final WebView webView) {
        byte[] seedBytes = new byte[1];
        seedBytes[0] = 10;
        AppUtils.prepare(getApplicationContext(), null);
        // No URL is loaded here; the page is loaded only when the task finishes, after the cookies
        // are in place.
        loadTask = new CookieLoadTask(this);
        loadTask.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A test account gets a short message and the activity finishes.
        if (AccountHelper.isTestAccount(AccountHelper.getActiveAccount(this))) {
            ToastUtils.show(getText(R.string.jwbinfosys_guest_message), Toast
                    .LENGTH_SHORT, getApplicationContext());
            finish();
        }
    }

    final class CookieLoadTask extends
            AsyncTask<Void, Void, AuthResult> {

        WeakReference<JwbInfoSysActivity> activityRef;

        CookieLoadTask(JwbInfoSysActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected final void onPreExecute() {
            JwbInfoSysActivity activity = activityRef.get();
            ToastUtils.showMessage(activity.getString(R.string
                    .jwbinfosys_activity_pre_login), Toast
                    .LENGTH_LONG, activity);
        }

        @Override
        protected final AuthResult doInBackground(Void[] unused) {
            Logger.error("doInBackground");
            JwbInfoSysActivity activity = activityRef.get();
            // If the activity is gone, the task returns code 0 with an empty message, the same
            // result as success.
            if (activity == null)
                return new AuthResult(0, "");

            try {
                String response = HttpUtils.get(UtilityRequests
                        .getValidateUrl(activity));
                try {
                    JSONObject json = new JSONObject(response);
                    String cliCookie = json.getString("cli_cookie");
                    // An empty cli_cookie makes the msg field the message of a code 5 result,
                    // which onPostExecute shows before opening the login page.
                    if (cliCookie.equals("")) {
                        String msg = json.getString("msg");
                        return new AuthResult(5,
                            msg);
                    }

                    // A value such as "a=1;b=2" is set as two cookies, both under the same base
                    // URI; isActiveAccountShort decides which base is used.
                    String[] cookies = cliCookie.split(";");
                    for (String cookie : cookies) {
                        boolean grs = AccountHelper.isActiveAccountShort
                                (activity);
                        setCookie(activity, (grs ? grsBaseUri.toString() :
                                jwbBaseUri.toString()), cookie);
                    }

                } catch (JSONException e) {
                    // A reply that isn't JSON, or that lacks cli_cookie or msg, gives code 5 with
                    // the invalid-response text.
                    return new AuthResult(5,
                            activity.getString(R
                                    .string.auth_error_invalid_response));
                }
            } catch (NetworkException e) {
                // Network failures give code 3 with the network error text.
                return new AuthResult(3,
                        activity.getString(R.string.auth_error_network));
            }

            return new AuthResult(0, "");
        }

        @Override
        protected final void onPostExecute(final AuthResult result) {
            JwbInfoSysActivity activity = activityRef.get();
            Uri landingUri = getIntent().getParcelableExtra
                    ("key_uri_info");
            // Any non-zero code is shown as a toast before a page is chosen.
            if (result.code != 0) {
                ToastUtils.showMessage(result.message, Toast.LENGTH_LONG,
                        activity);
            }

            // For isActiveAccountShort accounts the start page is always grsHomeUri. Otherwise
            // code 0 opens the landing URI if one was passed, else jwbMainUri, and any other code
            // opens jwbLoginUri; for example, code 3 with a landing URI still opens jwbLoginUri.
            String currentUri = AccountHelper
                    .isActiveAccountShort(activity) ?
                    grsHomeUri.toString()
                    : (result.code == 0
                    ? (landingUri != null ? landingUri.toString() :
                    jwbMainUri.toString()) : jwbLoginUri.toString());
            webView.loadUrl(currentUri);
        }

        @Override
        protected final void onCancelled() {

        }
    }
}
