/*
 * Runs one-time data migrations when the app is updated from sourceVersion to a newer build. Each
 * step is an independent check, and every one except the first is a less-than test, so an older
 * source runs all later steps in ascending order; the first step applies only to version 109
 * exactly. The steps touch per-account preferences, the selected home-item list, stored sync
 * versions and global preferences. Later home-item steps build on, or replace, what earlier ones
 * left.
 */
package com.dorlania.mobile3;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;

import com.dorlania.mobile3.account.helper.AccountHelper;
import com.dorlania.mobile3.content.ProviderContract;
import com.dorlania.mobile3.home.item.HomeItemRegistry;
import com.dorlania.mobile3.home.item.HomeItemRegistry.HomeItemId;
import com.dorlania.mobile3.settings.whitelist.ActivityWhitelist;
import com.dorlania.mobile3.sync.SyncManager;
import com.dorlania.mobile3.util.AccountPreferences;
import com.dorlania.mobile3.util.PreferenceHelper;

import java.util.Arrays;
import java.util.List;

public final class VersionUpgrader {

    public static void upgrade(final int sourceVersion, Context appContext) {
        if (sourceVersion == 109) {
            //Transfer
            Account[] accounts = AccountHelper.getAccounts(appContext);
            for (Account account : accounts) {
                String preferencesName = appContext.getPackageName() + '_' + account.name + "_preferences";
                // Mode 0 is MODE_PRIVATE; the file name is built from the package and account
                // name, in the form "<package>_<account>_preferences".
                SharedPreferences preferences = appContext.getSharedPreferences(preferencesName, 0);
                AccountPreferences metadata = AccountPreferences.of(account, appContext);
                // Each key is copied only if present, so the fallback defaults in these reads are
                // never what gets written.
                if (preferences.contains("pref_key_account_pattern_lock_pattern")) {
                    metadata.put("metadata_key_pattern_lock_pattern", preferences.getString("pref_key_account_pattern_lock_pattern",
                            ActivityWhitelist.NULL_VALUE));
                }
                if (preferences.contains("pref_key_account_pattern_lock_pattern_visible")) {
                    metadata.put("metadata_key_pattern_lock_pattern_visible", preferences.getBoolean("pref_key_account_pattern_lock_pattern_visible", true));
                }
                if (preferences.contains("pref_key_account_pattern_lock_secured_modules")) {
                    metadata.put("metadata_key_pattern_lock_secured_modules", preferences.getStringSet("pref_key_account_pattern_lock_secured_modules", ActivityWhitelist.EXEMPT_ACTIVITY_NAMES));
                }
            }
        }
        if (sourceVersion < 113) {
            //Remove the home_items list, renew it
            PreferenceHelper.removePref("pref_key_home_items", appContext);
            // Every home item here is stored as its HomeItemId constant minus one; all steps in
            // this method use the same offset.
            List<Integer> ids = Arrays.asList(
                    HomeItemId.COURSE_COUNTDOWN - 1,
                    HomeItemId.EXAM_COUNTDOWN - 1
            );

            HomeItemRegistry.getInstance(appContext).setSelectedIds(ids, appContext);
        }
        if (sourceVersion < 114) {
            Account[] accounts = AccountHelper.getAccounts(appContext);
            for (Account account : accounts) {
                String userId = account.name;
                // Deletes this account's recorded "acal" version row before requesting an "acal"
                // sync; the sync call takes no account, so it is simply issued once per account.
                appContext.getContentResolver().delete(ProviderContract.Uris.versionsUri(userId), "name=?",
                        new String[]{"acal"});
                SyncManager.syncResource("acal", appContext);
            }
        }
        if (sourceVersion < 118) {
            HomeItemRegistry registry = HomeItemRegistry.getInstance(appContext);
            List<Integer> current = registry.getSelectedIds();
            // Appends to the current selection, whereas the steps for 140 and 150 insert at index
            // 0 and put their items first.
            current.add(HomeItemId.ZJU_WEBSITES - 1);
            registry.setSelectedIds(current, appContext);
        }
        if (sourceVersion < 120) {
            HomeItemRegistry registry = HomeItemRegistry.getInstance(appContext);
            List<Integer> current = registry.getSelectedIds();
            current.add(HomeItemId.JWBINFOSYS - 1);
            registry.setSelectedIds(current, appContext);
        }
        if (sourceVersion < 140) {
            //school calendar
            HomeItemRegistry registry = HomeItemRegistry.getInstance(appContext);
            List<Integer> current = registry.getSelectedIds();
            current.add(0, HomeItemId.SCHOOL_CALENDAR - 1);
            registry.setSelectedIds(current, appContext);
        }
        if (sourceVersion < 150) {
            //custom countdown
            HomeItemRegistry registry = HomeItemRegistry.getInstance(appContext);
            List<Integer> current = registry.getSelectedIds();
            current.add(0, HomeItemId.CUSTOM_COUNTDOWN - 1);
            registry.setSelectedIds(current, appContext);
        }
        if (sourceVersion < 157) {
            // The value is stored as a string, not an int.
            PreferenceHelper.setStringPref("pref_key_auto_sync", "10800", appContext);
        }
        if (sourceVersion < 160) {
            // With no active account this step is skipped and never retried, because the new
            // version code is saved right after the upgrade runs.
            if (AccountHelper.hasActiveAccount(appContext)) {
                SyncManager.syncResource("grades", appContext);
            }
        }
        if (sourceVersion < 165) {
            //Remove the home_items list, renew it
            PreferenceHelper.removePref("pref_key_home_items", appContext);
            // For any source below 165 this replaces whatever the steps for 113 to 150 built. For
            // example, starting from 112, the list ends up as exactly these seven items in this
            // order.
            List<Integer> ids = Arrays.asList(
                    HomeItemId.SCHOOL_CALENDAR - 1,
                    HomeItemId.COURSE_COUNTDOWN - 1,
                    HomeItemId.EXAM_COUNTDOWN - 1,
                    HomeItemId.CUSTOM_COUNTDOWN - 1,
                    HomeItemId.STATISTICS - 1,
                    HomeItemId.ZJU_WEBSITES - 1,
                    HomeItemId.JWBINFOSYS - 1
            );

            HomeItemRegistry.getInstance(appContext).setSelectedIds(ids, appContext);
        }
        if (sourceVersion < 173) {
            Account[] accounts = AccountHelper.getAccounts(appContext);
            for (Account account : accounts) {
                AccountPreferences accountPreferences = AccountPreferences.of(account, appContext);
                // Applied to every account, overwriting any earlier value with false.
                accountPreferences.put("metadata_key_use_zju_passport", false);
            }
        }
    }
}
