/*
 * Wraps each registry entry in a UtilitiesUiItem, keeping registry order, so the list can feed the
 * adapter. Each new holder rebuilds the registry and reads the account again.
 */
package com.dorlania.mobile3.utility.logic;

import android.content.Context;

import com.dorlania.mobile3.utility.items.UtilityItem;
import com.dorlania.mobile3.utility.items.UtilityRegistry;
import com.dorlania.mobile3.utility.ui.UtilitiesUiItem;

import java.util.ArrayList;
import java.util.List;

public final class UtilityListHolder
{
	private Context context;
	public List<UtilitiesUiItem> items;
	public UtilityListHolder(Context context)
	{
		this.context = context;
		items = new ArrayList<>();

		UtilityRegistry registry = new UtilityRegistry(context);
		for(UtilityItem util : registry.utilities)
		{ items.add(new UtilitiesUiItem(util)); }
	}
}
