/*
 * Progress bar whose delayedShow runnable, once posted, makes the bar visible and animates its
 * alpha to 1 over the platform short animation time, unless it is already fully opaque. Callers
 * track a pending post through postedShow, and attaching or detaching the view removes any pending
 * delayedShow.
 */
package com.dorlania.mobile3.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Progress bar that delayedShow fades in to full alpha. postedShow is cleared each time the
 * runnable runs.
 */
public class AnimatedContentLoadingProgressBar extends ProgressBar {
	public boolean postedShow = false;
	public final Runnable delayedShow = new Runnable() {
		public final void run() {
			if (getAlpha() != 1.0f) {
				setVisibility(View.VISIBLE);
				animate()
						.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
						.alpha(1f);
			}
			postedShow = false;
		}
	};

	public AnimatedContentLoadingProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		removeCallbacks(delayedShow);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		removeCallbacks(delayedShow);
	}
}
