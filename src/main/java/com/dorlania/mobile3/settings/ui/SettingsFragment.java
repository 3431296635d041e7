/*
 * Builds the settings screen from R.xml.preferences and keeps it in step with the default
 * SharedPreferences. onCreate looks up the network, customization and other groups, caches the
 * preferences it updates later, and removes entries that the active account or active theme does
 * not use. onActivityCreated then sets up the image cropper, registers this fragment as a
 * SharedPreferences listener (undone in onDestroy) and wires the click handlers. Key changes pass
 * through onSharedPreferenceChanged, which recreates the activity, reloads the background or
 * refreshes the cache summary. A picked background image comes back through onActivityResult,
 * which hands this fragment to imageCropper as its ImageResultListener.
 */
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
import android.support.v7.preference.PreferenceFragmentCompat;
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
import com.dorlania.mobile3.stats.upload.StatisticsUploader;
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
 * through onImageResult.
 */
public class SettingsFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener,
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener, HomeworkFiles.ImageResultListener {
    /**
     * Created in onActivityCreated. onActivityResult and the background list listener rely on it,
     * so both must run after that point.
     */
    private HomeworkFiles imageCropper;

    /**
     * Captured in onCreate. Async callbacks check getContext() instead, because this field keeps
     * its value after the fragment detaches.
     */
    private Context context;

    /**
     * Set to "1" once a new background URI is stored. Set back to "0" when storing throws or the
     * background task reports failure.
     */
    private FriendlyListPreference backgroundPref;
    /**
     * Kept as fields so that updateDebugOptionsVisibility can add debugOptionsPref back after
     * removing it from the group.
     */
    private Preference debugOptionsPref, checkUpdatePref, clearCachePref, allowFallbackPref;
    private PreferenceGroup otherSettingsGroup;
    /**
     * Copied into the static ConfirmDialog.countdownSeconds each time the HTTP fallback
     * confirmation opens.
     */
    final int countdownSeconds = 20;
    /**
     * Written only by the refreshCacheSize callback. Until the first result arrives it stays
     * false, so clear-cache clicks do nothing.
     */
    private boolean hasCache = false;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // PreferenceFragmentCompat.onCreate calls this. The hierarchy therefore exists once
        // super.onCreate returns in onCreate, which is where the findPreference lookups need it.
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands this fragment to the cropper as the listener for the finished image.
        imageCropper.onActivityResult(requestCode, resultCode, data, this);
    }

    @Override
    public void onImageResult(Uri uri) {
        Logger.info("receive background uri: " + uri);
        try {
            // The old URI is read before the new one overwrites it, so the image it points to can
            // be deleted.
            String oldBackgroundUriString = PreferenceHelper.getStringPref("pref_key_background_uri", null, context);
            // delete the previous uri if it's not null
            if (oldBackgroundUriString != null) {
                Uri oldBackgroundUri = Uri.parse(oldBackgroundUriString);
                HomeworkFiles.deleteImage(oldBackgroundUri, context);
            }
            // change to type "picture"
            backgroundPref.setValue("1");
            // save the uri field
            PreferenceHelper.setStringPref("pref_key_background_uri", uri.toString(), context);

            // The callback gets a Boolean. false means the new background could not be applied,
            // and the selector then goes back to the default type.
            ThemeHelper.startBackgroundTask(getActivity(), true, new ValueCallback() {
                @Override
                public void onReceiveValue(Object o) {
                    if (!(boolean) o) {
                        // change to type "default"
                        backgroundPref.setValue("0");
                    }
                }
            });
        } catch (Exception e) {
            // Any failure in the steps above resets the selector to "0" and shows the error toast.
            e.printStackTrace();
            backgroundPref.setValue("0");
            ToastUtils.showToast(R.string.background_setting_error, context);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate. The preference lookups below also need the hierarchy that
        // super.onCreate inflates.
        context = getContext();

        // preference group
        PreferenceGroup networkSettingsGroup = (PreferenceGroup) findPreference((CharSequence) "pref_key_network_settings");
        // The cast assumes these keys name PreferenceGroups in the XML.
        PreferenceGroup customizationSettingsGroup = (PreferenceGroup) findPreference((CharSequence) "pref_key_customization_settings");
        otherSettingsGroup = (PreferenceGroup) findPreference((CharSequence) "pref_key_other_settings");

        // first-level preferences
        debugOptionsPref = otherSettingsGroup.findPreference("pref_key_debug_options");
        checkUpdatePref = otherSettingsGroup.findPreference("pref_key_check_update");
        clearCachePref = otherSettingsGroup.findPreference("pref_key_other_clear_cache");
        backgroundPref = (FriendlyListPreference) customizationSettingsGroup.findPreference("pref_key_background");
        allowFallbackPref = networkSettingsGroup.findPreference("pref_key_allow_fallback_to_http");
        // This is the only preference given this fragment as change listener, so
        // onPreferenceChange only ever sees the HTTP fallback key.
        allowFallbackPref.setOnPreferenceChangeListener(this);

        // remove the statistics diff preferences for such accounts
        PreferenceGroup statisticsSettingsGroup = (PreferenceGroup) getPreferenceScreen().findPreference("pref_key_customization_settings");
        // The diff and change-button preferences are removed one by one. Each removal is
        // null-checked, so a key that is missing is skipped.
        if (AccountHelper.isActiveAccountShort(context)) {
            Preference diffPreference = statisticsSettingsGroup.findPreference("pref_key_show_statistic_diff");
            if (diffPreference != null) statisticsSettingsGroup.removePreference(diffPreference);
            diffPreference = statisticsSettingsGroup.findPreference("pref_key_show_change_button");
            if (diffPreference != null) statisticsSettingsGroup.removePreference(diffPreference);
        }

        // Runs before the removals below. When the wallpaper theme is on without glass, this drops
        // the season theme entry and resets its stored values.
        updateThemePrefs();

        // Same key as the group used above, looked up again from the screen.
        PreferenceGroup goodCustomizationSettingsGroup = (PreferenceGroup) getPreferenceScreen().findPreference("pref_key_customization_settings");
        // remove dim settings if not wallpaper theme
        if (!ThemeHelper.isWallpaperThemeActive(getActivity())) {
            // Without the wallpaper theme, both dim and background are removed. The local
            // backgroundPref shadows the field, which keeps its reference for the listener set in
            // onActivityCreated.
            Preference dimPref = goodCustomizationSettingsGroup.findPreference("pref_key_wallpaper_dim");
            goodCustomizationSettingsGroup.removePreference(dimPref);
            Preference backgroundPref = goodCustomizationSettingsGroup.findPreference("pref_key_background");
            goodCustomizationSettingsGroup.removePreference(backgroundPref);
        } else {
            // onPreferenceClick has no case for this key, so it only returns false.
            goodCustomizationSettingsGroup.findPreference("pref_key_background").setOnPreferenceClickListener(this);
        }
        // remove blur settings if not glass theme
        if (!ThemeHelper.isGlassThemeActive(getActivity())) {
            // The blur radius entry only stays when the glass theme is active.
            Preference dimPref = goodCustomizationSettingsGroup.findPreference("pref_key_wallpaper_blur_radius");
            goodCustomizationSettingsGroup.removePreference(dimPref);
        }
        // always remove
        Preference drawerFadePref = goodCustomizationSettingsGroup.findPreference("pref_key_drawer_fade");
        // Drawer fade is removed in every case. Its key is still handled in
        // onSharedPreferenceChanged for writes made elsewhere.
        goodCustomizationSettingsGroup.removePreference(drawerFadePref);

        // secondary settings visibility
        updateDebugOptionsVisibility();
    }

    /**
     * Forces the wallpaper-without-glass combination to the defaults: season theme "0" and no
     * custom color. The removal is null-checked, so calling this again removes nothing but
     * rewrites the same values.
     */
    private void updateThemePrefs() {
        PreferenceGroup customizationSettingsGroup = (PreferenceGroup) getPreferenceScreen().findPreference("pref_key_customization_settings");
        if (ThemeHelper.isWallpaperThemeActive(getActivity()) && !ThemeHelper.isGlassThemeActive(getActivity())) {
            Preference customThemeColorPref = customizationSettingsGroup.findPreference("pref_key_season_theme");
            if (customThemeColorPref != null) customizationSettingsGroup.removePreference(customThemeColorPref);
            PreferenceHelper.setStringPref("pref_key_season_theme", "0", getActivity());
            PreferenceHelper.setBooleanPref("pref_key_custom_theme_color", false, getActivity());
        }
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // The seek bar library shows its own dialog and returns true for its preference type. Any
        // other preference falls back to the default dialog.
        if (!SeekBarPreference.onDisplayPreferenceDialog(this, preference)) {
            super.onDisplayPreferenceDialog(preference);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // some changes are done on SharedPreferences but not on UI
        // update them here if the corresponding settings change
        switch (key) {
            // The theme case does two things. updateThemePrefs runs at once, and a later callback
            // refreshes the cache size, then recreates the activity.
            case "pref_key_theme":
                // Callbacks return early once getContext() is null, before they touch preferences or views.
                // updateThemePrefs also runs synchronously below, without waiting for this
                // callback.
                BackgroundChecker.checkCondition(context, new BackgroundChecker.BooleanCallback() {
                    @Override
                    public void onResult(boolean isActivitySwitchSafe) {
                        if (getContext() == null) return;
                        refreshCacheSize();
                        // need to reload the background bitmap
                        if (ThemeHelper.isWallpaperThemeActive(getContext())) {
                            // For the wallpaper theme the background bitmap is reloaded first.
                            // Recreation happens only in the task's callback, so the new activity
                            // finds the loaded background.
                            ThemeHelper.ActivityBackgroundTask task = new ThemeHelper.ActivityBackgroundTask(getActivity(), true, false, new ValueCallback() {
                                @Override
                                public void onReceiveValue(Object o) {
                                    AppUtils.recreate(getActivity());
                                    updateThemePrefs();
                                }
                            });
                            task.execute();
                        } else {
                            // Themes without a wallpaper have no bitmap to reload, so the activity
                            // is recreated straight away.
                            AppUtils.recreate(getActivity());
                            updateThemePrefs();
                        }
                    }
                });
                updateThemePrefs();
                break;
            case "pref_key_drawer_fade":
                // Requires the host activity to be a MainActivity; the cast fails for any other
                // host.
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.loadDrawerFade();
                break;
            case "pref_key_language":
                // Language changes recreate at once. Only the cache summary waits for the
                // callback.
                AppUtils.recreate(getActivity());
                updateThemePrefs();
                BackgroundChecker.checkCondition(context, new BackgroundChecker.BooleanCallback() {
                    @Override
                    public void onResult(boolean isActivitySwitchSafe) {
                        if (getContext() == null) return;
                        refreshCacheSize();
                    }
                });
                break;
            case "pref_key_auto_sync":
                // the preference is already changed, just need to update the sync state
                SyncManager.syncCurrentAccount(getActivity());
                break;
            // Listed on purpose with no action: enabling HTTP fallback is handled by the
            // confirmation in onPreferenceChange.
            case "pref_key_allow_fallback_to_http":
                break;
            case "pref_key_debug_options_enabled":
                // Adds or removes the cached debugOptionsPref to match the new stored flag.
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
            // Dim and blur both change how the background image is drawn, so both restart the
            // background task with a toast.
            case "pref_key_wallpaper_dim":
            case "pref_key_wallpaper_blur_radius":
                ThemeHelper.startBackgroundTaskWithToast(getActivity());
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputed on every resume, because the cache may have changed while the screen was
        // away.
        refreshCacheSize();
        // Paired with onPageEnd in onPause.
        ErrorReporter.onPageStart(this);
    }

    @Override
    public void onPause() {
        // Ends the page before super.onPause, mirroring onPageStart, which runs after
        // super.onResume.
        ErrorReporter.onPageEnd(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onActivityCreated. Both use the same default SharedPreferences,
        // so the listener is removed from the instance it was added to.
        super.onDestroy();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    private void showSettingsTitle() {
        MainActivity activity = (MainActivity) getActivity();
        // Returns silently when no activity is attached. It is called from both onActivityCreated
        // and onHiddenChanged.
        if (activity != null) {
            activity.setActionBarTitle(14);
            activity.setTitle(R.string.settings_title);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fragments shown again after a hide get no onResume, so the title is set here instead.
        if (!hidden) {
            showSettingsTitle();
        }
    }

    private void refreshCacheSize() {
        if (getContext() != null) {
            // Loads the cache size off the main call. A null result means there is no cache: the
            // summary reads "none" and hasCache becomes false. Otherwise the returned string is
            // formatted into the clear-cache description.
            BackgroundChecker.loadPathAsync(getContext(), new BackgroundChecker.StringCallback() {
                @Override
                public void onResult(String pathSize) {
                    // The fragment may have detached while the size loaded. getString and the
                    // summary update need it attached.
                    if (getContext() == null) return;
                    if (pathSize == null) {
                        hasCache = false;
                        clearCachePref.setSummary(getString(R.string.pref_description_clear_cache_none));
                    } else {
                        hasCache = true;
                        clearCachePref.setSummary(String.format(getString(R.string.pref_description_clear_cache), pathSize));
                    }
                }
            });
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        switch (preference.getKey()) {
            case "pref_key_other_clear_cache":
                // Clicks while hasCache is false do nothing. When the clear finishes, the boolean
                // result picks the success or failure toast and the summary is recomputed.
                if (hasCache) {
                    BackgroundChecker.checkCondition(context, new BackgroundChecker.BooleanCallback() {
                        @Override
                        public void onResult(boolean success) {
                            if (getContext() == null) return;
                            ToastUtils.showToast(success ? R.string.cache_clear_success_toast : R.string.cache_clear_fail_toast, context);
                            refreshCacheSize();
                        }
                    });
                }
                // Both paths return false, so the click is never reported as consumed.
                return false;
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showSettingsTitle();
        // The cropper offers a single fixed aspect ratio equal to the screen size; a 1080 by 1920
        // screen, for example, gives 1080:1920. Free-style cropping is turned off, so the crop
        // frame keeps that shape.
        imageCropper = new HomeworkFiles(this);
        com.yalantis.ucrop.UCrop.Options cropOptions = imageCropper.getCropOptions();
        cropOptions.setFreeStyleCropEnabled(false);
        com.yalantis.ucrop.model.AspectRatio[] aspectRatios = {new com.yalantis.ucrop.model.AspectRatio(getString(R.string.ucrop_screen_ratio),
                ScreenUtil.getScreenWidth(context), ScreenUtil.getScreenHeight(context))};
        // Index 0 selects the only entry in aspectRatios.
        cropOptions.getOptionBundle().putInt("com.yalantis.ucrop.AspectRatioSelectedByDefault", 0);
        cropOptions.getOptionBundle().putParcelableArrayList("com.yalantis.ucrop.AspectRatioOptions",
                new ArrayList<>(Arrays.asList(aspectRatios)));
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Registered here and unregistered in onDestroy().
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);

        checkUpdatePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Returning true marks the click as handled after the update check is started.
                StatisticsUploader.checkUpdate(true, getActivity());
                return true;
            }
        });

        clearCachePref.setOnPreferenceClickListener(this);
        // Any value that is not the default starts image picking. Choosing the default restarts
        // the background task with a toast.
        backgroundPref.listener = new FriendlyListPreference.OnValueSelectedListener() {
            @Override
            public void onValueSelected(String newStringValue, boolean cancelAfter) {
                if (!ThemeHelper.isDefaultThemeSetting(newStringValue)) {
                    android.support.v4.app.FragmentActivity activity = getActivity();
                    // The listener can fire after the fragment detaches. There is then no activity
                    // to ask for permissions, so it returns.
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
                    // "1" in onImageResult.
                    if (cancelAfter) {
                        backgroundPref.setValue("0");
                    }
                    // Picking errors are reported through ErrorReporter rather than thrown into
                    // the preference UI.
                    try {
                        imageCropper.pickImage();
                    } catch (Exception err) {
                        ErrorReporter.reportError(err, getContext());
                    }
                } else {
                    ThemeHelper.startBackgroundTaskWithToast(getActivity());
                }
            }
        };
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Only switching on (stored value false) asks for confirmation. Switching off falls
        // through and returns true.
        if (preference.getKey().equals("pref_key_allow_fallback_to_http")) {
            if (!PreferenceHelper.getBooleanPref("pref_key_allow_fallback_to_http", false, getActivity())) {
                // This ConfirmDialog is never shown itself. It only holds the context, button and
                // handler for the countdown on the AlertDialog.
                ConfirmDialog dialog = new ConfirmDialog();
                android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(context)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The positive button stores true, then calls performClick. That
                                // runs this check again, and with the stored value now true the
                                // method returns true, so the switch accepts the change.
                                PreferenceHelper.setBooleanPref("pref_key_allow_fallback_to_http", true, getActivity());
                                allowFallbackPref.performClick();
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Cancel stores false. The switch was never changed, because the
                                // first call returned false.
                                PreferenceHelper.setBooleanPref("pref_key_allow_fallback_to_http", false, getActivity());
                            }
                        })
                        .setCancelable(false)
                        .setTitle(R.string.pref_summary_allow_fallback_to_http_confirm_title)
                        .setMessage(R.string.pref_summary_allow_fallback_to_http_confirm_content)
                        .create();
                // getButton returns null until the dialog has been shown, so show must come before
                // it.
                alertDialog.show();
                Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                // keep the confirm button disabled during a countdown
                dialog.context = context;
                dialog.button = button;
                // The countdown length lives in a static field, so this value applies to every
                // ConfirmDialog.
                ConfirmDialog.countdownSeconds = countdownSeconds;
                dialog.button.setEnabled(false);
                dialog.handler = new ConfirmDialog.CountdownHandler(dialog.button, dialog.context);
                // The first message is posted after 200 ms to the CountdownHandler built around
                // the disabled confirm button.
                dialog.handler.sendEmptyMessageDelayed(1, 200L);
                // Rejects the change for now; only the dialog's positive button can turn the
                // preference on.
                return false;
            }
        }
        return true;
    }

    private void updateDebugOptionsVisibility() {
        // Reads the stored flag on each call. It runs from onCreate and again whenever that key
        // changes.
        boolean shouldShowDebugOptions = PreferenceHelper.getBooleanPref("pref_key_debug_options_enabled", false, getActivity());
        if (shouldShowDebugOptions) {
            otherSettingsGroup.addPreference(debugOptionsPref);
        } else {
            otherSettingsGroup.removePreference(debugOptionsPref);
        }
    }
}
