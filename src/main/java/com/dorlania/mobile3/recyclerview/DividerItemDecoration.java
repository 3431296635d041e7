/*
 * Draws the theme's android:listDivider drawable between RecyclerView items. getItemOffsets
 * reserves one divider thickness after every child, below it in the vertical case and to its right
 * otherwise. onDraw paints the drawable into that reserved gap for each attached child. The
 * constructor resolves the drawable once and sets the orientation to VERTICAL.
 */
package com.dorlania.mobile3.recyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 项目的分隔线装饰器（绘制分隔线）。
 */
public final class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public DividerItemDecoration(Context context) {
        // The drawable is resolved from the context's theme. Index 0 matches listDivider's
        // position in ATTRS, and recycle returns the TypedArray once the drawable has been read.
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        mDivider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
        mOrientation = VERTICAL;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item, the last included, gets this bottom offset. For example, a 2px-high divider
        // adds 2 pixels below each row.
        if (mOrientation == VERTICAL) {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public final void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == VERTICAL) {
            // Dividers span the parent's padded width, starting at each child's bottom plus its
            // bottom margin, matching the space reserved in getItemOffsets.
            final int left = parent.getPaddingLeft();
            // For example, a parent 1080 wide with 16 padding on each side gives left 16 and right
            // 1064.
            final int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            // Only attached children are visited, so dividers are drawn only for items currently
            // laid out.
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + mDivider.getIntrinsicHeight();
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        } else {
            final int top = parent.getPaddingTop();
            final int bottom = parent.getHeight() - parent.getPaddingBottom();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Each horizontal divider starts just past the child's right margin and spans the
                // parent's padded height.
                final int left = child.getRight() + params.rightMargin;
                final int right = left + mDivider.getIntrinsicHeight();
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
    }

    // Vertical list orientation
    private static final int VERTICAL = 1;

    /**
     * The order of this array fixes the index that the constructor reads.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable mDivider;

    private int mOrientation;
}
