/*
 * Crop screen built on UCropActivity that, after each content view is set, makes the status bar
 * transparent when the wallpaper theme is active on API 21 or later.
 */
package com.dorlania.mobile3.ui;

import android.os.Build;

import com.dorlania.mobile3.util.AppUtils;
import com.dorlania.mobile3.util.ThemeHelper;
import com.yalantis.ucrop.UCropActivity;

public class CropActivity extends UCropActivity {
	@Override
	public void setContentView(int layoutResId) {
		super.setContentView(layoutResId);
		if (ThemeHelper.isWallpaperThemeActive(this) && Build.VERSION.SDK_INT >= 21)
			AppUtils.setTransparentStatusBar(this);
	}
}
