/*
 * Shows the utilities list. After the layout is inflated and bound, it builds a UtilityListHolder
 * from the current context and hands its items to a FlexibleItemAdapter on a RecyclerView with
 * dividers. The list is rebuilt each time the view is created, so account-dependent entries match
 * the account at that moment. Toolbar options and title are set in onCreate, before the view
 * exists.
 */
package com.dorlania.mobile3.utility.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.main.ui.MainFragment;
import com.dorlania.mobile3.recyclerview.FlexibleItemAdapter;
import com.dorlania.mobile3.util.AdapterHelper;
import com.dorlania.mobile3.utility.logic.UtilityListHolder;

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

public class UtilitiesFragment extends MainFragment
{
	@BindView(R.id.utilities_list)
	RecyclerView utilitiesList;

	private FlexibleItemAdapter<UtilitiesUiItem> adapter;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
	                               Bundle savedInstanceState)
	{ return inflater.inflate(R.layout.utilities_fragment, container, false); }

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Must run before utilitiesList is used below, because the binding is what fills that
		// field.
		ButterKnife.bind(this, view);

		UtilityListHolder utilityListHolder = new UtilityListHolder(getContext());
		adapter = new FlexibleItemAdapter<>(utilityListHolder.items);
		SmoothScrollLinearLayoutManager layoutManager =
				new SmoothScrollLinearLayoutManager(getContext());
		utilitiesList.addItemDecoration(new eu.davidea.flexibleadapter.common.FlexibleItemDecoration(getActivity()).withDefaultDivider());
		utilitiesList.setLayoutManager(layoutManager);
		utilitiesList.setHasFixedSize(true);
		AdapterHelper.configure(adapter);
		utilitiesList.setAdapter(adapter);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setActionBarOptions(14);
		setToolbarTitleRes(R.string.utilities_title);
	}
}
