package com.dorlania.mobile3.settings.ui;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.preference.g;
import android.webkit.ValueCallback;
import android.widget.Button;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.account.helper.AccountHelper;
import com.dorlania.mobile3.homework.util.HomeworkFiles;
import com.dorlania.mobile3.main.ui.MainActivity;
import com.dorlania.mobile3.sync.SyncManager;
import com.dorlania.mobile3.ui.ConfirmDialog;
import com.dorlania.mobile3.ui.FriendlyListPreference;
import com.dorlania.mobile3.umeng.analytics.ErrorReporter;
import com.dorlania.mobile3.update.util.StatisticsUploader;
import com.dorlania.mobile3.util.AppUtils;
import com.dorlania.mobile3.util.BackgroundChecker;
import com.dorlania.mobile3.util.Logger;
import com.dorlania.mobile3.util.PreferenceHelper;
import com.dorlania.mobile3.util.ScreenUtil;
import com.dorlania.mobile3.util.ThemeHelper;
import com.dorlania.mobile3.util.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;

import me.zhanghai.android.seekbarpreference.SeekBarPreference;

/**
 * Settings screen. Changes written straight to SharedPreferences, such as theme, language or sync,
 * are mirrored back into the UI from onSharedPreferenceChanged. Cropped background images arrive
 * through onBackgroundUriReceived.
 */
public class SettingsFragment extends g
        implements SharedPreferences.OnSharedPreferenceChangeListener,
        Preference.c_2, Preference.d_2, HomeworkFiles.OnUriReceivedListener {
    private HomeworkFiles imageCropper;

    private Context context;

    private FriendlyListPreference backgroundPref;
    private Preference debugOptionsPref, checkUpdatePref, clearCachePref, allowFallbackPref;
    private PreferenceGroup otherSettingsGroup;
    /**
     * Copied into the static ConfirmDialog.countdownSeconds before each HTTP-fallback
     * confirmation, so it sets the countdown for every ConfirmDialog.
     */
    final int countdownSeconds = 20;
    /**
     * Stays false until an async size load reports a non-null size. While false, clicking
     * clear-cache does nothing.
     */
    private boolean hasCache = false;

    @Override
    public void W() {
        d(R.xml.preferences);
    }

    @Override
    public void a(int requestCode, int resultCode, Intent data) {
        imageCropper.handleActivityResult(requestCode, resultCode, data, this);
    }

    @Override
    public void onBackgroundUriReceived(Uri uri) {
        Logger.info("receive background uri: " + uri);
        try {
            String oldBackgroundUriString = PreferenceHelper.getStringPref("pref_key_background_uri", null, context);
            // delete the previous uri if it's not null
            if (oldBackgroundUriString != null) {
                Uri oldBackgroundUri = Uri.parse(oldBackgroundUriString);
                HomeworkFiles.deleteUri(oldBackgroundUri, context);
            }
            // change to type "picture"
            backgroundPref.a("1");
            // save the uri field
            PreferenceHelper.setStringPref("pref_key_background_uri", uri.toString(), context);

            ThemeHelper.startBackgroundTask(i(), true, new ValueCallback() {
                @Override
                public void onReceiveValue(Object o) {
                    // The callback value is unboxed, so it must be a non-null Boolean. On false
                    // only the selector goes back to "0"; the stored URI is kept.
                    if (!(boolean) o) {
                        // change to type "default"
                        backgroundPref.a("0");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            backgroundPref.a("0");
            ToastUtils.showToast(R.string.background_setting_error, context);
        }
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        context = h();

        // preference group
        PreferenceGroup networkSettingsGroup = (PreferenceGroup) a((CharSequence) "pref_key_network_settings");
        PreferenceGroup customizationSettingsGroup = (PreferenceGroup) a((CharSequence) "pref_key_customization_settings");
        otherSettingsGroup = (PreferenceGroup) a((CharSequence) "pref_key_other_settings");

        // first-level preferences
        debugOptionsPref = otherSettingsGroup.b("pref_key_debug_options");
        checkUpdatePref = otherSettingsGroup.b("pref_key_check_update");
        clearCachePref = otherSettingsGroup.b("pref_key_other_clear_cache");
        backgroundPref = (FriendlyListPreference) customizationSettingsGroup.b("pref_key_background");
        allowFallbackPref = networkSettingsGroup.b("pref_key_allow_fallback_to_http");
        allowFallbackPref.m_2 = this;

        // remove the statistics diff preferences for such accounts
        PreferenceGroup statisticsSettingsGroup = (PreferenceGroup) a.c.b("pref_key_customization_settings");
        if (AccountHelper.isActiveAccountShort(context)) {
            Preference diffPreference = statisticsSettingsGroup.b("pref_key_show_statistic_diff");
            if (diffPreference != null) statisticsSettingsGroup.c(diffPreference);
            diffPreference = statisticsSettingsGroup.b("pref_key_show_change_button");
            if (diffPreference != null) statisticsSettingsGroup.c(diffPreference);
        }

        // Runs before the dim and background entries are removed, on the same customization group.
        updateThemePrefs();

        PreferenceGroup goodCustomizationSettingsGroup = (PreferenceGroup) a.c.b("pref_key_customization_settings");
        // remove dim settings if not wallpaper theme
        if (!ThemeHelper.isWallpaperThemeActive(i())) {
            Preference dimPref = goodCustomizationSettingsGroup.b("pref_key_wallpaper_dim");
            goodCustomizationSettingsGroup.c(dimPref);
            Preference backgroundPref = goodCustomizationSettingsGroup.b("pref_key_background");
            goodCustomizationSettingsGroup.c(backgroundPref);
        } else {
            goodCustomizationSettingsGroup.b("pref_key_background").n = this;
        }
        // remove blur settings if not glass theme
        if (!ThemeHelper.isGlassThemeActive(i())) {
            Preference dimPref = goodCustomizationSettingsGroup.b("pref_key_wallpaper_blur_radius");
            goodCustomizationSettingsGroup.c(dimPref);
        }
        // always remove
        Preference drawerFadePref = goodCustomizationSettingsGroup.b("pref_key_drawer_fade");
        goodCustomizationSettingsGroup.c(drawerFadePref);

        // secondary settings visibility
        updateDebugOptionsVisibility();
    }

    /**
     * A wallpaper theme that is not glass cannot use season or custom colours. The entry is
     * removed, and both values are forced back to "0" and false. This runs on every theme-related
     * change, so the removal is null-guarded.
     */
    private void updateThemePrefs() {
        PreferenceGroup customizationSettingsGroup = (PreferenceGroup) a.c.b("pref_key_customization_settings");
        if (ThemeHelper.isWallpaperThemeActive(i()) && !ThemeHelper.isGlassThemeActive(i())) {
            Preference customThemeColorPref = customizationSettingsGroup.b("pref_key_season_theme");
            if (customThemeColorPref != null) customizationSettingsGroup.c(customThemeColorPref);
            PreferenceHelper.setStringPref("pref_key_season_theme", "0", i());
            PreferenceHelper.setBooleanPref("pref_key_custom_theme_color", false, i());
        }
    }

    @Override
    public void d(Preference preference) {
        if (!SeekBarPreference.a(this, preference)) {
            super.d(preference);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // some changes are done on SharedPreferences but not on UI
        // update them here if the corresponding settings change
        switch (key) {
            case "pref_key_theme":
                // Callbacks return early once h() is null, before they touch preferences or views.
                // updateThemePrefs also runs synchronously below, without waiting for this
                // callback.
                BackgroundChecker.checkCondition(context, new BackgroundChecker.BooleanCallback() {
                    @Override
                    public void onFinished(boolean isActivitySwitchSafe) {
                        if (h() == null) return;
                        refreshCacheSize();
                        // need to reload the background bitmap
                        if (ThemeHelper.isWallpaperThemeActive(h())) {
                            // With a wallpaper theme, recreation waits for the background task's
                            // callback, so the recreated screen uses the reloaded bitmap.
                            ThemeHelper.ActivityBackgroundTask task = new ThemeHelper.ActivityBackgroundTask(i(), true, false, new ValueCallback() {
                                @Override
                                public void onReceiveValue(Object o) {
                                    AppUtils.recreate(i());
                                    updateThemePrefs();
                                }
                            });
                            task.execute();
                        } else {
                            AppUtils.recreate(i());
                            updateThemePrefs();
                        }
                    }
                });
                updateThemePrefs();
                break;
            case "pref_key_drawer_fade":
                // The cast assumes the host is MainActivity.
                MainActivity mainActivity = (MainActivity) i();
                mainActivity.loadDrawerFade();
                break;
            case "pref_key_language":
                // A language change recreates the activity at once, with no background check
                // first.
                AppUtils.recreate(i());
                updateThemePrefs();
                BackgroundChecker.checkCondition(context, new BackgroundChecker.BooleanCallback() {
                    @Override
                    public void onFinished(boolean isActivitySwitchSafe) {
                        if (h() == null) return;
                        refreshCacheSize();
                    }
                });
                break;
            case "pref_key_auto_sync":
                // the preference is already changed, just need to update the sync state
                SyncManager.syncCurrentAccount(i());
                break;
            // Listed on purpose with no action: enabling HTTP fallback is handled by the
            // confirmation in b(Preference).
            case "pref_key_allow_fallback_to_http":
                break;
            case "pref_key_debug_options_enabled":
                updateDebugOptionsVisibility();
                break;
            case "pref_key_show_season_theme":
                updateThemePrefs();
                break;
            case "pref_key_season_theme":
                updateThemePrefs();
                break;
            case "pref_key_custom_theme_color":
                break;
            // Dim and blur only change how the background image is processed, so the background is
            // rebuilt with a toast.
            case "pref_key_wallpaper_dim":
            case "pref_key_wallpaper_blur_radius":
                ThemeHelper.startBackgroundTaskWithToast(i());
                break;
        }
    }

    @Override
    public void p() {
        super.p();
        refreshCacheSize();
        ErrorReporter.onPageStart(this);
    }

    @Override
    public void q() {
        ErrorReporter.onPageEnd(this);
        super.q();
    }

    @Override
    public void r() {
        // Pairs with the registration in d(Bundle). Both use the same default SharedPreferences,
        // so the listener is removed from the instance it was added to.
        super.r();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(i());
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    private void showSettingsTitle() {
        MainActivity activity = (MainActivity) i();
        if (activity != null) {
            activity.setActionBarTitle(14);
            activity.setTitle(R.string.settings_title);
        }
    }

    @Override
    public void b(boolean visible) {
        super.b(visible);
        if (!visible) {
            showSettingsTitle();
        }
    }

    /**
     * A null size means there is no cache: hasCache becomes false and the "none" summary is shown.
     * Otherwise the size string fills the clear-cache summary.
     */
    private void refreshCacheSize() {
        if (h() != null) {
            BackgroundChecker.loadPathAsync(h(), new BackgroundChecker.StringCallback() {
                @Override
                public void onSizeLoaded(String pathSize) {
                    if (h() == null) return;
                    if (pathSize == null) {
                        hasCache = false;
                        clearCachePref.a(a(R.string.pref_description_clear_cache_none));
                    } else {
                        hasCache = true;
                        clearCachePref.a(String.format(a(R.string.pref_description_clear_cache), pathSize));
                    }
                }
            });
        }
    }

    @Override
    public boolean a(Preference preference) {
        // Always returns false. Clearing goes through BackgroundChecker.checkCondition, whose
        // boolean picks the success or failure toast, and then the size is reloaded.
        switch (preference.r) {
            case "pref_key_other_clear_cache":
                if (hasCache) {
                    BackgroundChecker.checkCondition(context, new BackgroundChecker.BooleanCallback() {
                        @Override
                        public void onFinished(boolean success) {
                            if (h() == null) return;
                            ToastUtils.showToast(success ? R.string.cache_clear_success_toast : R.string.cache_clear_fail_toast, context);
                            refreshCacheSize();
                        }
                    });
                }
                return false;
        }
        return false;
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        showSettingsTitle();
        imageCropper = new HomeworkFiles(this);
        com.yalantis.ucrop.b_2.a_2 cropOptions = imageCropper.getCropOptions();
        cropOptions.a(false);
        // A single aspect ratio equal to the screen's width:height is offered. Index 0 selects it
        // by default, so the cropped background matches the screen's proportions.
        com.yalantis.ucrop.b.a_2[] aspectRatios = {new com.yalantis.ucrop.b.a_2(a(R.string.ucrop_screen_ratio),
                ScreenUtil.getScreenWidth(context), ScreenUtil.getScreenHeight(context))};
        cropOptions.a.putInt("com.yalantis.ucrop.AspectRatioSelectedByDefault", 0);
        cropOptions.a.putParcelableArrayList("com.yalantis.ucrop.AspectRatioOptions",
                new ArrayList<>(Arrays.asList(aspectRatios)));
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(i());
        // Registered here and unregistered in r().
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);

        checkUpdatePref.n = new Preference.d_2() {
            @Override
            public boolean a(Preference preference) {
                StatisticsUploader.checkUpdate(true, i());
                return true;
            }
        };

        clearCachePref.n = this;
        backgroundPref.listener = new FriendlyListPreference.OnValueSelectedListener() {
            @Override
            public void onValueSelected(String newStringValue, boolean cancelAfter) {
                // A non-default background needs storage read and write permission. Without it the
                // picker is not opened and the selection is left as it is.
                if (!ThemeHelper.isDefaultThemeSetting(newStringValue)) {
                    android.support.v4.app.j activity = i();
                    if (activity == null) {
                        return;
                    }
                    // check permission
                    if (!AppUtils.checkPermissions(activity,
                            new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            })) return;
                    // The selector is reset to "0" before picking. Only a received URI sets it to
                    // "1" in onBackgroundUriReceived.
                    if (cancelAfter) {
                        backgroundPref.a("0");
                    }
                    try {
                        imageCropper.pickImage();
                    } catch (Exception err) {
                        // Picker failures are reported, not rethrown, so the settings screen stays
                        // usable.
                        ErrorReporter.reportError(err, h());
                    }
                } else {
                    ThemeHelper.startBackgroundTaskWithToast(i());
                }
            }
        };
    }

    @Override
    public boolean b(Preference preference) {
        if (preference.r.equals("pref_key_allow_fallback_to_http")) {
            if (!PreferenceHelper.getBooleanPref("pref_key_allow_fallback_to_http", false, i())) {
                ConfirmDialog dialog = new ConfirmDialog();
                android.support.v7.app.b_2 alertDialog = new android.support.v7.app.b_2.a_2(context)
                        .a(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                PreferenceHelper.setBooleanPref("pref_key_allow_fallback_to_http", true, i());
                                allowFallbackPref.i();
                            }
                        }).b(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                PreferenceHelper.setBooleanPref("pref_key_allow_fallback_to_http", false, i());
                            }
                        })
                        .a(false)
                        .a(R.string.pref_summary_allow_fallback_to_http_confirm_title)
                        .b(R.string.pref_summary_allow_fallback_to_http_confirm_content)
                        .a();
                alertDialog.show();
                // Read after show(), once the dialog's views exist.
                Button button = alertDialog.a.o;
                // keep the confirm button disabled during a countdown
                dialog.context = context;
                dialog.button = button;
                // This is a static field, so it changes the countdown for every ConfirmDialog.
                ConfirmDialog.countdownSeconds = countdownSeconds;
                dialog.button.setEnabled(false);
                dialog.handler = new ConfirmDialog.CountdownHandler(dialog.button, dialog.context);
                dialog.handler.sendEmptyMessageDelayed(1, 200L);
                return false;
            }
        }
        return true;
    }

    private void updateDebugOptionsVisibility() {
        // Debug options are shown only while the flag is true; it defaults to false.
        boolean shouldShowDebugOptions = PreferenceHelper.getBooleanPref("pref_key_debug_options_enabled", false, i());
        if (shouldShowDebugOptions) {
            otherSettingsGroup.b(debugOptionsPref);
        } else {
            otherSettingsGroup.c(debugOptionsPref);
        }
    }
}
