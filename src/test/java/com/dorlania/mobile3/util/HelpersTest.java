package com.dorlania.mobile3.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.account.helper.AccountHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

import javax.crypto.BadPaddingException;

/** The stored secrets (CipherUtil, PreferenceHelper) and the theme chosen in the settings. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void anAccountPasswordIsStoredEncryptedAndReadBack() throws Exception {
        Account account = new Account("3190101234", "com.dorlania.mobile3");
        AccountHelper.addEncryptedAccount(account, "Pässw0rd-ug", null, app);
        String stored = AccountManager.get(app).getPassword(account);
        assertNotEquals("Pässw0rd-ug", stored);
        assertEquals(stored, CipherUtil.encrypt("Pässw0rd-ug", app)); // stable: the PE site's open_id
        assertEquals("Pässw0rd-ug", AccountHelper.getDecryptedPassword(account, app));

        // The debug screen decrypts with a key string: the app's gives the text, another leaves it
        assertEquals("Pässw0rd-ug", CipherUtil.decrypt(stored, CipherUtil.KEY));
        assertEquals(stored, CipherUtil.decrypt(stored, "com.dorlania.mobile3.Other"));
        try {
            CipherUtil.decrypt("Passw0rd", app);
            fail();
        } catch (BadPaddingException expected) {
        }
    }

    @Test
    public void anEncryptedPreferenceThatNoLongerDecryptsIsReset() {
        // The WLAN password as the welcome screen saves it and the portal login reads it
        PreferenceHelper.setEncryptedStringPref("pref_key_zjuwlan_password", "wlan-secret", app);
        assertNotEquals("wlan-secret", PreferenceHelper.getStringPref("pref_key_zjuwlan_password", null, app));
        assertEquals("wlan-secret", PreferenceHelper.getEncryptedStringPref("pref_key_zjuwlan_password", null, app));

        PreferenceHelper.setStringPref("pref_key_zjuwlan_password", "wlan-secret", app); // left in plain text
        assertNull(PreferenceHelper.getEncryptedStringPref("pref_key_zjuwlan_password", "default", app));
        assertNull(PreferenceHelper.getStringPref("pref_key_zjuwlan_password", null, app));
        assertEquals("default", PreferenceHelper.getEncryptedStringPref("pref_key_zjuwlan_password", "default", app));
    }

    @Test
    public void theThemeComesFromTheSettingsAndEveryScreenWearsIt() {
        assertEquals(R.style.Theme_AppCompat_Light_Mobile_NoActionBar, ThemeHelper.getCurrentTheme(app));
        PreferenceHelper.setStringPref("pref_key_season_theme", "13", app);
        assertEquals(R.style.Theme_AppCompat_Pink_Mobile_NoActionBar, ThemeHelper.getCurrentTheme(app));
        PreferenceHelper.setStringPref("pref_key_theme", "1", app);
        assertEquals(R.style.Theme_AppCompat_Dark_Mobile_NoActionBar, ThemeHelper.getCurrentTheme(app));
        assertTrue(ThemeHelper.isDarkTheme(app));
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        assertTrue(ThemeHelper.isDarkThemeAttribute(screen));

        // The season switch wins: this month's theme
        PreferenceHelper.setBooleanPref("pref_key_show_season_theme", true, app);
        String month = new DateFormatSymbols(Locale.ENGLISH).getMonths()[Calendar.getInstance().get(Calendar.MONTH)];
        assertEquals(app.getResources().getIdentifier("Theme.AppCompat." + month + ".Mobile.NoActionBar", "style",
                app.getPackageName()), ThemeHelper.getCurrentTheme(app));
    }
}
