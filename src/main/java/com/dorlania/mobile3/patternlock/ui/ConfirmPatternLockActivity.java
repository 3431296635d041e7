/*
 * Confirmation screen from the patternlock library, wired to the hash that PatternLockUtils reads
 * from account preferences. isPatternCorrect hashes the drawn cells and compares them with that
 * stored value. The forgot path opens ResetPatternLockActivity, and stealth mode follows the
 * inverse of the pattern-visibility preference.
 */
package com.dorlania.mobile3.patternlock.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.MenuItem;

import java.util.List;

import me.zhanghai.android.patternlock.ConfirmPatternActivity;
import me.zhanghai.android.patternlock.PatternUtils;
import me.zhanghai.android.patternlock.PatternView;

import com.dorlania.mobile3.patternlock.storage.PatternLockUtils;
import com.dorlania.mobile3.util.AccountPreferences;

public class ConfirmPatternLockActivity extends ConfirmPatternActivity {

    /**
     * The drawn pattern is encoded with PatternUtils.patternToSha1String, the same call SetPatternLockActivity used
     * before storing. TextUtils.equals tolerates null on either side.
     */
    @Override
    public final boolean isPatternCorrect(List<PatternView.Cell> pattern) {
        String savedPattern = PatternLockUtils.getStoredPattern(this);
        return TextUtils.equals(PatternUtils.patternToSha1String(pattern), savedPattern);
    }

    @Override
    public final void onForgotPassword() {
        // The reset screen is started before super.onForgotPassword() runs.
        Intent resetPattern = new Intent(this, ResetPatternLockActivity.class);
        startActivity(resetPattern);
        super.onForgotPassword();
    }

    @Override
    public final boolean isStealthModeEnabled() {
        // Visibility defaults to true when the preference is unset, so stealth mode stays off
        // unless the preference was set to false.
        return !AccountPreferences.getBoolean("metadata_key_pattern_lock_pattern_visible",
                true, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button just finishes this screen, returning to whichever activity started it,
        // instead of navigating up to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
