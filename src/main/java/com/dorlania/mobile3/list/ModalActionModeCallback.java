package com.dorlania.mobile3.list;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The action mode callback of a ModalSelectionManager: it hands each call on to the host and,
 * when the action mode ends, forgets it and clears the selection.
 */
public final class ModalActionModeCallback implements ActionMode.Callback {
	private final ModalSelectionManager modalSelectionManager;
	private final ModalChoiceListener listener;

	public ModalActionModeCallback(final ModalSelectionManager modalSelectionManager,
	                               final ModalChoiceListener listener) {
		this.modalSelectionManager = modalSelectionManager;
		this.listener = listener;
	}

	@Override
	public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
		modalSelectionManager.actionMode = mode;
		return listener.onCreateActionMode(mode, menu);
	}

	@Override
	public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
		return listener.onPrepareActionMode(mode, menu);
	}

	@Override
	public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
		return listener.onActionItemClicked(mode, item);
	}

	@Override
	public void onDestroyActionMode(final ActionMode mode) {
		listener.onDestroyActionMode(mode);
		modalSelectionManager.actionMode = null;
		modalSelectionManager.selectionManager.clearSelection();
	}
}
