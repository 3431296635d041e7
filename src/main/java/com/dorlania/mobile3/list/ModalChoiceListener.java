package com.dorlania.mobile3.list;

import android.support.v7.view.ActionMode;

/**
 * The host of a ModalSelectionManager: it runs the contextual action mode that is open while items
 * are checked, and hears of each item checked or unchecked meanwhile.
 */
public interface ModalChoiceListener extends ActionMode.Callback {
	void onItemCheckedStateChanged(ActionMode mode, int position, boolean checked);
}
