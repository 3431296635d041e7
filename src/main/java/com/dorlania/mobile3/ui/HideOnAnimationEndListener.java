/*
 * Animator listener that sets the given AnimatedContentLoadingProgressBar to GONE once the
 * animation it is attached to ends, so the bar stops taking layout space.
 */
package com.dorlania.mobile3.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class HideOnAnimationEndListener extends AnimatorListenerAdapter {
	final AnimatedContentLoadingProgressBar bar;

	public HideOnAnimationEndListener(AnimatedContentLoadingProgressBar bar) {
		this.bar = bar;
	}

	@Override
	public final void onAnimationEnd(Animator animation) {
		bar.setVisibility(View.GONE);
	}
}
