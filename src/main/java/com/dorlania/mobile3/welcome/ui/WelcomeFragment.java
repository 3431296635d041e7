/*
 * First welcome page: a plain layout whose root view counts swipes, and every second swipe in
 * either direction calls WelcomeActivity.activateGlow to pulse the Next button. getView() is
 * already set here because onActivityCreated runs after onCreateView, and the host must be a
 * WelcomeActivity for the cast.
 */
package com.dorlania.mobile3.welcome.ui;

import android.os.Bundle;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.ui.SwipeListener;

public final class WelcomeFragment extends LayoutFragment {

    public WelcomeFragment() {
        super(R.layout.welcome_welcome_fragment);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        (getView()).setOnTouchListener(new SwipeListener(getActivity()) {

            private int swipeCount = 0;

            @Override
            public void onSwipeLeft() {
                // Left and right share one counter: swipes 1 and 3 return here, while swipes 2 and
                // 4 reset it to 0 and reach activateGlow.
                if ((++swipeCount) != 2) {
                    return;
                }
                swipeCount = 0;
                ((WelcomeActivity) WelcomeFragment.this.getActivity()).activateGlow();
            }

            @Override
            public void onSwipeRight() {
                onSwipeLeft();
            }
        });
    }
}
