package com.dorlania.mobile3.webapp.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.util.AppUtils;

/**
 * Create shortcut to a {@link com.dorlania.mobile3.webapp.ui.WebAppBaseActivity}
 */
public class ShortcutActivity extends AppCompatActivity {

	/**
	 * The activity the shortcut opens; the one-argument constructor keeps the default icon and
	 * name resources below.
	 */
	Class<?> targetClass;

	int iconResId = R.drawable.tide_shortcut_icon;
	int nameResId = R.string.tide_shortcut_name;

	public ShortcutActivity(Class<?> targetClass) {
		this.targetClass = targetClass;
	}

	public ShortcutActivity(int iconResId, int nameResId, Class<?> targetClass) {
		this.iconResId = iconResId;
		this.nameResId = nameResId;
		this.targetClass = targetClass;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The shortcut is created each time the activity is created, using whichever icon and name
		// the constructor chose.
		AppUtils.createShortcut(this, iconResId, nameResId, targetClass);
	}
}
