/*
 * LinearLayout that offers every incoming touch event to an optional listener before its normal
 * dispatch. When the listener returns true, the event is consumed and neither the layout nor its
 * children see it.
 */
package com.dorlania.mobile3.homework.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class TouchableLinearLayout extends LinearLayout {

    public interface TouchListener {
        boolean onTouch(MotionEvent event);
    }

    TouchListener mListener;

    public TouchableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        if (mListener != null && mListener.onTouch(ev)) {
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    public void setMyOnTouchListener(TouchListener l) {
        mListener = l;
    }
}
