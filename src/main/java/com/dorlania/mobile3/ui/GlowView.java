/*
 * View with no drawing of its own whose size comes from its suggested minimum dimensions. Its
 * public timing fields and animating flag are read by GlowBlinker, which flips the activated state
 * while animating is true. Its hit rectangle has zero size.
 */
package com.dorlania.mobile3.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class GlowView extends View {

    public int activeDuration;
    public boolean animating = false;
    public int delayOffset;
    public int inactiveDuration;

    public GlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Example with a default of 48: AT_MOST 30 gives 30, EXACTLY 100 gives 100 and UNSPECIFIED
     * gives 48.
     */
    private static int measureDimension(int defaultSize, int measureSpec) {

        int size;
        int mode = View.MeasureSpec.getMode(measureSpec);
        int specSize = View.MeasureSpec.getSize(measureSpec);

        switch (mode) {
            case View.MeasureSpec.AT_MOST:
                // Respect AT_MOST value if that was what is called for by
                // measureSpec
                size = Math.min(
                        defaultSize, // AT_MOST
                        specSize);
                break;
            // Any unknown mode falls through to the UNSPECIFIED case and uses the default size.
            default:
            case View.MeasureSpec.UNSPECIFIED:
                size = defaultSize;// UNSPECIFIED
                break;
            case View.MeasureSpec.EXACTLY:
                size = specSize;// EXACTLY
                break;
        }
        return size;
    }

    @Override
    public void getHitRect(Rect outRect) {
        super.getHitRect(outRect);
        // Callers of getHitRect see an empty rectangle at the view's top-left corner.
        outRect.right = outRect.left;
        outRect.bottom = outRect.top;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(
                measureDimension(getSuggestedMinimumWidth(), widthMeasureSpec),
                measureDimension(getSuggestedMinimumHeight(), heightMeasureSpec)
        );
    }
}
