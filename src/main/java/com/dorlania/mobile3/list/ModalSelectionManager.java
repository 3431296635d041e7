package com.dorlania.mobile3.list;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;

/**
 * Runs a contextual action mode while items are checked: checking the first item opens it,
 * unchecking the last one (or clearing the selection) closes it, and while it is open a click on
 * an item toggles the item instead of reaching the click listener.
 */
public final class ModalSelectionManager {
	final SelectionManager selectionManager;
	private final AppCompatActivity activity;
	private final ModalChoiceListener listener;
	/** The open action mode, or null. */
	public ActionMode actionMode;
	public ActionMode.Callback actionModeCallback;

	public <A extends AppCompatActivity & ModalChoiceListener> ModalSelectionManager(
			final ItemClickManager clickManager, final SelectionManager selectionManager, final A host) {
		this.selectionManager = selectionManager;
		this.activity = host;
		this.listener = host;
		clickManager.modalSelectionManager = this;
	}

	public void setItemChecked(final int position, final boolean checked) {
		selectionManager.setItemChecked(position, checked);
		onSelectionChanged();
		if (actionMode != null) {
			listener.onItemCheckedStateChanged(actionMode, position, checked);
		}
	}

	/**
	 * Opens the action mode when items are checked and none is open, and closes it when nothing
	 * is checked.
	 */
	public void onSelectionChanged() {
		if (selectionManager.selectedPositions.isEmpty()) {
			if (actionMode != null) {
				actionMode.finish();
			}
		} else if (actionMode == null) {
			actionMode = activity.startSupportActionMode(actionModeCallback);
		}
	}

	/** A click while the action mode is open toggles the item and is used up. */
	boolean onItemClick(final int position) {
		if (actionMode == null) {
			return false;
		}
		setItemChecked(position, !selectionManager.isItemChecked(position));
		return true;
	}
}
