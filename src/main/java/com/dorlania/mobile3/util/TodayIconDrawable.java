/*
 * updateDayIcon is the only way to get an instance. It reuses the drawable already in the
 * today_icon_day layer, or creates a new one, then sets its text from the calendar and puts it
 * back into the mutated layer drawable. draw then centers that text inside the drawable's bounds.
 */
package com.dorlania.mobile3.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.dorlania.mobile3.R;

import java.util.Calendar;

/**
 * Draws the current day of month into the today icon's layer list.
 */

public final class TodayIconDrawable extends Drawable {

    /**
     * The field is static, so each construction overwrites it with the dimension resource for all
     * instances.
     */
    private static float textSize = 12F;
    private final Paint paint;
    private final Rect textBounds = new Rect();
    private String text = "1";

    private TodayIconDrawable(Context context) {
        textSize = context.getResources().getDimension(R.dimen.today_icon_text_size);
        paint = new Paint();
        paint.setAlpha(255);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public static void updateDayIcon(LayerDrawable today, Context context) {
        final Drawable drawable = today.findDrawableByLayerId(R.id.today_icon_day);
        final TodayIconDrawable newDay;
        if (drawable != null && drawable instanceof TodayIconDrawable) {
            newDay = (TodayIconDrawable) drawable;
        } else {
            newDay = new TodayIconDrawable(context);
        }
        newDay.text = Integer.toString(java.util.Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        newDay.invalidateSelf(); // force redraw
        // Mutating first keeps the layer replacement from affecting other drawables that share
        // this icon's constant state.
        today.mutate();
        today.setDrawableByLayerId(R.id.today_icon_day, newDay);
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public void draw(Canvas canvas) {
        paint.getTextBounds(text, 0, text.length(), textBounds);
        final int textHeight = textBounds.bottom - textBounds.top;
        // With bounds 48 tall and text 16 tall, the baseline falls at (48 + 16 + 10) / 2 = 37. The
        // x position is half the right edge, and center alignment places the text around that
        // point.
        final Rect bounds = getBounds();
        // align text to center
        canvas.drawText(text, bounds.right / 2, (bounds.bottom + textHeight + 10) / 2F, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }
}
