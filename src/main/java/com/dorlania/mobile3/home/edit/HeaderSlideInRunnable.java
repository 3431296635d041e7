/*
 * Slides the controller's header into view: it starts the header moved up by its own bottom
 * coordinate, so it sits fully above the top edge, and animates it back to zero translation.
 */
package com.dorlania.mobile3.home.edit;

import android.animation.ObjectAnimator;
import android.view.View;

public final class HeaderSlideInRunnable implements Runnable {
    final HomeEditBarsController controller;
    public HeaderSlideInRunnable(HomeEditBarsController controller) {
        this.controller = controller;
    }
    @Override
    public final void run() {
        ObjectAnimator.ofFloat(controller.headerView, View.TRANSLATION_Y, -controller.headerView.getBottom(), 0)
                .setDuration(controller.animDuration).start();
    }
}
