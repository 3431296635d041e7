package com.dorlania.mobile3.box.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorlania.mobile3.list.ItemClickManager;

/**
 * A long click outside the action mode checks the item, which opens the action mode.
 */
final class FileLongClickListener implements ItemClickManager.OnItemLongClickListener {
	private final BoxActivity activity;

	FileLongClickListener(final BoxActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(final RecyclerView parent, final View view, final int position, final long id) {
		if (activity.modalSelectionManager.actionMode != null) {
			return false;
		}
		activity.modalSelectionManager.setItemChecked(position, true);
		return true;
	}
}
