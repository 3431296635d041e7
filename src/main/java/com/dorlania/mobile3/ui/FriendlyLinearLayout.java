/*
 * LinearLayout that accepts android:dividerHeight from XML and exposes the divider height through
 * a getter and setter. Both read and write LinearLayout's private mDividerHeight field by
 * reflection.
 */
package com.dorlania.mobile3.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.lang.reflect.Field;

public class FriendlyLinearLayout extends LinearLayout {
	private static final int[] dividerAttrs = {android.R.attr.dividerHeight};

	public FriendlyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, dividerAttrs);
		int dividerHeight = a.getDimensionPixelSize(0, 0);
		// Zero, which is also the value when the attribute is missing, leaves the field untouched.
		if (dividerHeight != 0)
			setDividerHeight(dividerHeight);
		a.recycle();
	}

	// LinearLayout keeps the divider height in a private field, so it is accessed via reflection
	private int readIntField(String name) {
		try {
			Field field = LinearLayout.class.getDeclaredField(name);
			field.setAccessible(true);
			return field.getInt(this);
		} catch (IllegalAccessException | NoSuchFieldException e) {
			// A renamed or absent field surfaces as an unchecked RuntimeException wrapping the
			// cause.
			throw new RuntimeException(e);
		}
	}

	public int getDividerHeight() {
		return readIntField("mDividerHeight");
	}

	public void setDividerHeight(int height) {
		try {
			Field field = LinearLayout.class.getDeclaredField("mDividerHeight");
			field.setAccessible(true);
			field.setInt(this, height);
		} catch (IllegalAccessException | NoSuchFieldException e) {
			throw new RuntimeException(e);
		}
		// Layout is requested because writing the field directly bypasses any relayout the
		// framework would trigger.
		requestLayout();
	}
}
