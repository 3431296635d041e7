/*
 * Slides the controller's footer into view: it starts the footer pushed down by the parent's
 * height minus the footer's top, then animates its translation back to zero over animDuration.
 */
package com.dorlania.mobile3.home.edit;

import android.animation.ObjectAnimator;
import android.view.View;

public final class FooterSlideInRunnable implements Runnable {
    final HomeEditBarsController controller;
    public FooterSlideInRunnable(HomeEditBarsController controller) {
        this.controller = controller;
    }
    @Override
    public final void run() {
        // Example: with a parent 1920 px tall and a footer top at 1800, the start offset is 120,
        // which puts the footer's top edge at 1920, just below the visible area.
        ObjectAnimator.ofFloat(controller.footerView, View.TRANSLATION_Y,
                ((View)controller.footerView.getParent()).getHeight() - controller.footerView.getTop(), 0)
                .setDuration(controller.animDuration).start();
    }
}
