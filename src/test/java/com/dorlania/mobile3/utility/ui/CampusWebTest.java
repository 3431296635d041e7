package com.dorlania.mobile3.utility.ui;

import static com.dorlania.mobile3.AppFixture.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dorlania.mobile3.AppFixture;
import com.dorlania.mobile3.R;
import com.dorlania.mobile3.main.ui.MainActivity;
import com.dorlania.mobile3.ui.WebViewActivity;
import com.dorlania.mobile3.util.AppUtils;
import com.dorlania.mobile3.util.CipherUtil;
import com.dorlania.mobile3.util.PreferenceHelper;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Job 18: the campus web screens get the URLs and login forms the app builds from the stored
 * accounts (a WebView loads nothing under Robolectric; what the app hands it is the proof).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CampusWebTest.PostingWebView.class)
public class CampusWebTest {
    @Rule
    public AppFixture fixture = new AppFixture();

    /** Robolectric's WebView keeps no record of postUrl: this one does. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        String postedUrl;
        String postedBody;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedBody = new String(postData, StandardCharsets.UTF_8);
        }
    }

    @Test
    public void theInfoCentreOpensFromTheDrawerAndItsMailButtonSignsIn() {
        AppFixture.signIn(AppFixture.UNDERGRADUATE, AppFixture.UNDERGRADUATE_PASSWORD);
        setWlanAccount();
        MainActivity main = AppFixture.mainScreen().get();
        AppFixture.openDrawerItem(main, R.id.utilities_drawer_item);
        InfoCenterWebActivity centre = start(InfoCenterWebActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("https://app.zjuqsc.com/index/app/?stuid=3190101234&ver=" + AppUtils.getPackageInfo(app()).versionCode,
                shadowOf(centre.webView).getLastLoadedUrl());

        bridge(centre).startNativeActivity("MailActivity");
        MailActivity mail = start(MailActivity.class, shadowOf(centre).getNextStartedActivity());
        assertEquals("https://mail.zju.edu.cn/coremail/login.jsp", posted(mail).postedUrl);
        assertEquals("{action:login=, destURL=/coremail/xphone/main.jsp, face=XJS, locale=zh_CN, password=wlan-pass-1, service=PHONE, uid=3190101234}",
                form(posted(mail).postedBody).toString());
    }

    @Test
    public void theBridgeOpensEachNativeScreen() {
        AppFixture.signIn(AppFixture.UNDERGRADUATE, AppFixture.UNDERGRADUATE_PASSWORD);
        InfoCenterWebActivity centre = start(InfoCenterWebActivity.class, new Intent(app(), InfoCenterWebActivity.class));
        for (Class<?> screen : new Class<?>[]{VpnActivity.class, ExerciseActivity.class, HealthTestActivity.class}) {
            bridge(centre).startNativeActivity(screen.getSimpleName());
            assertEquals(screen.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
        }
        bridge(centre).startNativeActivity("MapActivity");
        Intent map = shadowOf(centre).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://map.zju.edu.cn/mobile/index", map.getAction() + " " + map.getData());
        bridge(centre).startNativeActivity("Unknown");
        assertNull(shadowOf(centre).getNextStartedActivity());
    }

    @Test
    public void theInfoCentreRewritesCampusPortalLinks() {
        AppFixture.signIn(AppFixture.UNDERGRADUATE, AppFixture.UNDERGRADUATE_PASSWORD);
        InfoCenterWebActivity centre = start(InfoCenterWebActivity.class, new Intent(app(), InfoCenterWebActivity.class));
        WebViewClient client = shadowOf(centre.webView).getWebViewClient();
        String water = "http://m.zju.edu.cn/mobile/appServlet?ret=http://m.chinasinew.com/wxapp/water/loading.aspx";
        assertTrue(client.shouldOverrideUrlLoading(centre.webView, water));
        assertEquals(water + "&appName=sfczapp&from=app", shadowOf(centre.webView).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(centre.webView, "http://mapp.zju.edu.cn/lightapp/xyk/app/index.html?ticket=ST-1-abc"));
        assertEquals("http://mapp.zju.edu.cn/lightapp/xyk/app/index.html", shadowOf(centre.webView).getLastLoadedUrl());
        assertFalse(client.shouldOverrideUrlLoading(centre.webView, "https://app.zjuqsc.com/index/app/news"));
    }

    @Test
    public void theInfoCentreFetchesItsPageItselfAndTurnsDebugOn() throws Exception {
        AppFixture.signIn(AppFixture.UNDERGRADUATE, AppFixture.UNDERGRADUATE_PASSWORD);
        InfoCenterWebActivity centre = start(InfoCenterWebActivity.class, new Intent(app(), InfoCenterWebActivity.class));
        WebViewClient client = shadowOf(centre.webView).getWebViewClient();
        String page = shadowOf(centre.webView).getLastLoadedUrl();
        fixture.server.clearRequests();
        WebResourceResponse response = client.shouldInterceptRequest(centre.webView, page);
        String html = new String(response.getData().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("debug:true") && !html.contains("debug:false") && html.contains("3190101234"));
        assertEquals("[GET " + page.substring("https://".length()) + "]", fixture.server.requests().toString());
        // Images and style sheets are left to the WebView
        assertNull(client.shouldInterceptRequest(centre.webView, "https://app.zjuqsc.com/static/logo.png"));
        assertEquals(1, fixture.server.requests().size());
    }

    @Test
    public void aLoadErrorShowsItsMessageUntilReload() {
        AppFixture.signIn(AppFixture.UNDERGRADUATE, AppFixture.UNDERGRADUATE_PASSWORD);
        InfoCenterWebActivity centre = start(InfoCenterWebActivity.class, new Intent(app(), InfoCenterWebActivity.class));
        shadowOf(centre.webView).getWebViewClient().onReceivedError(centre.webView, WebViewClient.ERROR_HOST_LOOKUP,
                "net::ERR_NAME_NOT_RESOLVED", "https://app.zjuqsc.com/index/app/");
        assertEquals(View.GONE, centre.webView.getVisibility());
        assertEquals("The server could not be found", ((TextView) centre.findViewById(R.id.empty_text)).getText().toString());

        shadowOf(centre).clickMenuItem(R.id.action_webview_activity_reload);
        assertEquals(View.VISIBLE, centre.webView.getVisibility());
        assertEquals(1, shadowOf(centre.webView).getReloadInvocations());
    }

    @Test
    public void theVpnPostsTheWlanAccountThenOpensTheUserPage() {
        AppFixture.signIn(AppFixture.UNDERGRADUATE, AppFixture.UNDERGRADUATE_PASSWORD);
        setWlanAccount();
        VpnActivity vpn = start(VpnActivity.class, new Intent(app(), VpnActivity.class));
        assertEquals("http://myvpn.zju.edu.cn/j_security_check", posted(vpn).postedUrl);
        assertEquals("{j_password=wlan-pass-1, j_username=3190101234}", form(posted(vpn).postedBody).toString());
        // The portal's answer to the login redirects: the screen goes to the user page instead
        assertTrue(shadowOf(vpn.webView).getWebViewClient().shouldOverrideUrlLoading(vpn.webView, "http://myvpn.zju.edu.cn/portal"));
        assertEquals("http://myvpn.zju.edu.cn/user/userinfo.action", shadowOf(vpn.webView).getLastLoadedUrl());
        assertFalse(shadowOf(vpn.webView).getWebViewClient().shouldOverrideUrlLoading(vpn.webView, "http://myvpn.zju.edu.cn/other"));
    }

    @Test
    public void theFitnessPagesPostTheAcademicAccountThenOpenTheirResults() {
        AppFixture.signIn(AppFixture.UNDERGRADUATE, AppFixture.UNDERGRADUATE_PASSWORD);
        String openId = CipherUtil.encrypt("3190101234", app()).replaceAll("[+/=]", "");
        int type = 1;
        for (Class<? extends WebViewActivity> screen : new Class[]{ExerciseActivity.class, HealthTestActivity.class}) {
            WebViewActivity page = start(screen, new Intent(app(), screen));
            assertEquals("http://www.tyys.zju.edu.cn/weixin/wx_login.php", posted(page).postedUrl);
            assertEquals("{mode=2, open_id=" + openId + ", password=Passw0rd-ug, postflag=1, username=3190101234, wx_login=1}",
                    form(posted(page).postedBody).toString());
            shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, "http://www.tyys.zju.edu.cn/weixin/index.php");
            assertEquals("http://www.tyys.zju.edu.cn/weixin/wx_cjcx.php?type=" + type++ + "&open_id=" + openId,
                    shadowOf(page.webView).getLastLoadedUrl());
        }
    }

    @Test
    public void withoutAWlanAccountMailPostsNothingAndSaysWhy() {
        AppFixture.signIn(AppFixture.UNDERGRADUATE, AppFixture.UNDERGRADUATE_PASSWORD);
        MailActivity mail = start(MailActivity.class, new Intent(app(), MailActivity.class));
        assertNull(posted(mail).postedUrl);
        assertEquals("Set your WLAN user name in the campus WLAN settings first", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTurnedWebScreenIsBuiltAgainAndLoadsNoMixedContent() {
        Intent intent = new Intent(app(), WebViewActivity.class).setData(Uri.parse("https://app.zjuqsc.com/index/app/"));
        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.get().webView.getSettings().getMixedContentMode());
        AppFixture.withExitThrowing(page::recreate);
        assertEquals("https://app.zjuqsc.com/index/app/", shadowOf(page.get().webView).getLastLoadedUrl());
    }

    /** Stores the WLAN account the way the WLAN settings page does. */
    private static void setWlanAccount() {
        PreferenceHelper.setStringPref("pref_key_zjuwlan_username", "3190101234", app());
        PreferenceHelper.setEncryptedStringPref("pref_key_zjuwlan_password", "wlan-pass-1", app());
    }

    /** Starts a web screen (never finished: its onDestroy then ends the process). */
    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static InfoCenterWebActivity.JsBridge bridge(InfoCenterWebActivity centre) {
        return (InfoCenterWebActivity.JsBridge) shadowOf(centre.webView).getJavascriptInterface("qsctool");
    }

    private static PostingWebView posted(WebViewActivity page) {
        return Shadow.extract(page.webView);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new TreeMap<>();
        for (String pair : body.split("&")) {
            String[] nameValue = pair.split("=", 2);
            fields.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8), URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
        }
        return fields;
    }
}
