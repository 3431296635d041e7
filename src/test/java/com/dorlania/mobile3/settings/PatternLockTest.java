package com.dorlania.mobile3.settings;

import static com.dorlania.mobile3.AppFixture.app;
import static com.dorlania.mobile3.settings.SettingsScreens.find;
import static com.dorlania.mobile3.settings.SettingsScreens.hosted;
import static com.dorlania.mobile3.settings.SettingsScreens.idle;
import static com.dorlania.mobile3.settings.SettingsScreens.open;
import static com.dorlania.mobile3.settings.SettingsScreens.start;
import static com.dorlania.mobile3.settings.SettingsScreens.startedIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v14.preference.MultiSelectListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.TwoStatePreference;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlania.mobile3.AppFixture;
import com.dorlania.mobile3.R;
import com.dorlania.mobile3.account.ui.AccountManagementActivity;
import com.dorlania.mobile3.patternlock.storage.PatternLockUtils;
import com.dorlania.mobile3.patternlock.ui.ConfirmPatternLockActivity;
import com.dorlania.mobile3.patternlock.ui.ResetPatternLockActivity;
import com.dorlania.mobile3.patternlock.ui.SetPatternLockActivity;
import com.dorlania.mobile3.settings.patternlock.ui.ClearPatternLockPreference;
import com.dorlania.mobile3.settings.patternlock.ui.PatternLockActivity;
import com.dorlania.mobile3.settings.patternlock.ui.SetPatternLockPreference;
import com.dorlania.mobile3.settings.ui.SettingsFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

import me.zhanghai.android.patternlock.PatternView;

/** Job 20: the pattern lock, set in the settings and asked for by the screens it guards. */
@RunWith(RobolectricTestRunner.class)
public class PatternLockTest {
    @Rule
    public final AppFixture fixture = new AppFixture();

    /** An L: the top row, then down the right column (cells 0-8 row by row). */
    private static final int[] PATTERN = {0, 1, 2, 5};

    /** Draws the cells on the screen's pattern view with one finger. */
    private static void draw(Activity screen, int... cells) {
        PatternView view = screen.findViewById(R.id.pl_pattern);
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20 * i, action, 50 + 100 * (cell % 3), 50 + 100 * (cell / 3), 0));
        }
        idle();
    }

    /** The set-pattern entry's screen: the pattern drawn, Continue, drawn again, Confirm. */
    private static void setPattern(PreferenceFragmentCompat patternLock) {
        find(patternLock, SetPatternLockPreference.class).performClick();
        SetPatternLockActivity set = start(SetPatternLockActivity.class, startedIntent(SetPatternLockActivity.class));
        draw(set, PATTERN);
        set.findViewById(R.id.pl_right_button).performClick();
        draw(set, PATTERN);
        set.findViewById(R.id.pl_right_button).performClick();
        assertTrue(set.isFinishing());
    }

    /** The pattern screen the just opened screen asked for (request 11115), or null. */
    private static ConfirmPatternLockActivity askedFor(Activity locked) {
        IntentForResult asked = null;
        for (IntentForResult next; (next = shadowOf(locked).getNextStartedActivityForResult()) != null; ) {
            if (next.requestCode == 11115) asked = next;
        }
        return asked == null ? null : start(ConfirmPatternLockActivity.class, asked.intent);
    }

    /** Hands the pattern screen's result back to the screen that asked for it. */
    private static void answer(Activity locked, ConfirmPatternLockActivity confirm) {
        assertTrue(confirm.isFinishing());
        shadowOf(locked).callOnActivityResult(11115, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
    }

    private static PreferenceFragmentCompat patternLockScreen(SettingsFragment settings) {
        PatternLockActivity activity = open(settings, PatternLockActivity.class);
        assertNull("no pattern yet", askedFor(activity));
        return hosted(activity, R.id.pattern_lock_fragment);
    }

    @Test
    public void aPatternSetInTheSettingsGuardsTheChosenScreen() {
        SettingsFragment settings = SettingsScreens.openSettings();
        PreferenceFragmentCompat patternLock = patternLockScreen(settings);
        setPattern(patternLock);
        assertEquals(app().getString(R.string.pref_summary_pattern_lock_set_has_pattern),
                find(patternLock, SetPatternLockPreference.class).getSummary());

        assertNull("not a chosen screen", askedFor(open(settings, AccountManagementActivity.class)));
        MultiSelectListPreference modules = (MultiSelectListPreference) find(patternLock,
                p -> "metadata_key_pattern_lock_secured_modules".equals(p.getKey()));
        assertTrue(modules.isEnabled());
        Set<String> chosen = new HashSet<>(modules.getValues());
        chosen.add("AccountManagementActivity");
        assertTrue(modules.callChangeListener(chosen));
        modules.setValues(chosen);

        AccountManagementActivity accounts = open(settings, AccountManagementActivity.class);
        ConfirmPatternLockActivity confirm = askedFor(accounts);
        // the library's pattern view takes its look from the theme
        assertTrue(confirm.getTheme().resolveAttribute(R.attr.patternViewStyle, new TypedValue(), true));
        draw(confirm, 0, 1, 2, 4);
        assertFalse(confirm.isFinishing());
        assertEquals(app().getString(R.string.pl_wrong_pattern),
                ((TextView) confirm.findViewById(R.id.pl_message_text)).getText().toString());
        draw(confirm, PATTERN);
        answer(accounts, confirm);
        assertFalse(accounts.isFinishing());
    }

    @Test
    public void forgotPatternClosesTheScreenAndTheAccountPasswordRemovesThePattern() {
        SettingsFragment settings = SettingsScreens.openSettings();
        setPattern(patternLockScreen(settings));

        PatternLockActivity locked = open(settings, PatternLockActivity.class);   // guards itself
        ConfirmPatternLockActivity confirm = askedFor(locked);
        confirm.findViewById(R.id.pl_right_button).performClick();   // forgot
        ResetPatternLockActivity reset = start(ResetPatternLockActivity.class, startedIntent(ResetPatternLockActivity.class));
        answer(locked, confirm);
        assertTrue(locked.isFinishing());

        EditText password = reset.findViewById(R.id.confirm_password_password_text);
        password.setText("wrong");
        reset.findViewById(R.id.confirm_password_confirm_button).performClick();
        TextInputLayout passwordLayout = reset.findViewById(R.id.password_input_layout);
        AppFixture.waitFor(() -> passwordLayout.getError() != null);   // after 3 s
        assertEquals(app().getString(R.string.account_confirm_password_wrong_password), passwordLayout.getError().toString());
        assertFalse(reset.isFinishing());
        assertTrue(PatternLockUtils.isPatternLockEnabled(app()));

        password.setText(AppFixture.UNDERGRADUATE_PASSWORD);
        reset.findViewById(R.id.confirm_password_confirm_button).performClick();
        AppFixture.waitFor(reset::isFinishing);
        assertFalse(PatternLockUtils.isPatternLockEnabled(app()));
        assertNull(askedFor(open(settings, PatternLockActivity.class)));
    }

    @Test
    public void cancellingClosesTheScreenAndTheSettingsHideOrRemoveThePattern() {
        SettingsFragment settings = SettingsScreens.openSettings();
        setPattern(patternLockScreen(settings));

        PatternLockActivity locked = open(settings, PatternLockActivity.class);
        ConfirmPatternLockActivity confirm = askedFor(locked);
        assertFalse(((PatternView) confirm.findViewById(R.id.pl_pattern)).isInStealthMode());
        confirm.findViewById(R.id.pl_left_button).performClick();   // cancel
        answer(locked, confirm);
        assertTrue(locked.isFinishing());

        locked = open(settings, PatternLockActivity.class);
        confirm = askedFor(locked);
        draw(confirm, PATTERN);
        answer(locked, confirm);
        PreferenceFragmentCompat patternLock = hosted(locked, R.id.pattern_lock_fragment);
        ((TwoStatePreference) find(patternLock, p -> "metadata_key_pattern_lock_pattern_visible".equals(p.getKey()))).performClick();
        confirm = askedFor(open(settings, PatternLockActivity.class));
        assertTrue(((PatternView) confirm.findViewById(R.id.pl_pattern)).isInStealthMode());

        Preference clear = find(patternLock, ClearPatternLockPreference.class);
        clear.performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(PatternLockUtils.isPatternLockEnabled(app()));
        assertEquals(app().getString(R.string.pref_summary_pattern_lock_set_no_pattern),
                find(patternLock, SetPatternLockPreference.class).getSummary());
        assertFalse(clear.isEnabled());
    }
}
