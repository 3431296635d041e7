package com.dorlania.mobile3.stats.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.Preference;
import android.widget.TextView;

import com.dorlania.mobile3.AppFixture;
import com.dorlania.mobile3.R;
import com.dorlania.mobile3.main.ui.MainActivity;
import com.dorlania.mobile3.settings.SettingsScreens;
import com.dorlania.mobile3.settings.ui.SettingsFragment;
import com.xiaomi.market.sdk.MarketStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    @Rule public AppFixture fixture = new AppFixture();

    static AlertDialog updateDialog(MainActivity main) {
        DialogFragment shown = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ConfirmDialog");
        return shown == null ? null : (AlertDialog) shown.getDialog();
    }

    @Test
    public void checkSaysWhenThereIsNoUpdateAndOffersANewerOne() {
        SettingsFragment settings = SettingsScreens.openSettings();
        MainActivity main = (MainActivity) settings.getActivity();
        Preference check = SettingsScreens.find(settings, p -> "pref_key_check_update".equals(p.getKey()));
        check.performClick();
        AppFixture.waitFor(() -> true);
        assertEquals(main.getString(R.string.update_none), ShadowToast.getTextOfLatestToast());
        assertNull(updateDialog(main));

        MarketStandIn.publish(main, "3.11.0", 176, "Faster timetable");
        check.performClick();
        AppFixture.waitFor(() -> updateDialog(main) != null);
        AlertDialog dialog = updateDialog(main);
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("3.11.0"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFixture.waitFor(() -> true);
        assertEquals(176, MarketStandIn.getDownloadedVersionCode(main));
    }

    @Test
    public void startupCheckOffersOncePerDayAndLinksTheDownloadPage() {
        AppFixture.signIn(AppFixture.UNDERGRADUATE, AppFixture.UNDERGRADUATE_PASSWORD);
        MarketStandIn.publish(AppFixture.app(), "3.11.0", 176, null);
        ActivityController<MainActivity> screen = AppFixture.mainScreen();
        MainActivity main = screen.get();
        AppFixture.waitFor(() -> updateDialog(main) != null);
        updateDialog(main).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppFixture.waitFor(() -> true);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://m.mobileapp.example", page.getDataString());
        AppFixture.waitFor(() -> updateDialog(main) == null);

        screen.pause().resume(); // back on the main screen the same day: no second check
        AppFixture.waitFor(() -> true);
        assertNull(updateDialog(main));
        assertEquals(0, MarketStandIn.getDownloadedVersionCode(main));
    }
}
