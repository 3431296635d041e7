/*
 * Stores a new lock pattern. onSetPattern hashes the cells with PatternUtils.patternToSha1String
 * and writes the result under the key that PatternLockUtils reads, so ConfirmPatternLockActivity
 * can compare hashes, and a new pattern replaces the previous one.
 */
package com.dorlania.mobile3.patternlock.ui;

import android.view.MenuItem;

import com.dorlania.mobile3.util.AppUtils;
import com.dorlania.mobile3.util.AccountPreferences;

import java.util.List;

import me.zhanghai.android.patternlock.PatternUtils;
import me.zhanghai.android.patternlock.PatternView;
import me.zhanghai.android.patternlock.SetPatternActivity;

public class SetPatternLockActivity extends SetPatternActivity {

    @Override
    public final void onSetPattern(List<PatternView.Cell> pattern) {
        String hashedPatternString = PatternUtils.patternToSha1String(pattern);
        AccountPreferences.getInstance(this).putString(
                "metadata_key_pattern_lock_pattern", hashedPatternString);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up navigation goes to the parent through AppUtils.navigateUp rather than only
            // finishing.
            AppUtils.navigateUp(this, null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
