package com.dorlania.mobile3.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dorlania.mobile3.R;

/**
 * A filled circle, in the theme's accent colour unless set, with short white text centred on it.
 * The text shrinks to fit the circle.
 */
public class TextCircleView extends View {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text;

    public TextCircleView(Context context) {
        this(context, null);
    }

    public TextCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setColor(ThemeHelper.getThemeColor(context, R.attr.colorAccent, Color.GRAY));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final float width = getWidth() - getPaddingLeft() - getPaddingRight();
        final float height = getHeight() - getPaddingTop() - getPaddingBottom();
        final float diameter = Math.min(width, height);
        final float cx = getPaddingLeft() + width / 2;
        final float cy = getPaddingTop() + height / 2;
        canvas.drawCircle(cx, cy, diameter / 2, circlePaint);
        if (text != null && !text.isEmpty()) {
            textPaint.setTextSize(diameter * 0.45f);
            final float textWidth = textPaint.measureText(text);
            if (textWidth > diameter * 0.8f) {
                textPaint.setTextSize(textPaint.getTextSize() * diameter * 0.8f / textWidth);
            }
            final Paint.FontMetrics metrics = textPaint.getFontMetrics();
            canvas.drawText(text, cx, cy - (metrics.ascent + metrics.descent) / 2, textPaint);
        }
    }
}
