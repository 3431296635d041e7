/*
 * Draws a count badge, a filled circle with centred white text, and installs it into one layer of
 * a LayerDrawable so that an icon shows a number. setBadgeCount is the only way to obtain one. It
 * reuses the badge already in that layer when present, so repeated calls only change the text.
 * Sizes come from dimension resources and the circle colour from a themed attribute.
 */
package com.dorlania.mobile3.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.dorlania.mobile3.R;

public final class BadgeDrawable extends Drawable {
	private String text;
	private final Rect textBounds = new Rect();
	private final Paint textPaint;
	private final Paint circlePaint;
	/**
	 * These are static, so each new badge overwrites the sizes that every existing badge draws
	 * with.
	 */
	private static float badgeTextSize;
	private static float badgeIconRadius;

	private BadgeDrawable(Context context) {
		text = "1";
		badgeTextSize = context.getResources().getDimension(R.dimen.badge_text_size);
		textPaint = new Paint();
		textPaint.setAlpha(255);
		textPaint.setColor(Color.WHITE);
		textPaint.setAntiAlias(true);
		textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
		textPaint.setTextSize(badgeTextSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		badgeIconRadius = context.getResources().getDimension(
				R.dimen.badge_icon_size);
		circlePaint = new Paint();
		circlePaint.setAlpha(255);
		final TypedArray a = context.obtainStyledAttributes(R.styleable.mobile3);
		final int iconBadgeColor = a.getInt(124, 0);
		a.recycle();
		circlePaint.setColor(iconBadgeColor);
		circlePaint.setAntiAlias(true);
		circlePaint.setStyle(Paint.Style.FILL);
	}

	public static void setBadgeCount(LayerDrawable icon, int count, Context context) {
		BadgeDrawable badge;
		Drawable getDrawableReuse = icon
				.findDrawableByLayerId(R.id.notification_icon_badge);
		if (getDrawableReuse != null
				&& getDrawableReuse instanceof BadgeDrawable) {
			badge = (BadgeDrawable) getDrawableReuse;
		} else {
			badge = new BadgeDrawable(context);
		}
		// On reuse only the text changes; the paints keep the values set when the badge was first
		// built.
		badge.text = Integer.toString(count);
		badge.invalidateSelf();
		// mutate() keeps the layer change from reaching other drawables that share this icon's
		// constant state.
		icon.mutate();
		icon.setDrawableByLayerId(R.id.notification_icon_badge, badge);
	}

	@Override
	public void draw(Canvas canvas) {
		textPaint.getTextBounds(text, 0, text.length(), textBounds);
		final int textHeight = textBounds.bottom - textBounds.top;
		final Rect bounds = getBounds();
		// The circle centre sits 20 px left of the right edge and 10 px below the top, so bounds
		// 0,0,48,48 give (28,10). The text is centred on the same x, with its baseline at the top
		// plus the measured glyph height.
		canvas.drawCircle(bounds.right - 20, bounds.top + 10,
				badgeIconRadius, circlePaint);
		canvas.drawText(text, bounds.right - 20, bounds.top + textHeight,
				textPaint);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

	@Override
	public void setAlpha(int alpha) {
		textPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}
}
