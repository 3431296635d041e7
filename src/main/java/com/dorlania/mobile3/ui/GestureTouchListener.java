package com.dorlania.mobile3.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Routes touches through a gesture detector and hands flings to onFlingGesture, which subclasses
 * override. The default handles nothing.
 */
public abstract class GestureTouchListener implements View.OnTouchListener
{
    private final android.support.v4.view.GestureDetectorCompat gestureDetector;

    public GestureTouchListener(Context context)
    {
        this.gestureDetector = new android.support.v4.view.GestureDetectorCompat(context, new FlingGestureListener());
        gestureDetector.setIsLongpressEnabled(false);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // The detector's answer is returned as is, so the view treats the touch as consumed
        // whenever it reports true.
        return gestureDetector.onTouchEvent(event);
    }

    public boolean onFlingGesture(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        return false;
    }

    private final class FlingGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onDown(MotionEvent e)
        {
            //Accept the gesture so that later events, and the fling, reach this listener
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            return onFlingGesture(e1, e2, velocityX, velocityY);
        }
    }
}
