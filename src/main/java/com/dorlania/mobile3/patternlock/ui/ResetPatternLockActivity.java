/*
 * When confirmAndFinish runs, it deletes the stored pattern hash, which turns
 * PatternLockUtils.isPatternLockEnabled false. It then shows a toast and lets the password screen
 * finish.
 */
package com.dorlania.mobile3.patternlock.ui;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.account.ui.ConfirmPasswordActivity;
import com.dorlania.mobile3.util.AccountPreferences;
import com.dorlania.mobile3.util.ToastUtils;

public class ResetPatternLockActivity extends ConfirmPasswordActivity {

    @Override
    public final void confirmAndFinish() {
        AccountPreferences.remove("metadata_key_pattern_lock_pattern", this);
        ToastUtils.showMessage(R.string.pattern_lock_pattern_reset, this);
        super.confirmAndFinish();
    }

}
