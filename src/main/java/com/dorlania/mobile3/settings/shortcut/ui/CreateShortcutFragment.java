/*
 * Preference screen for shortcut creation: on creation it asks AppUtils to request the launcher's
 * install-shortcut permission, then builds its items from an XML resource.
 */
package com.dorlania.mobile3.settings.shortcut.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.util.AppUtils;

public class CreateShortcutFragment extends PreferenceFragmentCompat{

	@Override
	public final void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The request is made only on API level 19 and above.
		if(Build.VERSION.SDK_INT>=19)AppUtils.requestPermissions(getActivity(),new String[]{"com.android.launcher.permission.INSTALL_SHORTCUT"});
	}

	@Override
	public final void onCreatePreferences(Bundle savedInstanceState,String rootKey){
		addPreferencesFromResource(R.xml.preferences_create_shortcut);
	}
}
