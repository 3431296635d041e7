/*
 * Shows and hides a view by animating translationY between 0 and the parent's height, so hiding
 * slides it down out of the parent. The hidden flag turns repeated calls into no-ops. It starts
 * false, so a show() before any hide() does nothing.
 */
package com.dorlania.mobile3.ui;

import android.view.View;

public final class SlideVisibilityHelper
{
    private final View view;
    private final int animationDuration;
    private boolean hidden;

    public SlideVisibilityHelper(View view)
    {
        this.view = view;
        // Duration comes from the platform's medium animation time resource.
        animationDuration = view.getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime);
    }

    public final void show()
    {
        if (! hidden)
            return;
        hidden = false;
        view.animate()
                .translationY(0)
                .setDuration(animationDuration)
                .setInterpolator(new android.support.v4.view.animation.LinearOutSlowInInterpolator())
                .start();
    }

    public final void hide()
    {
        if (hidden)
            return;
        view.animate()
                .translationY(((View)view.getParent()).getHeight())
                .setDuration(animationDuration)
                .setInterpolator(new android.support.v4.view.animation.FastOutLinearInInterpolator())
                .start();
        hidden = true;
    }
}
