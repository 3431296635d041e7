/*
 * Hosts the debug options screen. onCreate sets the layout, binds the toolbar field and makes it
 * the action bar, and navigateUp sends the user to the settings drawer item through AppUtils.
 */
package com.dorlania.mobile3.settings.debug.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.ui.BaseActivity;
import com.dorlania.mobile3.util.AppUtils;

public class DebugOptionsActivity extends BaseActivity {
  @BindView(R.id.toolbar)
  Toolbar toolbar;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.debug_options_activity);
    ButterKnife.bind(this);
    setSupportActionBar(toolbar);
  }

  @Override
  public final void navigateUp() {
    AppUtils.navigateToDrawerItem(this, R.id.settings_drawer_item);
  }
}
