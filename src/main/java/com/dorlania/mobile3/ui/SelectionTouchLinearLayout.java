/*
 * Records in the public clicked flag whether a touch began inside the descendant tagged
 * "selection" and ended within that view's bounds, widened by the system touch slop. onTouchEvent
 * calls getSelectionRect and isWithinSlop, which share one reused hitRect. The event is then
 * always passed on to LinearLayout's own handling.
 */
package com.dorlania.mobile3.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class SelectionTouchLinearLayout extends LinearLayout {

    private boolean touchInside;
    private Rect hitRect = new Rect();

    public boolean clicked;

    public SelectionTouchLinearLayout(final Context context) {
        super(context);
    }

    public SelectionTouchLinearLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectionTouchLinearLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SelectionTouchLinearLayout(final Context context, final AttributeSet attrs, final int defStyle1, final int defStyle2) {
        super(context, attrs, defStyle1, defStyle2);
    }

    /**
     * Converts the tagged view's hit rect, which is relative to its parent, into this layout's
     * coordinates. It adds each ancestor's left and top until this layout is reached, so left 10
     * inside a child at left 20 gives left 30.
     */
    private void getSelectionRect(final Rect rect) {
        final View selectionView = findViewWithTag("selection");
        selectionView.getHitRect(rect);
        View parentView = (View) selectionView.getParent();
        while (parentView != this) {
            rect.offset(parentView.getLeft(), parentView.getTop());
            parentView = (View) parentView.getParent();
        }
    }

    private boolean isWithinSlop(final MotionEvent event) {
        final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        getSelectionRect(hitRect);
        // A negative inset grows each side, so with slop 8 the rect (30,0,100,50) becomes
        // (22,-8,108,58).
        hitRect.inset(-touchSlop, -touchSlop);
        return hitRect.contains((int) event.getX(), (int) event.getY());
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        final int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // clicked keeps its value until the next down. A down outside the exact rect, without
            // slop, leaves tracking off for the whole gesture.
            clicked = false;
            getSelectionRect(hitRect);
            touchInside = hitRect.contains((int) event.getX(), (int) event.getY());
        }
        else if (touchInside) {
            switch (action) {
            case MotionEvent.ACTION_UP:
                clicked = isWithinSlop(event);
                touchInside = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a move leaves the widened rect, tracking stops and a later return does not
                // restore it, so the up cannot set clicked.
                touchInside = isWithinSlop(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                touchInside = false;
                break;
            }
        }
        return super.onTouchEvent(event);
    }
}
