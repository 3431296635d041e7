/*
 * ScrollView that measures each child with an unspecified height, so the child can take its full
 * content height and scroll. The width stays constrained by the scroll view's horizontal padding,
 * and in the margins variant also by the child's horizontal margins and the width already used.
 */
package com.dorlania.mobile3.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class FriendlyScrollView extends ScrollView {
	public FriendlyScrollView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void measureChild(final View child, final int parentWidthMeasureSpec, final int parentHeightMeasureSpec) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();

		int childWidthMeasureSpec =
				getChildMeasureSpec(parentWidthMeasureSpec, getPaddingLeft() + getPaddingRight(), lp.width);
		// Passing UNSPECIFIED as both size and mode leaves the size as a mere hint.
		// getChildMeasureSpec then turns a MATCH_PARENT or WRAP_CONTENT height into an unspecified
		// spec, while an exact height stays exact.
		int heightMeasureSpec =
				MeasureSpec.makeMeasureSpec(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		int childHeightMeasureSpec =
				getChildMeasureSpec(heightMeasureSpec, 0, lp.height);

		child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
	}

	@Override
	protected void measureChildWithMargins(final View child, final int parentWidthMeasureSpec, final int widthUsed, final int parentHeightMeasureSpec, final int heightUsed) {
		final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

		final int childWidthMeasureSpec =
				getChildMeasureSpec(parentWidthMeasureSpec, getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin + widthUsed, lp.width);
		final int heightMeasureSpec =
				MeasureSpec.makeMeasureSpec(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		final int childHeightMeasureSpec =
				getChildMeasureSpec(heightMeasureSpec, lp.topMargin + lp.bottomMargin, lp.height);

		child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
	}
}
