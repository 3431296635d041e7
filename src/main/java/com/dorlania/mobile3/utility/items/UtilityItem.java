/*
 * A list entry: name and description string ids, plus the intent to launch.
 */
package com.dorlania.mobile3.utility.items;

import android.content.Context;
import android.content.Intent;

public interface UtilityItem
{
	int getNameRes();
	int getDescriptionRes();
	Intent createIntent(Context context);
}
