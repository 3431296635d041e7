/*
 * Helpers around the stored pattern hash, kept in account preferences under
 * metadata_key_pattern_lock_pattern. The lock counts as enabled only while an account is active
 * and that stored string is non-empty. startConfirmPattern opens ConfirmPatternLockActivity for a
 * result under request code 11115, which the starting activity's onActivityResult has to match.
 */
package com.dorlania.mobile3.patternlock.storage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dorlania.mobile3.account.helper.AccountHelper;
import com.dorlania.mobile3.patternlock.ui.ConfirmPatternLockActivity;
import com.dorlania.mobile3.settings.whitelist.ActivityWhitelist;
import com.dorlania.mobile3.util.AccountPreferences;

public final class PatternLockUtils {

    public static String getStoredPattern(Context context) {
        return AccountPreferences.getString("metadata_key_pattern_lock_pattern",
                ActivityWhitelist.NULL_VALUE, context);
    }

    public static void startConfirmPattern(Activity activity) {
        Intent resetPattern = new Intent(activity, ConfirmPatternLockActivity.class);
        activity.startActivityForResult(resetPattern, 11115);
    }

    public static boolean isPatternLockEnabled(Context context) {
        // TextUtils.isEmpty is true for both null and an empty string, so either stored value
        // turns the lock off.
        return AccountHelper.hasActiveAccount(context) &&
                !TextUtils.isEmpty(getStoredPattern(context));
    }
}
