/*
 * Supplies a no-argument constructor that points the inherited shortcut creation at TideActivity
 * with the default icon and name.
 */
package com.dorlania.mobile3.webapp.tide.app;

import com.dorlania.mobile3.webapp.app.ShortcutActivity;
import com.dorlania.mobile3.webapp.tide.ui.TideActivity;

/**
 * Create shortcut to Tide
 */
public class CreateShortcutActivity extends ShortcutActivity {

	public CreateShortcutActivity() {
		super(TideActivity.class);
	}
}
