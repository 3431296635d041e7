// Stand-in for FlexibleAdapter's eu.davidea.flexibleadapter.common.FlexibleItemDecoration (the
// library is not served for the support library); only the members the app uses.
package eu.davidea.flexibleadapter.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.Arrays;
import java.util.List;

/**
 * Draws the theme's list divider (android:listDivider) below the items of a vertical list.
 */
public class FlexibleItemDecoration extends RecyclerView.ItemDecoration {

    private final Context context;
    private Drawable divider;
    private List<Integer> viewTypes;

    public FlexibleItemDecoration(Context context) {
        this.context = context;
    }

    /**
     * Uses the default divider, below the items of the given view types (all items when none).
     */
    public FlexibleItemDecoration withDefaultDivider(Integer... viewTypes) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
        this.viewTypes = Arrays.asList(viewTypes);
        return this;
    }

    private boolean hasDivider(View view, RecyclerView parent) {
        if (divider == null) return false;
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
        return holder != null && (viewTypes.isEmpty() || viewTypes.contains(holder.getItemViewType()));
    }

    private int dividerHeight() {
        return Math.max(1, divider.getIntrinsicHeight());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (hasDivider(view, parent)) outRect.set(0, 0, 0, dividerHeight());
        else outRect.set(0, 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent)) continue;
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            divider.setBounds(left, top, right, top + dividerHeight());
            divider.draw(c);
        }
    }
}
