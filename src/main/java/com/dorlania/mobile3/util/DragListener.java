package com.dorlania.mobile3.util;

import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Drop target for a group. A drop removes the dragged view from the group, slides the following
 * children up and animates the group's height.
 */
public final class DragListener implements View.OnDragListener {
    final ViewGroup group;
    /**
     * Callback to be executed after a drop.
     */
    final DragReorder.OnReorderListener onReorder;

    public DragListener(ViewGroup group, DragReorder.OnReorderListener onReorder) {
        this.group = group;
        this.onReorder = onReorder;
    }

    @Override
    public boolean onDrag(final View view, DragEvent dragEvent) {
        switch (dragEvent.getAction()) {
            case DragEvent.ACTION_DROP:
                final DragReorder.DragState dragState = (DragReorder.DragState) dragEvent.getLocalState();
                final ViewGroup group = this.group;
                // startHeight is the layout-params value, which may be a constant such as
                // WRAP_CONTENT, and it is restored once the animation ends. currentHeight is in
                // pixels.
                final int startHeight = group.getLayoutParams().height;
                final int currentHeight = group.getHeight(); // height inclusive of paddings
                group.removeView(dragState.view);
                // reposition views below
                for (int childCount = group.getChildCount(), i = dragState.index; i < childCount; i++) {
                    final View v = group.getChildAt(i);
                    // store initial Y position of this view
                    final float startingY = v.getY();
                    AppUtils.postRunnable(v, new YAnimRunnable(v, startingY));
                }
                // Width is capped at the parent's inner width, e.g. 1080 minus 16 on each side
                // gives at most 1048. Height is unbounded, which gives the natural height after
                // removal.
                final View parent = (View) group.getParent();
                // measure the height only after views are arranged
                group.measure(
                        View.MeasureSpec.makeMeasureSpec(parent.getMeasuredWidth() - parent.getPaddingLeft() - parent.getPaddingRight(), View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                final int endHeight = group.getMeasuredHeight();
                // if view group is not empty
                if (group.getChildCount() > 0) {
                    // Pinned to the old pixel height so the group does not snap to its new size
                    // before the animation.
                    AppUtils.setHeight(group, currentHeight);
                    // only animate height after last animation of views finishes
                    // prevent display inconsistency
                    final View lastChild = group.getChildAt(group.getChildCount() - 1);
                    AppUtils.postRunnable(lastChild, new HeightAnimRunnable(group, startHeight, currentHeight, endHeight));
                } else {
                    // No child is left to queue behind, so the height animates right away.
                    DragReorder.animateHeight(group, startHeight, currentHeight, endHeight);
                }
                // Called immediately, before any of the animations finish.
                onReorder.onReordered();
                break;
            case DragEvent.ACTION_DRAG_ENDED:
            case DragEvent.ACTION_DRAG_EXITED:
                // reset the activated state
                view.setActivated(false);
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                // mark the view as activated
                view.setActivated(true);
                break;
        }
        // must return true for views to keep receiving drag events
        return true;
    }
}
