package com.dorlania.mobile3.box.ui;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlania.mobile3.list.ItemClickManager;
import com.dorlania.mobile3.list.SelectionManager;

import java.io.File;

/**
 * Shows the box history cursor, one row per file: its name and its upload time. A checked row is
 * drawn activated. Clicks and long clicks go to clickManager.
 */
final class FilesAdapter extends RecyclerView.Adapter<FilesAdapter.ViewHolder> {
	private final BoxActivity activity;
	FilesAdapterListener itemListener;
	ItemClickManager clickManager;
	SelectionManager selectionManager;
	Cursor cursor;

	FilesAdapter(final BoxActivity activity, final RecyclerView recyclerView) {
		this.activity = activity;
		setHasStableIds(true);
	}

	/** Shows another cursor (null for none); the old one is left to its loader. */
	void swapCursor(final Cursor newCursor) {
		cursor = newCursor;
		notifyDataSetChanged();
		if (itemListener != null) {
			itemListener.onItemsChanged();
		}
	}

	@Override
	public int getItemCount() {
		return cursor == null ? 0 : cursor.getCount();
	}

	@Override
	public long getItemId(final int position) {
		return cursor != null && cursor.moveToPosition(position)
				? cursor.getLong(cursor.getColumnIndex("_id")) : RecyclerView.NO_ID;
	}

	@Override
	public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		return new ViewHolder(LayoutInflater.from(parent.getContext())
				.inflate(android.R.layout.simple_list_item_activated_2, parent, false));
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		if (!cursor.moveToPosition(position)) {
			return;
		}
		holder.nameText.setText(new File(cursor.getString(cursor.getColumnIndex("file"))).getName());
		holder.timeText.setText(DateUtils.formatDateTime(activity,
				cursor.getLong(cursor.getColumnIndex("uploadTimestamp")),
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR));
		holder.itemView.setActivated(selectionManager != null && selectionManager.isItemChecked(position));
	}

	final class ViewHolder extends RecyclerView.ViewHolder
			implements View.OnClickListener, View.OnLongClickListener {
		final TextView nameText;
		final TextView timeText;

		ViewHolder(final View itemView) {
			super(itemView);
			nameText = (TextView) itemView.findViewById(android.R.id.text1);
			timeText = (TextView) itemView.findViewById(android.R.id.text2);
			itemView.setOnClickListener(this);
			itemView.setOnLongClickListener(this);
		}

		@Override
		public void onClick(final View v) {
			if (clickManager != null) {
				clickManager.onItemClick(v, getAdapterPosition());
			}
		}

		@Override
		public boolean onLongClick(final View v) {
			return clickManager != null && clickManager.onItemLongClick(v, getAdapterPosition());
		}
	}
}
