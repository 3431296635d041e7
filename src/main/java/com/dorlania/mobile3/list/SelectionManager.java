package com.dorlania.mobile3.list;

import android.support.v7.widget.RecyclerView;

import java.util.Set;
import java.util.TreeSet;

/**
 * The checked positions of a RecyclerView's items. Checking an item in SINGLE mode unchecks the
 * others. The adapter is told about every position whose state changes, so it can redraw it
 * (isItemChecked gives the state to bind).
 */
public final class SelectionManager {
	public final RecyclerView recyclerView;
	private final RecyclerView.Adapter<?> adapter;
	public SelectionMode selectionMode = SelectionMode.SINGLE;
	/** In ascending order. */
	public final Set<Integer> selectedPositions = new TreeSet<>();

	public SelectionManager(final RecyclerView recyclerView, final RecyclerView.Adapter<?> adapter) {
		this.recyclerView = recyclerView;
		this.adapter = adapter;
	}

	public boolean isItemChecked(final int position) {
		return selectedPositions.contains(position);
	}

	public void setItemChecked(final int position, final boolean checked) {
		if (checked && selectionMode == SelectionMode.SINGLE) {
			for (final Integer other : selectedPositions.toArray(new Integer[0])) {
				if (other != position) {
					selectedPositions.remove(other);
					adapter.notifyItemChanged(other);
				}
			}
		}
		if (checked ? selectedPositions.add(position) : selectedPositions.remove(position)) {
			adapter.notifyItemChanged(position);
		}
	}

	public void clearSelection() {
		if (!selectedPositions.isEmpty()) {
			selectedPositions.clear();
			adapter.notifyDataSetChanged();
		}
	}

	/** Replaces the checked positions, as when a saved state is restored. */
	public void setSelectedPositions(final Set<Integer> positions) {
		selectedPositions.clear();
		selectedPositions.addAll(positions);
		adapter.notifyDataSetChanged();
	}
}
