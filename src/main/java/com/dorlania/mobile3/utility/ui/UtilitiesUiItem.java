/*
 * Adapter item that shows one utility entry in a row and launches it on tap. bindViewHolder copies
 * the entry's two string ids into the row's text views. The ViewHolder's onClick looks the item up
 * by adapter position and starts the intent that the entry builds. Rows are always enabled and
 * visible, and never selectable, draggable or swipeable.
 */
package com.dorlania.mobile3.utility.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.utility.items.UtilityItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public final class UtilitiesUiItem extends AbstractFlexibleItem
{
	UtilityItem utility;
	public UtilitiesUiItem(UtilityItem utility)
	{ this.utility = utility; }

	@Override
	public final int getLayoutRes()
	{ return R.layout.utility_item; }

	@Override
	public final RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter adapter)
	{ return new ViewHolder(view, adapter); }

	@Override
	public final void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads)
	{
		// The cast holds because createViewHolder always returns this ViewHolder type.
		ViewHolder viewHolder = (ViewHolder) holder;
		viewHolder.nameText.setText(utility.getNameRes());
		viewHolder.descriptionText.setText(utility.getDescriptionRes());
	}

	static class ViewHolder extends FlexibleViewHolder
	{
		@BindView(R.id.utility_item_name)
		public TextView nameText;

		@BindView(R.id.utility_item_description)
		public TextView descriptionText;

		public ViewHolder(View view, FlexibleAdapter adapter)
		{
			super(view, adapter);
			ButterKnife.bind(this, view);
		}

		@Override
		public void onClick(View view)
		{
			super.onClick(view);
			Context context = view.getContext();
			// The item is looked up at click time, so a recycled row launches whichever entry it
			// currently shows.
			UtilitiesUiItem item = (UtilitiesUiItem) mAdapter.getItem(getAdapterPosition());
			context.startActivity(item.utility.createIntent(context));
		}
	}

	@Override
	public final boolean isEnabled()
	{ return true; }

	@Override
	public final boolean isHidden()
	{ return false; }

	@Override
	public final boolean isSelectable()
	{ return false; }

	@Override
	public final boolean isDraggable()
	{ return false; }

	@Override
	public final boolean isSwipeable()
	{ return false; }

	/**
	 * Two rows are equal when their entries are equal. The entry classes shown here do not
	 * override equals, so this means the same entry object.
	 */
	@Override
	public final boolean equals(Object o)
	{
		if(o == null)
		{ return false; }
		if(o == this)
		{ return true; }
		if(!(o instanceof UtilitiesUiItem))
		{ return false; }
		UtilitiesUiItem other = (UtilitiesUiItem) o;
		return utility.equals(other.utility);
	}
}
