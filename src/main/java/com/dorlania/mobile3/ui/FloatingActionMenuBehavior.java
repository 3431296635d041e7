/*
 * CoordinatorLayout behavior that keeps a FloatingActionMenu above a Snackbar. layoutDependsOn
 * ties it to any SnackbarLayout, and each time that view moves the menu is repositioned just above
 * it.
 */
package com.dorlania.mobile3.ui;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.github.clans.fab.FloatingActionMenu;

public class FloatingActionMenuBehavior extends CoordinatorLayout.Behavior {
	public FloatingActionMenuBehavior() {
	}

	public FloatingActionMenuBehavior(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final boolean onDependentViewChanged(CoordinatorLayout parent, View view, View dependency) {
		FloatingActionMenu child = (FloatingActionMenu) view;
		// The menu's top becomes the snackbar's top minus the menu height and its bottom margin; a
		// snackbar at y 0 is ignored.
		if (dependency.getY() != 0)
			child.setY(dependency.getY() - child.getHeight() - ((ViewGroup.MarginLayoutParams) child.getLayoutParams()).bottomMargin);
		return true;
	}

	@Override
	public final boolean layoutDependsOn(CoordinatorLayout parent, View view, View dependency) {
		return dependency instanceof Snackbar.SnackbarLayout;
	}
}
