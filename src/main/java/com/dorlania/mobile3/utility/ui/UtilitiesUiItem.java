package com.dorlania.mobile3.utility.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.utility.items.UtilityItem;

import eu.davidea.b.c_2;
import eu.davidea.flexibleadapter.b.b_2;

public final class UtilitiesUiItem extends b_2
{
	UtilityItem utility;
	public UtilitiesUiItem(UtilityItem utility)
	{ this.utility = utility; }

	@Override
	public final int a()
	{ return R.layout.utility_item; }

	@Override
	public final RecyclerView.x a(View view, eu.davidea.flexibleadapter.b_2 adapter)
	{ return new ViewHolder(view, adapter); }

	@Override
	public final void a(RecyclerView.x holder)
	{
		ViewHolder viewHolder = (ViewHolder) holder;
		viewHolder.nameText.setText(utility.getNameRes());
		viewHolder.descriptionText.setText(utility.getDescriptionRes());
	}

	static class ViewHolder extends c_2
	{
		@BindView(R.id.utility_item_name)
		public TextView nameText;

		@BindView(R.id.utility_item_description)
		public TextView descriptionText;

		public ViewHolder(View view, eu.davidea.flexibleadapter.b_2 adapter)
		{
			super(view, adapter);
			ButterKnife.bind(this, view);
		}

		@Override
		public void onClick(View view)
		{
			super.onClick(view);
			Context context = view.getContext();
			UtilitiesUiItem item = (UtilitiesUiItem) p.l(e());
			context.startActivity(item.utility.createIntent(context));
		}
	}

	@Override
	public final boolean b()
	{ return true; }

	@Override
	public final boolean c()
	{ return false; }

	@Override
	public final boolean d()
	{ return false; }

	@Override
	public final boolean e()
	{ return false; }

	@Override
	public final boolean f()
	{ return false; }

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
