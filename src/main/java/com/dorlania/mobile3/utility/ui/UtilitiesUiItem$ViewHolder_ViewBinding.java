/*
 * ButterKnife binding for the list row holder. The constructor fills nameText and descriptionText
 * from the row view and throws if either id is missing; unbind nulls them.
 */
package com.dorlania.mobile3.utility.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorlania.mobile3.R;

public class UtilitiesUiItem$ViewHolder_ViewBinding implements Unbinder
{
	private UtilitiesUiItem.ViewHolder holder;

	public UtilitiesUiItem$ViewHolder_ViewBinding(UtilitiesUiItem.ViewHolder holder, View view)
	{
		this.holder = holder;
		holder.nameText = Utils.findRequiredViewAsType(view, R.id.utility_item_name, "field 'nameText'", TextView.class);
		holder.descriptionText = Utils.findRequiredViewAsType(view, R.id.utility_item_description, "field 'descriptionText'", TextView.class);
	}

	@Override
	public void unbind()
	{
		UtilitiesUiItem.ViewHolder holder = this.holder;
		// The holder reference is the only guard: a second unbind finds it null and throws.
		if(holder == null) { throw new IllegalStateException("Bindings already cleared."); }
		this.holder = null;

		holder.nameText = null;
		holder.descriptionText = null;
	}
}
