package com.dorlania.mobile3.zjuwlan;

import static com.dorlania.mobile3.AppFixture.app;
import static com.dorlania.mobile3.AppFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.CaptivePortal;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceGroupAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.dorlania.mobile3.AppFixture;
import com.dorlania.mobile3.R;
import com.dorlania.mobile3.main.ui.MainActivity;
import com.dorlania.mobile3.util.PreferenceHelper;
import com.dorlania.mobile3.zjuwlan.app.CaptivePortalLoginService;
import com.dorlania.mobile3.zjuwlan.app.ConnectivityChangedReceiver;
import com.dorlania.mobile3.zjuwlan.app.ShortcutActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Job 16: campus WLAN login through the stand-in portal. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WifiHost.NetworkWithDns.class, WifiHost.JobRecorder.class})
public class ZjuwlanLoginTest {
    @Rule
    public AppFixture fixture = new AppFixture();

    @Test
    public void logInNowFromTheWlanSettings() {
        AppFixture.signIn(AppFixture.UNDERGRADUATE, AppFixture.UNDERGRADUATE_PASSWORD);
        WifiHost.joinWifi("\"ZJUWLAN-Secure\"");
        MainActivity main = AppFixture.mainScreen().get();
        AppFixture.openDrawerItem(main, R.id.zjuwlan_drawer_item);
        type(main, "pref_key_zjuwlan_username", "3190101234");
        type(main, "pref_key_zjuwlan_password", "wlan-pass-1");

        tap(main, "pref_key_zjuwlan_login");
        Network wifi = WifiHost.wifiAvailable();
        waitFor(() -> "logged in".equals(ShadowToast.getTextOfLatestToast()));

        assertTrue(fixture.server.portal.isOnline());
        StandInServer.Request post = last(fixture.server);
        assertEquals("POST net.zju.edu.cn/include/auth_action.php", describe(post));
        assertTrue(post.body, post.body.contains("username=3190101234") && post.body.contains("password=wlan-pass-1"));
        assertTrue(WifiHost.reportedOnline(wifi));
    }

    @Test
    public void theShortcutIsBuiltAndOneTapLogsIn() {
        setCredentials("wlan-pass-1");
        ShortcutActivity builder = Robolectric.buildActivity(ShortcutActivity.class, new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
        Intent shortcut = shadowOf(builder).getResultIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("WLAN login", shadowOf(builder).getResultIntent().getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

        assertEquals("Logging in to the campus WLAN…", tapShortcut(shortcut));
        assertEquals(1, WifiHost.runLoginJobs());
        Network wifi = WifiHost.wifiAvailable();
        ShadowLooper.idleMainLooper();

        assertEquals("Campus WLAN: logged in", ShadowToast.getTextOfLatestToast());
        assertTrue(fixture.server.portal.isOnline());
        assertTrue(WifiHost.reportedOnline(wifi));
    }

    @Test
    public void aConnectivityChangeLogsInAndStaysSilentOnceOnline() {
        setCredentials("wlan-pass-1");
        WifiHost.connectivityChanged();
        assertEquals(1, WifiHost.runLoginJobs());
        WifiHost.wifiAvailable();
        ShadowLooper.idleMainLooper();
        assertEquals("Campus WLAN: logged in", ShadowToast.getTextOfLatestToast());

        // Online now: the probe answers 204, nothing is posted and nothing shown
        int requests = fixture.server.requests().size();
        WifiHost.connectivityChanged();
        assertEquals(1, WifiHost.runLoginJobs());
        WifiHost.wifiAvailable();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("GET generate_204.portal.example/", describe(last(fixture.server)));
        assertEquals(requests + 1, fixture.server.requests().size());
    }

    @Test
    public void theCaptivePortalNoticeLogsIn() {
        setCredentials("wlan-pass-1");
        Network wifi = ShadowNetwork.newInstance(7);
        CaptivePortal portal = ReflectionHelpers.callConstructor(CaptivePortal.class, ClassParameter.from(IBinder.class, new Binder()));
        app().sendBroadcast(new Intent(ConnectivityManager.ACTION_CAPTIVE_PORTAL_SIGN_IN)
                .putExtra(ConnectivityManager.EXTRA_NETWORK, wifi).putExtra(ConnectivityManager.EXTRA_CAPTIVE_PORTAL, portal));
        ShadowLooper.idleMainLooper();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(CaptivePortalLoginService.class, service).create().startCommand(0, 1);

        waitFor(() -> "Campus WLAN: logged in".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(fixture.server.portal.isOnline());
        assertTrue(WifiHost.reportedOnline(wifi));
    }

    @Test
    public void aWrongPasswordShowsThePortalsReason() {
        setCredentials("not-the-password");
        assertEquals("Campus WLAN: wrong password", logInWithShortcut());
        assertFalse(fixture.server.portal.isOnline());
    }

    @Test
    public void aSecondTapIsAnsweredByTheProbeOrRefusedAsTooSoon() {
        fixture.server.portal.setRetryInterval(60000);
        setCredentials("wlan-pass-1");
        assertEquals("Campus WLAN: logged in", logInWithShortcut());
        int requests = fixture.server.requests().size();
        assertEquals("Campus WLAN: already logged in", logInWithShortcut());
        assertEquals("GET generate_204.portal.example/", describe(last(fixture.server)));
        assertEquals(requests + 1, fixture.server.requests().size());

        fixture.server.portal.logout();
        assertEquals("Campus WLAN: logged in too recently, try again shortly", logInWithShortcut());
    }

    @Test
    public void anSslFailureOpensTheSettingsWhereHttpFallbackLetsTheLoginThrough() throws Exception {
        fixture.server.close();
        fixture.server = StandInServer.startUntrusted();
        setCredentials("wlan-pass-1");
        String toast = logInWithShortcut();
        assertTrue(toast, toast.startsWith("Campus WLAN: secure connection failed. Allow falling back to HTTP"));
        assertFalse(fixture.server.portal.isOnline());

        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, settings).setup().get();
        tap(main, "pref_key_allow_fallback_to_http");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("Campus WLAN: logged in", logInWithShortcut());
        assertEquals("POST net.zju.edu.cn/include/auth_action.php", describe(last(fixture.server)));
        assertTrue(fixture.server.portal.isOnline());
    }

    @Test
    public void theShortcutQueuesNoLoginWithoutPasswordLocationOrCampusWlan() {
        setCredentials("");
        assertEquals("Set your WLAN password first", tapShortcut(new Intent(app(), ShortcutActivity.class)));
        setCredentials("wlan-pass-1");
        WifiHost.joinWifi("\"HomeNet\"");
        assertEquals("Not connected to the campus WLAN", tapShortcut(new Intent(app(), ShortcutActivity.class)));

        // Without the location permission the SSID can't be read: the user is sent to grant it
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals("Reading the Wi-Fi name needs the location permission", tapShortcut(new Intent(app(), ShortcutActivity.class)));
        Notification prompt = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Location permission needed", prompt.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(0, WifiHost.runLoginJobs());
    }

    @Test
    public void turningAutomaticLoginOffStopsTheConnectivityLogin() {
        AppFixture.signIn(AppFixture.UNDERGRADUATE, AppFixture.UNDERGRADUATE_PASSWORD);
        setCredentials("wlan-pass-1");
        MainActivity main = AppFixture.mainScreen().get();
        AppFixture.openDrawerItem(main, R.id.zjuwlan_drawer_item);
        tap(main, "pref_key_zjuwlan_enabled");

        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app().getPackageManager().getComponentEnabledSetting(
                new ComponentName(app(), ConnectivityChangedReceiver.class)));
        WifiHost.connectivityChanged();
        assertEquals(0, WifiHost.runLoginJobs());
    }

    private static String describe(StandInServer.Request request) {
        return request.method + " " + request.host + request.path;
    }

    /** Stores the WLAN account the way the settings page does. */
    private static void setCredentials(String password) {
        PreferenceHelper.setStringPref("pref_key_zjuwlan_username", "3190101234", app());
        PreferenceHelper.setEncryptedStringPref("pref_key_zjuwlan_password", password, app());
        WifiHost.joinWifi("\"ZJUWLAN\"");
    }

    /** Taps the one-tap shortcut; returns the toast it shows. */
    private static String tapShortcut(Intent shortcut) {
        Robolectric.buildActivity(ShortcutActivity.class, shortcut).setup();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the shortcut, and the system runs the login job on the Wi-Fi; returns the last toast. */
    private static String logInWithShortcut() {
        tapShortcut(new Intent(app(), ShortcutActivity.class));
        assertEquals(1, WifiHost.runLoginJobs());
        WifiHost.wifiAvailable();
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    private static StandInServer.Request last(StandInServer server) {
        return server.requests().get(server.requests().size() - 1);
    }

    /** Scrolls the shown settings page to the preference with this key and taps its row. */
    static void tap(MainActivity main, String key) {
        RecyclerView list = shownSettings(main.getSupportFragmentManager()).getListView();
        int position = ((PreferenceGroupAdapter) list.getAdapter()).getPreferenceAdapterPosition(key);
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static PreferenceFragmentCompat shownSettings(FragmentManager fragments) {
        for (Fragment shown : fragments.getFragments()) {
            if (!shown.isVisible()) continue;
            if (shown instanceof PreferenceFragmentCompat) return (PreferenceFragmentCompat) shown;
            PreferenceFragmentCompat child = shownSettings(shown.getChildFragmentManager());
            if (child != null) return child;
        }
        return null;
    }

    /** Taps the settings row, types the value into its dialog and presses OK. */
    static void type(MainActivity main, String key, String value) {
        tap(main, key);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(value);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
