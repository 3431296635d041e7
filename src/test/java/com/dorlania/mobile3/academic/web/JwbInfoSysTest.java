package com.dorlania.mobile3.academic.web;

import static com.dorlania.mobile3.AppFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;

import com.dorlania.mobile3.AppFixture;
import com.dorlania.mobile3.R;
import com.dorlania.mobile3.main.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Job 17: the academic web system opens signed in with the helper API's cookies. */
@RunWith(RobolectricTestRunner.class)
public class JwbInfoSysTest {
    @Rule
    public AppFixture fixture = new AppFixture();

    @Test
    public void theDrawerOpensTheAcademicWebSystemSignedIn() {
        AppFixture.signIn(AppFixture.UNDERGRADUATE, AppFixture.UNDERGRADUATE_PASSWORD);
        String page = open();

        assertEquals("http://jwbinfosys.zju.edu.cn/xsmain_cx.htm", page);
        StandInServer.Request validate = last();
        assertEquals("GET m.zjuqsc.com/api/v2/jw/validate?stuid=3190101234&pwd=Passw0rd-ug&type=zju_passport&from=qsc_mobile_android",
                validate.method + " " + validate.host + validate.path);
        String cookies = CookieManager.getInstance().getCookie("http://jwbinfosys.zju.edu.cn/");
        assertTrue(cookies, cookies.contains("student_id=3190101234"));
        String session = cookies.replaceFirst("^.*session_id=([0-9a-f]+).*$", "$1");
        assertEquals("3190101234", fixture.server.helper.studentOf(session));
    }

    @Test
    public void aGraduateGetsTheGraduateSystemsCookiesAndHomePage() {
        AppFixture.signIn(AppFixture.GRADUATE, AppFixture.GRADUATE_PASSWORD);
        assertEquals("http://grs.zju.edu.cn/allogene/page/home.htm", open());
        assertTrue(last().path.startsWith("/api/v2/jw_grs/validate?stuid=21931005&"));
        assertTrue(CookieManager.getInstance().getCookie("http://grs.zju.edu.cn/").contains("student_id=21931005"));
    }

    @Test
    public void theSyncErrorDialogOpensItsOwnLandingPage() {
        AppFixture.signIn(AppFixture.UNDERGRADUATE, AppFixture.UNDERGRADUATE_PASSWORD);
        MainActivity main = AppFixture.mainScreen().get();
        main.getConfirmDialogCallback().onPositiveClick(1);
        assertEquals("http://jwbinfosys.zju.edu.cn/xsdhqt.aspx?dl=iconxskb", load(shadowOf(main).getNextStartedActivity()));
    }

    @Test
    public void aRefusedValidationLoadsTheLoginPageWithTheReason() {
        AppFixture.signIn(AppFixture.UNDERGRADUATE, AppFixture.UNDERGRADUATE_PASSWORD);
        fixture.server.academic.setPassword(AppFixture.UNDERGRADUATE, "changed-elsewhere");
        assertEquals("http://jwbinfosys.zju.edu.cn/default2.aspx", open());
        assertEquals("Wrong student id or password", ShadowToast.getTextOfLatestToast());
        assertEquals(null, CookieManager.getInstance().getCookie("http://jwbinfosys.zju.edu.cn/"));
    }

    @Test
    public void aPasswordWithQuerySignsStillSignsIn() {
        fixture.server.academic.setPassword(AppFixture.UNDERGRADUATE, "a&b#c+d e");
        AppFixture.signIn(AppFixture.UNDERGRADUATE, "a&b#c+d e");
        assertEquals("http://jwbinfosys.zju.edu.cn/xsmain_cx.htm", open());
    }

    @Test
    public void aGuestIsRefused() {
        AppFixture.signIn("3130000000", "GUEST_PASSWORD_PLACEHOLDER");
        MainActivity main = AppFixture.mainScreen().get();
        AppFixture.openDrawerItem(main, R.id.jwbinfosys_drawer_item);
        JwbInfoSysActivity web = Robolectric.buildActivity(JwbInfoSysActivity.class,
                shadowOf(main).getNextStartedActivity()).create().get();
        assertTrue(web.isFinishing());
        assertEquals("Guests cannot open the academic system", ShadowToast.getTextOfLatestToast());
    }

    /** Opens drawer entry 12 and returns the page the screen loads once the cookies are set. */
    private static String open() {
        MainActivity main = AppFixture.mainScreen().get();
        AppFixture.openDrawerItem(main, R.id.jwbinfosys_drawer_item);
        return load(shadowOf(main).getNextStartedActivity());
    }

    /** Starts the screen and returns the page it loads once the cookies are set. */
    private static String load(Intent intent) {
        JwbInfoSysActivity web = Robolectric.buildActivity(JwbInfoSysActivity.class, intent).setup().get();
        waitFor(() -> shadowOf(web.webView).getLastLoadedUrl() != null);
        return shadowOf(web.webView).getLastLoadedUrl();
    }

    private StandInServer.Request last() {
        return fixture.server.requests().get(fixture.server.requests().size() - 1);
    }
}
