package com.dorlania.mobile3.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorlania.mobile3.AppFixture;
import com.dorlania.mobile3.R;
import com.dorlania.mobile3.main.ui.MainActivity;
import com.dorlania.mobile3.webapp.app.WebAppBridge;
import com.dorlania.mobile3.webapp.notice.ui.NoticeActivity;
import com.dorlania.mobile3.webapp.tide.ui.TideActivity;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Job 19: the tide web app and the notice web app, and their shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class WebAppTest {
    @Rule
    public AppFixture fixture = new AppFixture();

    @Test
    public void tideOpensFromTheDrawer() {
        AppFixture.signIn(AppFixture.UNDERGRADUATE, AppFixture.UNDERGRADUATE_PASSWORD);
        MainActivity main = AppFixture.mainScreen().get();
        AppFixture.openDrawerItem(main, R.id.tide_drawer_item);
        TideActivity tide = Robolectric.buildActivity(TideActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("https://webapp.example", shadowOf(webView(tide)).getLastLoadedUrl());
        assertNotNull(shadowOf(webView(tide)).getJavascriptInterface("WebApp"));
    }

    @Test
    public void theLauncherShortcutsAreBuiltAndLandOnTheirWebApps() throws Exception {
        assertEquals("Tide https://webapp.example",
                createAndTapShortcut(com.dorlania.mobile3.webapp.tide.app.CreateShortcutActivity.class));
        assertEquals("Notices https://webapp.example/notice/",
                createAndTapShortcut(com.dorlania.mobile3.webapp.notice.app.CreateShortcutActivity.class));
    }

    @Test
    public void theMenuAsksTheLauncherForAShortcut() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.android.launcher.permission.INSTALL_SHORTCUT");
        for (Class<? extends Activity> screen : new Class[]{TideActivity.class, NoticeActivity.class}) {
            Activity page = Robolectric.buildActivity(screen).setup().get();
            shadowOf(page).clickMenuItem(R.id.action_webapp_base_create_shortcut);
        }
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        int n = sent.size();
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT Tide", describe(sent.get(n - 2)));
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT Notices", describe(sent.get(n - 1)));
    }

    @Test
    public void backStaysInTheWebAppAndOtherSitesOpenInTheBrowser() {
        TideActivity tide = Robolectric.buildActivity(TideActivity.class).setup().get();
        WebView web = webView(tide);
        tide.onBackPressed();
        assertEquals("javascript:WebAppCallbacks.onBackPressed();", shadowOf(web).getLastLoadedUrl());
        assertFalse(tide.isFinishing());

        WebViewClient client = shadowOf(web).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(web, "https://webapp.example/wp/wp-login.php"));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://www.example.org/news"));
        Intent browser = shadowOf(tide).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://www.example.org/news", browser.getAction() + " " + browser.getData());

        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", "https://webapp.example/");
        assertEquals("file:///android_asset/tide_error.html?retry=https%3A%2F%2Fwebapp.example%2F", shadowOf(web).getLastLoadedUrl());

        ((WebAppBridge) shadowOf(web).getJavascriptInterface("WebApp")).finish();
        ShadowLooper.idleMainLooper();
        assertTrue(tide.isFinishing());
    }

    @Test
    public void offlineTheWebAppPrefersItsCache() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, webView(notice).getSettings().getCacheMode());
        assertEquals("https://webapp.example/notice/", shadowOf(webView(notice)).getLastLoadedUrl());
    }

    /** The launcher asks for the shortcut, then the user taps it; returns its name and the page it loads. */
    private static String createAndTapShortcut(Class<? extends Activity> creator) throws Exception {
        Activity builder = Robolectric.buildActivity(creator, new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
        Intent result = shadowOf(builder).getResultIntent();
        Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        Activity page = Robolectric.buildActivity(Class.forName(shortcut.getComponent().getClassName()).asSubclass(Activity.class), shortcut).setup().get();
        return result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME) + " " + shadowOf(webView(page)).getLastLoadedUrl();
    }

    private static String describe(Intent intent) {
        return intent.getAction() + " " + intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
    }

    private static WebView webView(Activity page) {
        return page.findViewById(R.id.webapp_base_webview);
    }
}
