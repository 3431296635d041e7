package com.dorlania.mobile3.ui;

import android.support.design.widget.FloatingActionButton;

/**
 * Shows and hides a FAB with the design library's scale animation; shown tells its last state.
 */
public final class FabAnimator {
    private final FloatingActionButton fab;
    public boolean shown = true;

    public FabAnimator(FloatingActionButton fab) {
        this.fab = fab;
    }

    public final void show() {
        shown = true;
        fab.show();
    }

    public final void hide() {
        shown = false;
        fab.hide();
    }
}
