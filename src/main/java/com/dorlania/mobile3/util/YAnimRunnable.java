/*
 * Slides a view from a stored Y to its current top over the system's short animation time. getTop
 * is read only when the runnable runs, so posting it lets the new layout settle first.
 */
package com.dorlania.mobile3.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

final class YAnimRunnable implements Runnable {
    final View view;

    final float startY;

    YAnimRunnable(View view, float startY) {
        this.view = view;
        this.startY = startY;
    }

    @Override
    public void run() {
        final Animator animator = ObjectAnimator.ofFloat(view, View.Y, startY, view.getTop());
        animator.setDuration(DragReorder.getAnimDuration(view)).start();
    }
}
