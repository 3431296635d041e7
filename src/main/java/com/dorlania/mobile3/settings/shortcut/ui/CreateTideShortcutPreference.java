/*
 * Preference item that, when clicked, asks AppUtils to create a shortcut opening TideActivity with
 * a fixed icon and label; the four constructors let it be built in code or inflated from XML.
 */
package com.dorlania.mobile3.settings.shortcut.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.util.AppUtils;
import com.dorlania.mobile3.webapp.tide.ui.TideActivity;

public class CreateTideShortcutPreference extends Preference{

	public CreateTideShortcutPreference(Context context){
		super(context);
	}

	public CreateTideShortcutPreference(Context context,AttributeSet attrs){
		super(context,attrs);
	}

	public CreateTideShortcutPreference(Context context,AttributeSet attrs,int defStyleAttr){
		super(context,attrs,defStyleAttr);
	}

	/**
	 * The four-argument Preference constructor exists only from API level 21, so this one is
	 * marked for that level.
	 */
	@TargetApi(21)
	public CreateTideShortcutPreference(Context context,AttributeSet attrs,int defStyleAttr,int defStyleRes){
		super(context,attrs,defStyleAttr,defStyleRes);
	}

	@Override
	public final void onClick(){
		// Each click makes a new createShortcut call; nothing here checks whether such a shortcut
		// already exists.
		AppUtils.createShortcut(R.drawable.tide_shortcut_icon,R.string.tide_shortcut_name,TideActivity.class,getContext());
	}
}
