/*
 * Preference with only the XML inflation constructor and no click behaviour beyond what Preference
 * already gives.
 */
package com.dorlania.mobile3.settings.shortcut.ui;

import android.content.Context;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;

public class CreateNoticeShortcutPreference extends Preference{

	public CreateNoticeShortcutPreference(Context context, AttributeSet attrs){
		super(context,attrs);
	}
}
