/*
 * FrameLayout whose onInterceptTouchEvent can be forced to true with setInterceptingTouch. While
 * the flag is set, touches go to this layout instead of its children.
 */
package com.dorlania.mobile3.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public final class InterceptTouchFrameLayout extends FrameLayout
{
    private boolean interceptingTouch = false;

    public InterceptTouchFrameLayout(Context context)
    {
        super(context);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev)
    {
        return interceptingTouch || super.onInterceptTouchEvent(ev);
    }

    public final void setInterceptingTouch(boolean interceptingTouch)
    {
        this.interceptingTouch = interceptingTouch;
    }
}
