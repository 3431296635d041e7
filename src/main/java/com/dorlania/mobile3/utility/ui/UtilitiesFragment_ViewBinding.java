/*
 * ButterKnife binding for UtilitiesFragment. The constructor looks up utilities_list as a
 * RecyclerView and fails if it is absent, and unbind clears it again.
 */
package com.dorlania.mobile3.utility.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.main.ui.MainFragment_ViewBinding;

public class UtilitiesFragment_ViewBinding extends MainFragment_ViewBinding
{
	private UtilitiesFragment fragment;

	public UtilitiesFragment_ViewBinding(UtilitiesFragment fragment, View view)
	{
		super(fragment, view);
		this.fragment = fragment;
		fragment.utilitiesList = Utils.findRequiredViewAsType(view, R.id.utilities_list, "field 'utilitiesList'", RecyclerView.class);
	}

	@Override
	public void unbind()
	{
		UtilitiesFragment fragment = this.fragment;
		if(fragment == null) { throw new IllegalStateException("Bindings already cleared."); }
		// Nulled before the field is cleared, so a repeated unbind fails at the check above.
		this.fragment = null;

		fragment.utilitiesList = null;

		super.unbind();
	}
}
