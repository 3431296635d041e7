/*
 * CoordinatorLayout behavior that slides a floating action button away on downward scrolling and
 * back on upward scrolling. It accepts only vertical nested scrolls and creates a
 * SlideVisibilityHelper for the button on the first one. It then sums scroll deltas in
 * scrollOffset to decide when to hide or show.
 */
package com.dorlania.mobile3.ui;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;

public class FabHiddenBehavior extends FloatingActionButton.Behavior {
	public FabHiddenBehavior(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private int scrollOffset;
	private SlideVisibilityHelper visibilityHelper = null;

	@Override
	public final boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes, int type) {
		if (visibilityHelper == null) {
			visibilityHelper = new SlideVisibilityHelper((FloatingActionButton) child);
		}
		return (nestedScrollAxes & View.SCROLL_AXIS_VERTICAL) != 0;
	}

	@Override
	public final void onNestedPreScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dx, int dy, int[] consumed, int type) {
		FloatingActionButton fab = (FloatingActionButton) child;
		// Restart counting when the scroll direction changes
		if ((dy > 0 && scrollOffset < 0) || (dy < 0 && scrollOffset > 0)) {
			scrollOffset = 0;
		}
		scrollOffset += dy;
		// Hides once more than half the button's height has scrolled down, e.g. a 56 px button
		// hides after 29 px; any net upward scroll shows it.
		if (scrollOffset > fab.getHeight() / 2) {
			visibilityHelper.hide();
		} else if (scrollOffset < 0) {
			visibilityHelper.show();
		}
	}
}
