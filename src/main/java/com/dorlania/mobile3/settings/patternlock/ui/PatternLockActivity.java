/*
 * Hosts the pattern lock settings screen. It sets the layout, binds the toolbar as the action bar
 * and sends up navigation to the settings drawer item. checkPatternLock opens the confirm-pattern
 * screen only when a pattern lock is enabled.
 */
package com.dorlania.mobile3.settings.patternlock.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.patternlock.storage.PatternLockUtils;
import com.dorlania.mobile3.ui.BaseActivity;
import com.dorlania.mobile3.util.AppUtils;

public class PatternLockActivity extends BaseActivity {
  @BindView(R.id.toolbar)
  Toolbar toolbar;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.pattern_lock_activity);
    ButterKnife.bind(this);
    setSupportActionBar(toolbar);
  }

  @Override
  public final void navigateUp() {
    AppUtils.navigateToDrawerItem(this, R.id.settings_drawer_item);
  }

  @Override
  public final void checkPatternLock() {
    if (PatternLockUtils.isPatternLockEnabled(this)) {
      PatternLockUtils.startConfirmPattern(this);
    }
  }
}
