/*
 * Shows the shortcut-creation screen and sends up navigation to the settings drawer item through
 * AppUtils.
 */
package com.dorlania.mobile3.settings.shortcut.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.ui.BaseActivity;
import com.dorlania.mobile3.util.AppUtils;

public class CreateShortcutActivity extends BaseActivity{

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_shortcut_activity);
		// Binding must come after setContentView, since it finds the toolbar in the inflated
		// layout, and before setupToolbar, which needs the field set.
		ButterKnife.bind(this);
		setupToolbar(toolbar);
	}

	@BindView(R.id.toolbar) Toolbar toolbar;

	@Override
	public final void navigateUp(){
		AppUtils.selectDrawerItem(this,R.id.settings_drawer_item);
	}
}
