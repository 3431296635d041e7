package com.dorlania.mobile3.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Hands the clicks and long clicks on a RecyclerView's items (reported by the adapter's view
 * holders) to the listeners, with the item's position and id. While a ModalSelectionManager's
 * action mode is open, clicks go to it instead.
 */
public final class ItemClickManager {
	private final RecyclerView recyclerView;
	private final RecyclerView.Adapter<?> adapter;
	public OnItemClickListener clickListener;
	public OnItemLongClickListener longClickListener;
	ModalSelectionManager modalSelectionManager;

	public interface OnItemClickListener {
		void onItemClick(RecyclerView parent, View view, int position, long id);
	}

	public interface OnItemLongClickListener {
		boolean onItemLongClick(RecyclerView parent, View view, int position, long id);
	}

	public ItemClickManager(final RecyclerView recyclerView, final RecyclerView.Adapter<?> adapter) {
		this.recyclerView = recyclerView;
		this.adapter = adapter;
	}

	public void onItemClick(final View view, final int position) {
		if (position == RecyclerView.NO_POSITION
				|| modalSelectionManager != null && modalSelectionManager.onItemClick(position)) {
			return;
		}
		if (clickListener != null) {
			clickListener.onItemClick(recyclerView, view, position, adapter.getItemId(position));
		}
	}

	public boolean onItemLongClick(final View view, final int position) {
		return position != RecyclerView.NO_POSITION && longClickListener != null
				&& longClickListener.onItemLongClick(recyclerView, view, position, adapter.getItemId(position));
	}
}
