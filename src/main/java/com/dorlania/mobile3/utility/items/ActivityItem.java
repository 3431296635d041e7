/*
 * A utility entry that launches one fixed activity class. The name and description resource ids
 * are kept by the base class.
 */
package com.dorlania.mobile3.utility.items;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class ActivityItem extends BaseUtilityItem
{
	private Class<? extends Activity> activityClass;

	public ActivityItem(int nameRes, int descriptionRes,
			Class<? extends Activity> activityClass)
	{
		super(nameRes, descriptionRes);
		this.activityClass = activityClass;
	}

	@Override
	public final Intent createIntent(Context context)
	{
		return new Intent(context, activityClass);
	}
}
