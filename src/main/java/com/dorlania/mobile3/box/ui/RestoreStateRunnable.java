package com.dorlania.mobile3.box.ui;

import android.os.Bundle;

import com.dorlania.mobile3.list.ModalSelectionManagerState;
import com.dorlania.mobile3.list.SelectionManagerState;
import com.dorlania.mobile3.ui.FabAnimatorState;

/**
 * Puts back what BoxActivity.onSaveInstanceState saved: the selection, the action mode if it was
 * open, and a hidden download FAB.
 */
final class RestoreStateRunnable implements Runnable {
	private final BoxActivity activity;
	private final Bundle inState;

	RestoreStateRunnable(final BoxActivity activity, final Bundle inState) {
		this.activity = activity;
		this.inState = inState;
	}

	@Override
	public void run() {
		final SelectionManagerState selectionManagerState =
				inState.getParcelable("historySelectionManagerState");
		if (selectionManagerState != null) {
			if (selectionManagerState.selectionMode != null) {
				activity.selectionManager.selectionMode = selectionManagerState.selectionMode;
			}
			activity.selectionManager.setSelectedPositions(selectionManagerState.selectedPositions);
		}
		final ModalSelectionManagerState modalSelectionManagerState =
				inState.getParcelable("historyModalSelectionManagerState");
		if (modalSelectionManagerState != null && modalSelectionManagerState.actionModeStarted) {
			activity.modalSelectionManager.onSelectionChanged();
		}
		final FabAnimatorState fabAnimatorState = inState.getParcelable("downloadFabAnimatorState");
		if (fabAnimatorState != null && !fabAnimatorState.shown) {
			activity.downloadFabAnimator.hide();
		}
	}
}
