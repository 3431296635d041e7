/*
 * Turns flings reported by GestureTouchListener into onSwipeLeft or onSwipeRight calls, which
 * subclasses override. A fling counts only when it is more horizontal than vertical and moves
 * farther than the paging touch slop. Its horizontal speed must also lie strictly between the
 * minimum and maximum fling velocities, all read from ViewConfiguration.
 */
package com.dorlania.mobile3.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public abstract class SwipeListener extends GestureTouchListener
{
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final int pagingTouchSlop;

    public SwipeListener(Context context)
    {
        super(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        pagingTouchSlop = vc.getScaledPagingTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
    }

    public void onSwipeLeft()
    {

    }

    public void onSwipeRight()
    {

    }

    @Override
    public final boolean onFlingGesture(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        try
        {
            float yDiff = e2.getY() - e1.getY();
            float xDiff = e2.getX() - e1.getX();
            float absXVel = Math.abs(velocityX);
            float absYVel = Math.abs(velocityY);
            float absXDiff = Math.abs(xDiff);
            float absYDiff = Math.abs(yDiff);
            if (absXDiff > absYDiff && absXDiff > pagingTouchSlop && absXVel > minFlingVelocity
                    && absXVel < maxFlingVelocity)
            {
                // A negative xDiff means the finger moved left; e.g. going from x=300 to x=100
                // gives -200 and calls onSwipeLeft.
                if (xDiff < 0)
                    onSwipeLeft();
                else
                    onSwipeRight();
            }
        }
        catch (Exception e)
        {
            // An exception while reading the events is printed and reported as unhandled.
            // Otherwise true is returned, even when the fling was not a swipe.
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
