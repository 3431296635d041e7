package com.dorlania.mobile3.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorlania.mobile3.AppFixture;
import com.dorlania.mobile3.R;
import com.dorlania.mobile3.main.ui.MainActivity;
import com.dorlania.mobile3.util.PreferenceHelper;
import com.dorlania.mobile3.welcome.ui.WelcomeActivity;
import com.dorlania.mobile3.zjuwlan.app.ConnectivityChangedReceiver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job 23: the welcome tour MainActivity starts on the first start. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
    @Rule public AppFixture fixture = new AppFixture();

    /** The screen the main screen started, if it was the tour. */
    static Intent tourStartedBy(MainActivity main) {
        Intent started;
        while ((started = shadowOf(main).getNextStartedActivity()) != null) {
            if (started.getComponent() != null
                    && WelcomeActivity.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    static WelcomeActivity firstStart() {
        AppFixture.signIn(AppFixture.UNDERGRADUATE, AppFixture.UNDERGRADUATE_PASSWORD);
        Intent tour = tourStartedBy(AppFixture.mainScreen().get());
        assertTrue("tour started", tour != null);
        return Robolectric.buildActivity(WelcomeActivity.class, tour).setup().get();
    }

    static void next(WelcomeActivity tour) {
        tour.findViewById(R.id.welcome_right).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theTourShowsOnTheFirstStartOnlyStepsAndAsksBeforeSkipping() {
        WelcomeActivity tour = firstStart();
        assertTrue(PreferenceHelper.getBooleanPref("pref_key_welcome_shown", false, tour));
        assertNull("second start", tourStartedBy(AppFixture.mainScreen().get()));

        ViewPager pages = tour.findViewById(R.id.welcome_view_pager);
        Button prev = tour.findViewById(R.id.welcome_left);
        Button nextButton = tour.findViewById(R.id.welcome_right);
        assertEquals("Start", nextButton.getText().toString());
        assertEquals(View.GONE, prev.getVisibility());
        next(tour);
        assertEquals(1, pages.getCurrentItem());
        assertEquals("Next", nextButton.getText().toString());
        assertEquals(View.VISIBLE, prev.getVisibility());
        next(tour);
        next(tour);
        next(tour);
        assertEquals(4, pages.getCurrentItem());
        assertEquals("Finish", nextButton.getText().toString());
        prev.performClick();
        assertEquals(3, pages.getCurrentItem());

        tour.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse("Back alone does not leave", tour.isFinishing());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Skip the tour?", ((android.widget.TextView) ask.findViewById(
                android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        ((AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(tour.isFinishing());
    }

    /** The buttons act on the page a swipe brought up, not on the last one they showed. */
    @Test
    public void theButtonsFollowASwipe() {
        WelcomeActivity tour = firstStart();
        ViewPager pages = tour.findViewById(R.id.welcome_view_pager);
        Button nextButton = tour.findViewById(R.id.welcome_right);
        pages.setCurrentItem(2); // as a swipe settles
        ShadowLooper.idleMainLooper();
        tour.findViewById(R.id.welcome_left).performClick();
        assertEquals(1, pages.getCurrentItem());
        pages.setCurrentItem(4);
        ShadowLooper.idleMainLooper();
        assertEquals("Finish", nextButton.getText().toString());
        ((EditText) tour.findViewById(R.id.welcome_zjuwlan_password)).setText("wlan-pass-2");
        next(tour);
        assertTrue("Next on the last page finishes", tour.isFinishing());
        assertEquals("wlan-pass-2", PreferenceHelper.getEncryptedStringPref(
                "pref_key_zjuwlan_password", null, AppFixture.app()));
    }

    @Test
    public void theWlanPageSavesWhatTheWlanLoginUses() {
        WelcomeActivity tour = firstStart();
        for (int i = 0; i < 4; i++) next(tour);
        EditText user = tour.findViewById(R.id.welcome_zjuwlan_username);
        assertEquals("the account name by default", AppFixture.UNDERGRADUATE, user.getText().toString());
        user.setText("3190101234w");
        ((EditText) tour.findViewById(R.id.welcome_zjuwlan_password)).setText("wlan-pass-1");
        SwitchCompat auto = tour.findViewById(R.id.welcome_zjuwlan_auto_login);
        assertTrue(auto.isChecked());
        auto.performClick();
        next(tour);
        assertTrue(tour.isFinishing());

        Context app = AppFixture.app();
        assertEquals("3190101234w", PreferenceHelper.getStringPref("pref_key_zjuwlan_username", null, app));
        assertEquals("wlan-pass-1", PreferenceHelper.getEncryptedStringPref("pref_key_zjuwlan_password", null, app));
        assertNotEquals("stored encrypted", "wlan-pass-1",
                PreferenceManager.getDefaultSharedPreferences(app).getString("pref_key_zjuwlan_password", null));
        // Auto-login off: the WLAN login's connectivity receiver stands down.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, ConnectivityChangedReceiver.class)));
    }
}
