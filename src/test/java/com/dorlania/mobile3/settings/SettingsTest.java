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
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.dorlania.mobile3.AppFixture;
import com.dorlania.mobile3.R;
import com.dorlania.mobile3.home.ui.HomeFragment;
import com.dorlania.mobile3.main.ui.MainActivity;
import com.dorlania.mobile3.settings.debug.ui.ClearWebViewCachePreference;
import com.dorlania.mobile3.settings.debug.ui.DebugOptionsActivity;
import com.dorlania.mobile3.settings.debug.ui.DecryptInfoPreference;
import com.dorlania.mobile3.settings.debug.ui.ResetShowcasePreference;
import com.dorlania.mobile3.settings.debug.ui.ResetVersionPreference;
import com.dorlania.mobile3.settings.debug.ui.RestartApplicationPreference;
import com.dorlania.mobile3.settings.shortcut.ui.CreateShortcutActivity;
import com.dorlania.mobile3.settings.shortcut.ui.CreateTideShortcutPreference;
import com.dorlania.mobile3.settings.ui.AboutActivity;
import com.dorlania.mobile3.settings.ui.LicensesPreference;
import com.dorlania.mobile3.settings.ui.SettingsFragment;
import com.dorlania.mobile3.settings.ui.ThemeColorActivity;
import com.dorlania.mobile3.ui.RestartApplicationActivity;
import com.dorlania.mobile3.util.CipherUtil;
import com.dorlania.mobile3.util.FileUtils;
import com.dorlania.mobile3.util.PreferenceHelper;
import com.dorlania.mobile3.webapp.tide.ui.TideActivity;
import com.dorlania.mobile3.zjuwlan.app.ShortcutActivity;
import com.dorlania.mobile3.zjuwlan.ui.CreateShortcutPreference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import standin.StandInServer;

/** Jobs 21, 22 and 28: appearance, shortcuts, about, licences, debug options and the other settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public final AppFixture fixture = new AppFixture();

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Preference keyed(PreferenceFragmentCompat screen, String key) {
        return find(screen, p -> key.equals(p.getKey()));
    }

    /** The primary colour of the theme the next screen opens with. */
    private static int nextScreenColour() {
        TypedValue value = new TypedValue();
        start(AboutActivity.class, null).getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    private static int styleColour(String style) {
        int id = app().getResources().getIdentifier(style, "style", app().getPackageName());
        assertTrue(style, id != 0);
        return app().obtainStyledAttributes(id, new int[]{R.attr.colorPrimary}).getColor(0, 0);
    }

    /** Checks the drawer's Home entry, Home's title and the settings' Language entry; returns the settings. */
    private static SettingsFragment showsTexts(MainActivity main, String home, String language) {
        NavigationView drawer = main.findViewById(R.id.drawer);
        assertEquals(home, drawer.getMenu().findItem(R.id.home_drawer_item).getTitle().toString());
        AppFixture.openDrawerItem(main, R.id.home_drawer_item);
        Fragment shown = main.getSupportFragmentManager().getFragments().stream()
                .filter(HomeFragment.class::isInstance).findFirst().get();
        assertEquals(home, ((Toolbar) shown.getView().findViewById(R.id.toolbar)).getTitle().toString());
        SettingsFragment settings = SettingsScreens.openSettings(main);
        assertEquals(language, keyed(settings, "pref_key_language").getTitle().toString());
        return settings;
    }

    private static WebView webViewIn(View view) {
        if (view instanceof WebView) return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webViewIn(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void swatchSeasonThemeAndCustomColourApplyToTheNextScreen() {
        ThemeColorActivity colours = open(SettingsScreens.openSettings(), ThemeColorActivity.class);
        ViewGroup table = colours.findViewById(R.id.preference_theme_table);
        ((ViewGroup) table.getChildAt(2)).getChildAt(3).performClick();   // swatch 13, pink
        assertEquals(styleColour("Theme.AppCompat.Pink.Mobile.NoActionBar"), nextScreenColour());

        SwitchCompat season = colours.findViewById(R.id.season_theme_switch);
        season.performClick();
        String month = LocalDate.now().getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH);
        assertEquals(styleColour("Theme.AppCompat." + month + ".Mobile.NoActionBar"), nextScreenColour());
        season.performClick();

        ((SwitchCompat) colours.findViewById(R.id.custom_theme_color_switch)).performClick();
        View picker = colours.findViewById(R.id.color_picker_view);
        assertEquals(View.VISIBLE, colours.findViewById(R.id.color_picker_view_layout).getVisibility());
        picker.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 300, 300);
        long now = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 299, 150, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 299, 150, 0));
        // pure red at the stored colour's brightness (1976D2: 210), each channel rounded down to 15s
        assertEquals("d20000", PreferenceHelper.getStringPref("pref_key_custom_theme_color_value", null, app()));
        assertEquals(0xFFD20000, nextScreenColour());
        assertEquals(0xFFD20000, styleColour("T_d20000"));
    }

    @Test
    public void themeAndLanguageRecreateTheScreenAndWallpaperDropsSeasonColours() {
        SettingsFragment settings = SettingsScreens.openSettings();
        MainActivity main = MainActivity.getInstance();
        ((ListPreference) keyed(settings, "pref_key_language")).setValue("2");
        AppFixture.waitFor(() -> MainActivity.getInstance() != main);
        MainActivity chinese = MainActivity.getInstance();
        assertEquals(Locale.SIMPLIFIED_CHINESE, chinese.getResources().getConfiguration().locale);
        ((ListPreference) keyed(showsTexts(chinese, "首页", "语言"), "pref_key_language")).setValue("1");
        AppFixture.waitFor(() -> MainActivity.getInstance() != chinese);
        showsTexts(MainActivity.getInstance(), "Home", "Language");

        PreferenceHelper.setBooleanPref("pref_key_custom_theme_color", true, app());
        settings = SettingsScreens.openSettings();
        MainActivity shown = MainActivity.getInstance();
        ((ListPreference) keyed(settings, "pref_key_theme")).setValue("2");   // wallpaper
        AppFixture.waitFor(() -> MainActivity.getInstance() != shown);
        assertFalse(PreferenceHelper.getBooleanPref("pref_key_custom_theme_color", true, app()));
        assertEquals("0", PreferenceHelper.getStringPref("pref_key_season_theme", null, app()));
        TypedValue value = new TypedValue();
        MainActivity.getInstance().getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        assertEquals(styleColour("Theme.Appcompat.Wallpaper.NoActionBar"), value.data);
    }

    @Test
    public void shortcutScreenBuildsTheTideAndWlanShortcuts() {
        CreateShortcutActivity screen = open(SettingsScreens.openSettings(), CreateShortcutActivity.class);
        PreferenceFragmentCompat shortcuts = hosted(screen, R.id.create_shortcut_fragment);
        Object[][] expected = {{CreateTideShortcutPreference.class, TideActivity.class, R.string.tide_shortcut_name},
                {CreateShortcutPreference.class, ShortcutActivity.class, R.string.zjuwlan_shortcut_name}};
        for (Object[] shortcut : expected) {
            @SuppressWarnings("unchecked")
            Class<? extends Preference> entry = (Class<? extends Preference>) shortcut[0];
            find(shortcuts, entry).performClick();
            List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
            Intent install = sent.get(sent.size() - 1);
            assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
            assertEquals(app().getString((Integer) shortcut[2]), install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
            Intent target = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            assertEquals(((Class<?>) shortcut[1]).getName(), target.getComponent().getClassName());
        }
    }

    @Test
    public void aboutShowsVersionAndWordsAndFortyLogoTapsUnlockTheDebugOptions() {
        SettingsFragment settings = SettingsScreens.openSettings();
        assertNull(settings.findPreference("pref_key_debug_options"));
        AboutActivity about = open(settings, AboutActivity.class);
        assertEquals("Version 3.10.12", text(about, R.id.version));
        assertTrue(Arrays.asList(app().getResources().getStringArray(R.array.about_words)).contains(text(about, R.id.words)));

        View logo = about.findViewById(R.id.about_qsc_logo);
        for (int tap = 1; tap < 40; tap++) logo.performClick();
        assertFalse(PreferenceHelper.getBooleanPref("pref_key_debug_options_enabled", false, app()));
        logo.performClick();
        assertEquals(app().getString(R.string.about_debug_options_enabled), ShadowToast.getTextOfLatestToast());
        idle();
        open(settings, DebugOptionsActivity.class);

        find(settings, LicensesPreference.class).performClick();
        AlertDialog licences = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(licences.isShowing());
        WebView web = webViewIn(licences.getWindow().getDecorView());
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("OkHttp"));   // from res/raw/licenses
    }

    @Test
    public void eachDebugOptionDoesItsJob() throws Exception {
        AppFixture.signInAndSync();
        PreferenceFragmentCompat debug = hosted(start(DebugOptionsActivity.class, null), R.id.debug_options_fragment);

        File cached = new File(app().getCacheDir(), "page.html");
        Files.write(cached.toPath(), new byte[10]);
        find(debug, ClearWebViewCachePreference.class).performClick();
        idle();
        assertFalse(cached.exists());
        assertEquals(app().getString(R.string.clear_webview_cache_msg, "cleared", "cleared"), ShadowToast.getTextOfLatestToast());

        find(debug, DecryptInfoPreference.class).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView input = dialog.findViewById(R.id.preference_decrypt_encrypt_text);
        TextView result = dialog.findViewById(R.id.preference_decrypt_result);
        input.setText(CipherUtil.encrypt("secret", app()));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("secret", result.getText().toString());
        input.setText("not encrypted");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("", result.getText().toString());
        assertEquals(app().getString(R.string.decrypt_string_failed_message), ShadowToast.getTextOfLatestToast());

        SharedPreferences showcases = app().getSharedPreferences("showcase_internal", 0);
        showcases.edit().putBoolean("hasShot1", true).commit();
        find(debug, ResetShowcasePreference.class).performClick();
        assertTrue(showcases.getAll().isEmpty());

        // the next sync asks for every resource without a version, so the server sends all of it
        find(debug, ResetVersionPreference.class).performClick();
        fixture.server.clearRequests();
        AppFixture.sync();
        String syncBody = "";
        for (StandInServer.Request request : fixture.server.requests()) {
            if (request.path.endsWith("/sync")) syncBody = request.body;
        }
        assertTrue(syncBody.contains("items"));
        assertFalse(syncBody, syncBody.contains("\"version\":\""));

        find(debug, RestartApplicationPreference.class).performClick();
        startedIntent(RestartApplicationActivity.class);   // not run: it ends the process
    }

    @Test
    public void clearCacheShowsTheSizeAndHttpFallbackWaitsForTheCountdown() throws Exception {
        Files.write(new File(FileUtils.getAppDir(app()), "background.jpg").toPath(), new byte[1536]);
        SettingsFragment settings = SettingsScreens.openSettings();
        Preference clearCache = keyed(settings, "pref_key_other_clear_cache");
        AppFixture.waitFor(() -> clearCache.getSummary().toString().equals("1.5KB of cached files"));
        clearCache.performClick();
        AppFixture.waitFor(() -> app().getString(R.string.cache_clear_success_toast).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, FileUtils.getAppDir(app()).list().length);
        assertEquals(app().getString(R.string.pref_description_clear_cache_none), clearCache.getSummary().toString());

        Preference fallback = keyed(settings, "pref_key_allow_fallback_to_http");
        fallback.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        Button ok = confirm.getButton(DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertFalse(ok.isEnabled());
        assertEquals(app().getString(R.string.confirm_countdown, app().getString(R.string.confirm), 19), ok.getText().toString());
        assertFalse(PreferenceHelper.getBooleanPref("pref_key_allow_fallback_to_http", false, app()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(ok.isEnabled());
        ok.performClick();
        idle();
        assertTrue(PreferenceHelper.getBooleanPref("pref_key_allow_fallback_to_http", false, app()));
        assertTrue(((android.support.v7.preference.TwoStatePreference) fallback).isChecked());
    }
}
