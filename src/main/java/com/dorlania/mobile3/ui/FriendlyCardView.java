/*
 * Card view that reads its max elevation from the CardView styleable, falling back to the current
 * elevation. It always enables compat padding, disables corner-overlap prevention and makes the
 * card clickable.
 */
package com.dorlania.mobile3.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

import com.dorlania.mobile3.R;

public class FriendlyCardView extends CardView {
	public FriendlyCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.CardView, 0, R.style.CardView_Light);
		float elevation = getCardElevation();
		setMaxCardElevation(a.getDimension(5, elevation));
		a.recycle();

		setUseCompatPadding(true);
		setPreventCornerOverlap(false);
		setClickable(true);
	}
}
