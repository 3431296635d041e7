/*
 * Base activity for the app's screens, adding shared behaviour to the AppCompat lifecycle.
 * onCreate runs configureWindow before super.onCreate, applies the opening transition, checks the
 * pattern lock and sets the action bar's display options; finish applies the matching closing
 * transition. The Home item is routed to navigateUp. Pause and resume are reported to
 * ErrorReporter. setContentView adds a translucent status bar when the wallpaper theme is active.
 */
package com.dorlania.mobile3.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.dorlania.mobile3.patternlock.storage.PatternLockUtils;
import com.dorlania.mobile3.settings.whitelist.ActivityWhitelist;
import com.dorlania.mobile3.umeng.analytics.ErrorReporter;
import com.dorlania.mobile3.util.AppUtils;
import com.dorlania.mobile3.util.AccountPreferences;
import com.dorlania.mobile3.util.ThemeHelper;

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {

    @Override
    public void finish() {
        super.finish();
        // Applies AppUtils' transition with false, the counterpart of the true passed in onCreate,
        // once finishing has been requested.
        AppUtils.applyTransition(this, false);
    }

    protected void navigateUp() {
        // Goes up through AppUtils with a null second argument; onOptionsItemSelected calls this
        // for the Home item, so subclasses can override it to change Up behaviour.
        AppUtils.navigateUp((Activity) this, null);
    }

    /**
     * Override to customize the window; called before the activity is created.
     */
    protected void configureWindow() {
    }

    /**
     * Asks for the pattern when this activity is one of the secured modules.
     */
    protected void checkPatternLock() {
        // Nothing is read unless a pattern lock is enabled; the stored set of secured modules is
        // read with ActivityWhitelist.EXEMPT_ACTIVITY_NAMES given as its default.
        if (PatternLockUtils.isPatternLockEnabled(this)) {
            // The simple name of the running subclass is used, for example "WebViewActivity"
            // without its package, so stored entries must be simple class names.
            String className = getClass().getSimpleName();
            if (AccountPreferences.readStringSet(
                    "metadata_key_pattern_lock_secured_modules",
                    ActivityWhitelist.EXEMPT_ACTIVITY_NAMES,
                    this
            ).contains(className))
                PatternLockUtils.startConfirmPattern(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        // A result for request code 11115 that is not RESULT_OK finishes this activity and is not
        // passed on; every other result goes to super.
        if (requestCode == 11115 && resultCode != RESULT_OK) {
            finish();
            handled = true;
        }
        if (!handled) super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate because window features, such as the one WebViewActivity
        // requests, must be requested before any content is set.
        configureWindow();
        AppUtils.applyTransition(this, true);
        super.onCreate(savedInstanceState);
        // The pattern lock check comes after super.onCreate, so the activity is fully created when
        // the confirm screen starts over it.
        checkPatternLock();
        ActionBar actionBar = getSupportActionBar();
        // The action bar is null when the theme supplies none; toolbar-based screens set their
        // options again in setupToolbar.
        if (actionBar != null) {
            actionBar.setDisplayOptions(14);
        }
    }

    /**
     * Makes the toolbar the action bar, with the Up button that navigateUp handles.
     */
    protected void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        // Safe to call without a null check because setSupportActionBar has just installed the
        // given toolbar.
        getSupportActionBar().setDisplayOptions(14);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            navigateUp();
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        // Pause is reported before super and resume after it, so the tracked period lies within
        // the activity's resumed state.
        ErrorReporter.trackActivityPause(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ErrorReporter.trackActivityResume(this);
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        // Applied after super.setContentView so the content is already in place; below API 21
        // nothing changes.
        if (ThemeHelper.isWallpaperThemeActive(this) && Build.VERSION.SDK_INT >= 21) {
            AppUtils.applyTranslucentStatusBar(this);
        }
    }
}
