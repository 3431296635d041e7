package com.dorlania.mobile3.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.support.v4.app.Fragment;

import com.dorlania.mobile3.AppFixture;
import com.dorlania.mobile3.EntranceActivity;
import com.dorlania.mobile3.R;
import com.dorlania.mobile3.academic.course.ui.CoursesFragment;
import com.dorlania.mobile3.academic.course.ui.CoursesTableFragment;
import com.dorlania.mobile3.academic.exam.ui.ExamsFragment;
import com.dorlania.mobile3.academic.statistics.ui.StatisticsFragment;
import com.dorlania.mobile3.academic.web.JwbInfoSysActivity;
import com.dorlania.mobile3.account.helper.AccountHelper;
import com.dorlania.mobile3.bus.ui.BusesFragment;
import com.dorlania.mobile3.bus.ui.BusesWebActivity;
import com.dorlania.mobile3.calendar.ui.DayViewFragment;
import com.dorlania.mobile3.calendar.ui.WeekViewFragment;
import com.dorlania.mobile3.faq.ui.FaqFragment;
import com.dorlania.mobile3.home.ui.HomeFragment;
import com.dorlania.mobile3.homework.ui.HomeworkFragment;
import com.dorlania.mobile3.main.ui.MainActivity;
import com.dorlania.mobile3.settings.ui.SettingsWrapperFragment;
import com.dorlania.mobile3.ui.RestartApplicationActivity;
import com.dorlania.mobile3.util.PreferenceHelper;
import com.dorlania.mobile3.utility.ui.InfoCenterWebActivity;
import com.dorlania.mobile3.webapp.tide.ui.TideActivity;
import com.dorlania.mobile3.welcome.ui.WelcomeActivity;
import com.dorlania.mobile3.xiaomi.push.ui.PushFragment;
import com.dorlania.mobile3.zjuwlan.ui.ZjuwlanWrapperFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule public AppFixture fixture = new AppFixture();

    private static final int[] DRAWER_IDS = {R.id.home_drawer_item, R.id.calendar_drawer_item,
            R.id.week_view_drawer_item, R.id.buses_native_drawer_item, R.id.buses_drawer_item,
            R.id.utilities_drawer_item, R.id.courses_drawer_item, R.id.course_table_drawer_item,
            R.id.exams_drawer_item, R.id.homework_drawer_item, R.id.statistics_drawer_item,
            R.id.push_drawer_item, R.id.jwbinfosys_drawer_item, R.id.tide_drawer_item,
            R.id.zjuwlan_drawer_item, R.id.settings_drawer_item, R.id.faq_drawer_item};
    private static final Class<?>[] DRAWER_TARGETS = {HomeFragment.class, DayViewFragment.class,
            WeekViewFragment.class, BusesFragment.class, BusesWebActivity.class,
            InfoCenterWebActivity.class, CoursesFragment.class, CoursesTableFragment.class,
            ExamsFragment.class, HomeworkFragment.class, StatisticsFragment.class,
            PushFragment.class, JwbInfoSysActivity.class, TideActivity.class,
            ZjuwlanWrapperFragment.class, SettingsWrapperFragment.class, FaqFragment.class};

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content) == null ? null
                : visible(main);
    }

    private static Fragment visible(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.content && !f.isHidden()) return f;
        }
        return null;
    }

    /** The next activity the screen started, past permission requests. */
    private static Class<?> started(Activity activity) {
        Intent next;
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next == null ? null : classOf(next.getComponent().getClassName());
    }

    private static Class<?> classOf(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void eachDrawerEntryOpensItsScreen() {
        AppFixture.signInAndSync();
        MainActivity main = AppFixture.mainScreen().get();
        assertEquals(WelcomeActivity.class, started(main));
        assertTrue(shown(main) instanceof HomeFragment);
        for (int i = DRAWER_IDS.length - 1; i >= 0; i--) {
            AppFixture.openDrawerItem(main, DRAWER_IDS[i]);
            if (Activity.class.isAssignableFrom(DRAWER_TARGETS[i])) {
                assertEquals(DRAWER_TARGETS[i], started(main));
            } else {
                assertTrue(DRAWER_TARGETS[i].getSimpleName(), DRAWER_TARGETS[i].isInstance(shown(main)));
            }
        }
    }

    @Test
    public void entranceAsksForAnAccountWhenNoneIsActive() {
        AppFixture.signIn(AppFixture.UNDERGRADUATE, AppFixture.UNDERGRADUATE_PASSWORD);
        AppFixture.typeCredentials(AppFixture.GRADUATE, AppFixture.GRADUATE_PASSWORD); // "add": stays inactive
        // the active account is removed in the system's settings
        AccountManager.get(AppFixture.app()).removeAccountExplicitly(
                AccountHelper.getActiveAccount(AppFixture.app()));

        EntranceActivity entrance = Robolectric.buildActivity(EntranceActivity.class).setup().get();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(AppFixture.GRADUATE, picker.getListView().getAdapter().getItem(0));
        shadowOf(picker).clickOnItem(0);
        assertEquals(AppFixture.GRADUATE, AccountHelper.getActiveAccount(AppFixture.app()).name);
        assertEquals(MainActivity.class, started(entrance));

        // with an active account the entrance goes straight on
        EntranceActivity again = Robolectric.buildActivity(EntranceActivity.class).setup().get();
        assertEquals(MainActivity.class, started(again));
        assertTrue(again.isFinishing());
    }

    @Test
    public void restartComesBackThroughTheLauncherIntoTheActiveAccount() {
        AppFixture.signIn(AppFixture.GRADUATE, AppFixture.GRADUATE_PASSWORD);
        // the restart screen ends the process once the relaunch is scheduled: the test keeps it
        try {
            AppFixture.withExitThrowing(() -> Robolectric.buildActivity(RestartApplicationActivity.class).create());
            fail("the process was not ended");
        } catch (SecurityException expected) {
        }
        ScheduledAlarm relaunch = shadowOf(AppFixture.app().getSystemService(AlarmManager.class))
                .getNextScheduledAlarm();
        Intent launch = shadowOf(relaunch.operation).getSavedIntent();
        assertEquals(EntranceActivity.class.getName(), launch.getComponent().getClassName());
        EntranceActivity entrance = Robolectric.buildActivity(EntranceActivity.class, launch).setup().get();
        assertEquals(MainActivity.class, started(entrance));
        assertEquals(AppFixture.GRADUATE, AccountHelper.getActiveAccount(AppFixture.app()).name);
    }

    @Test
    public void backReturnsHomeUnlessTurnedOff() {
        AppFixture.signIn(AppFixture.UNDERGRADUATE, AppFixture.UNDERGRADUATE_PASSWORD);
        MainActivity main = AppFixture.mainScreen().get();
        main.onBackPressed(); // the drawer opened by itself on the first start: back closes it
        AppFixture.closeDrawer(main);
        AppFixture.openDrawerItem(main, R.id.faq_drawer_item);
        main.onBackPressed();
        AppFixture.waitFor(() -> true);
        assertTrue(shown(main) instanceof HomeFragment);
        assertTrue(!main.isFinishing());

        PreferenceHelper.setBooleanPref("pref_key_back_to_home", false, main);
        AppFixture.openDrawerItem(main, R.id.faq_drawer_item);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void launcherShortcutsOpenTheirEntriesThroughTheEntrance() {
        AppFixture.signInAndSync();
        // published by the application at start (API 25+): day view, timetable, statistics, info centre
        List<ShortcutInfo> shortcuts = AppFixture.app().getSystemService(ShortcutManager.class)
                .getDynamicShortcuts();
        assertTrue(shortcuts.size() >= 3);
        MainActivity main = null;
        for (ShortcutInfo info : shortcuts) {
            if (!info.getId().startsWith("drawer_")) {
                assertEquals(InfoCenterWebActivity.class.getName(), info.getIntent().getComponent().getClassName());
                continue;
            }
            assertEquals(EntranceActivity.class.getName(), info.getIntent().getComponent().getClassName());
            EntranceActivity entrance = Robolectric.buildActivity(EntranceActivity.class, info.getIntent()).setup().get();
            Intent next = shadowOf(entrance).getNextStartedActivity();
            main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            int entry = Integer.parseInt(info.getId().substring("drawer_".length()));
            for (int i = 0; i < DRAWER_IDS.length; i++) {
                if (DRAWER_IDS[i] == entry) assertTrue(info.getId(), DRAWER_TARGETS[i].isInstance(shown(main)));
            }
        }

        // a second shortcut while the main screen runs arrives through onNewIntent
        main.onNewIntent(new Intent().putExtra("drawerPosition", 16));
        AppFixture.waitFor(() -> true);
        assertTrue(shown(main) instanceof FaqFragment);
    }
}
