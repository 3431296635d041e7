/*
 * A preference that opens SetPatternLockActivity, with a summary and dependents that follow
 * whether a pattern lock is set. While attached it is registered in the observers of
 * AccountPreferences. When the pattern key changes, it refreshes its display and tells dependents
 * whether to disable. The removal in onDetached matches the add in onAttachedToHierarchy; without
 * it the observer list would keep this preference.
 */
package com.dorlania.mobile3.settings.patternlock.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.patternlock.storage.PatternLockUtils;
import com.dorlania.mobile3.patternlock.ui.SetPatternLockActivity;
import com.dorlania.mobile3.util.AccountPreferences;

public class SetPatternLockPreference extends Preference implements AccountPreferences.PreferenceObserver {
    public SetPatternLockPreference(Context context) {
        super(context);
    }

    public SetPatternLockPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SetPatternLockPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public SetPatternLockPreference(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public final void onAttachedToHierarchy(PreferenceManager preferenceManager) {
        super.onAttachedToHierarchy(preferenceManager);
        AccountPreferences.getInstance(getContext()).observers.add(this);
    }

    @Override
    public final void onKeyChanged(String key) {
        if (TextUtils.equals(key, "metadata_key_pattern_lock_pattern")) {
            // notifyChanged makes the list re-read getSummary, which checks the current lock
            // state.
            notifyChanged();
            notifyDependencyChange(shouldDisableDependents());
        }
    }

    @Override
    public final CharSequence getSummary() {
        final Context context = this.getContext();
        int resId =
                PatternLockUtils.isPatternLockEnabled(context)
                        ? R.string.pref_summary_pattern_lock_set_has_pattern
                        : R.string.pref_summary_pattern_lock_set_no_pattern;
        return context.getString(resId);
    }

    @Override
    public final boolean shouldDisableDependents() {
        // Dependents are disabled when the base rule says so or when no pattern lock is enabled.
        // For example, with no pattern set, every preference depending on this one is disabled.
        return super.shouldDisableDependents() || !PatternLockUtils.isPatternLockEnabled(getContext());
    }

    @Override
    public final void onClick() {
        final Context context = this.getContext();
        context.startActivity(new Intent(context, SetPatternLockActivity.class));
    }

    @Override
    public final void onDetached() {
        super.onDetached();
        AccountPreferences.getInstance(getContext()).observers.remove(this);
    }
}
