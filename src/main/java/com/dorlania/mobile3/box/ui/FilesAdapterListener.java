package com.dorlania.mobile3.box.ui;

/**
 * Hears when BoxActivity's list gets new rows: an open action mode is refreshed, because its
 * title names the checked file from the cursor.
 */
final class FilesAdapterListener {
	private final BoxActivity activity;

	FilesAdapterListener(final BoxActivity activity) {
		this.activity = activity;
	}

	void onItemsChanged() {
		if (activity.modalSelectionManager != null && activity.modalSelectionManager.actionMode != null) {
			activity.modalSelectionManager.actionMode.invalidate();
		}
	}
}
