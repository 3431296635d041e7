package com.dorlania.mobile3.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stored secrets (PreferenceHelper): a value that no longer decrypts. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void anEncryptedPreferenceThatNoLongerDecryptsIsReset() {
        // The WLAN password left in plain text where the portal login reads it encrypted
        PreferenceHelper.setStringPref("pref_key_zjuwlan_password", "wlan-secret", app);
        assertNull(PreferenceHelper.getEncryptedStringPref("pref_key_zjuwlan_password", "default", app));
        assertNull(PreferenceHelper.getStringPref("pref_key_zjuwlan_password", null, app));
        assertEquals("default", PreferenceHelper.getEncryptedStringPref("pref_key_zjuwlan_password", "default", app));
    }
}
