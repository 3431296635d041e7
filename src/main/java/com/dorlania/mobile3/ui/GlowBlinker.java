/*
 * Toggles a GlowView's activated state and reposts itself after activeDuration or inactiveDuration
 * plus delayOffset, so 400 plus 100 waits 500 ms, until animating is false.
 */
package com.dorlania.mobile3.ui;

public final class GlowBlinker implements Runnable {

    final GlowView view;

    public GlowBlinker(GlowView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        if (!view.animating) return;
        boolean nowActivated = !view.isActivated();
        view.setActivated(nowActivated);
        int delay;
        if (nowActivated) {
            delay = view.activeDuration;
        } else {
            delay = view.inactiveDuration;
        }
        delay = delay + view.delayOffset;
        view.postDelayed(this, delay);
    }
}
