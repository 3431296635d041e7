/*
 * Holds the three heights for a container height animation, so the call to
 * DragReorder.animateHeight can be posted to a view's queue and run later instead of immediately.
 */
package com.dorlania.mobile3.util;

import android.view.ViewGroup;

final class HeightAnimRunnable implements Runnable {
    final ViewGroup group;
    final int originalHeight;
    final int currentHeight;

    final int measuredHeight;

    HeightAnimRunnable(ViewGroup group, int originalHeight, int currentHeight, int measuredHeight) {
        this.group = group;
        this.originalHeight = originalHeight;
        this.currentHeight = currentHeight;
        this.measuredHeight = measuredHeight;
    }

    @Override
    public void run() {
        DragReorder.animateHeight(group, originalHeight, currentHeight, measuredHeight);
    }
}
