package com.dorlania.mobile3.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceGroup;

import com.dorlania.mobile3.AppFixture;
import com.dorlania.mobile3.R;
import com.dorlania.mobile3.main.ui.MainActivity;
import com.dorlania.mobile3.settings.ui.SettingsFragment;
import com.dorlania.mobile3.settings.ui.SettingsWrapperFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Predicate;

/** The settings screens' paths for the tests: the drawer entry, the entries that open screens. */
public final class SettingsScreens {
    private SettingsScreens() {
    }

    /** Signs in as the undergraduate and opens the settings from the main screen's drawer. */
    public static SettingsFragment openSettings() {
        AppFixture.signIn(AppFixture.UNDERGRADUATE, AppFixture.UNDERGRADUATE_PASSWORD);
        return openSettings(AppFixture.mainScreen().get());
    }

    /** Opens the settings from the main screen's drawer. */
    public static SettingsFragment openSettings(MainActivity main) {
        AppFixture.openDrawerItem(main, R.id.settings_drawer_item);
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SettingsWrapperFragment && fragment.isVisible()) {
                return (SettingsFragment) fragment.getChildFragmentManager().findFragmentById(R.id.settings_fragment);
            }
        }
        throw new AssertionError("the settings are not shown");
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the entry that opens the screen, and starts the screen from the intent it sent. */
    public static <T extends Activity> T open(PreferenceFragmentCompat screen, Class<T> target) {
        find(screen, p -> p.getIntent() != null
                && target.getName().equals(p.getIntent().getComponent().getClassName())).performClick();
        return start(target, startedIntent(target));
    }

    /** The last activity intent sent, checked to be for the target. */
    static Intent startedIntent(Class<?> target) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        assertEquals(target.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The preference screen a settings activity hosts in its layout. */
    static PreferenceFragmentCompat hosted(FragmentActivity activity, int fragmentId) {
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(fragmentId);
    }

    public static Preference find(PreferenceFragmentCompat screen, Predicate<Preference> which) {
        Preference found = find(screen.getPreferenceScreen(), which);
        assertNotNull("no such entry", found);
        return found;
    }

    static Preference find(PreferenceFragmentCompat screen, Class<? extends Preference> type) {
        return find(screen, type::isInstance);
    }

    private static Preference find(PreferenceGroup group, Predicate<Preference> which) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            if (which.test(preference)) return preference;
            if (preference instanceof PreferenceGroup) {
                Preference found = find((PreferenceGroup) preference, which);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
