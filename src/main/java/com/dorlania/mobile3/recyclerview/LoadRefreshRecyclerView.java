/*
 * RecyclerView with pull-up-to-load that works by shrinking its own layout height. Once the list
 * cannot scroll further down, an upward drag lowers the height below the height recorded at first
 * layout, opening a gap at the bottom that is measured against loadViewHeight. loadStatus moves
 * through NORMAL, PULL_UP_LOAD, LOOSEN_LOAD and LOADING, and each change is reported to
 * OnLoadStatusChangeListener. On release after a drag, animateLoadView either settles the gap at
 * loadViewHeight and enters LOADING or shrinks the gap back to zero. The owner calls resetLoadView
 * when loading finishes, and pulls are ignored while LOADING.
 */
package com.dorlania.mobile3.recyclerview;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * 可以上拉加载更多的RecyclerView
 */
public class LoadRefreshRecyclerView extends RecyclerView {

    public enum LoadStatus {
        NORMAL, PULL_UP_LOAD, LOOSEN_LOAD, LOADING
    }

    private int touchDownY;
    private int loadViewHeight;
    private boolean loadPending = false;
    private boolean dragEnabled = true;
    private boolean loadEnabled = true;
    /**
     * This is null until the first status change, so getCurrentLoadStatus can return null before
     * any drag.
     */
    private LoadStatus loadStatus;
    /**
     * Recorded once at first layout; every gap is expressed as originalHeight minus the current
     * layout height.
     */
    private int originalHeight = 0;

    private OnLoadStatusChangeListener loadStatusListener;
    private OnSpaceHeightChangeListener spaceHeightListener;

    public LoadRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void animateLoadView() {
        int timeUse;
        int beforeHeight = getLayoutParams().height;
        int targetHeight = originalHeight;
        int currentMarginBottom = originalHeight - beforeHeight;
        // Example: with originalHeight 1000 and loadViewHeight 120, a release at height 860 (gap
        // 140) targets 880. The duration is |860-880| = 20 ms, one millisecond per pixel, as the
        // gap animates from 140 to 120.
        if (loadStatus == LoadStatus.LOOSEN_LOAD) {
            // 松开后加载
            setCurrentStatus(LoadStatus.LOADING);
            targetHeight -= loadViewHeight;
            timeUse = Math.abs(beforeHeight - targetHeight);
            ValueAnimator va = ValueAnimator.ofFloat(currentMarginBottom, loadViewHeight)
                    .setDuration(timeUse);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    setLoadViewMarginBottom((int) value);
                }
            });
            va.start();
        } else {
            // Otherwise the gap animates back to 0. From gap 120 this takes |880-1000| = 120 ms.
            timeUse = Math.abs(beforeHeight - targetHeight);
            ValueAnimator va = ValueAnimator.ofFloat(currentMarginBottom, 0)
                    .setDuration(timeUse);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    setLoadViewMarginBottom((int) value);
                }
            });
            va.start();
        }
        // Clearing the flag stops the next ACTION_UP from animating again until a new drag sets
        // it.
        loadPending = false;
    }

    /**
     * The listener fires only on an actual change, so repeated MOVE events in one state notify
     * once.
     */
    private void setCurrentStatus(LoadStatus status) {
        if (loadStatus != status) {
            this.loadStatus = status;
            if (loadStatusListener != null) {
                loadStatusListener.onLoadStatusChanged(status);
            }
        }
    }

    /**
     * The view is shrunk by setting an absolute height, so the gap equals originalHeight minus
     * that height.
     */
    private void setLoadViewMarginBottom(int marginBottom) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = originalHeight - marginBottom;
        setLayoutParams(layoutParams);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen Y is used so the drag distance does not depend on the list scrolling
                // or resizing under the finger.
                touchDownY = (int) e.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // Only a release after a handled upward drag animates; plain taps and scrolls
                // leave the height alone.
                if (loadPending) {
                    animateLoadView();
                }
                break;
        }
        return super.dispatchTouchEvent(e);
    }

    public LoadStatus getCurrentLoadStatus() {
        return loadStatus;
    }

    /**
     * Setting NORMAL first makes animateLoadView take its collapse branch, returning from LOADING
     * to full height.
     */
    public final void resetLoadView() {
        setCurrentStatus(LoadStatus.NORMAL);
        animateLoadView();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Later layouts keep the first value, so heights shrunk during drags never replace it.
        if (originalHeight == 0) {
            originalHeight = b - t;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_MOVE) {
            // canScrollVertically(1) is false only at the bottom, so pulls start only there.
            if (!canScrollVertically(1) && loadStatus != LoadStatus.LOADING && dragEnabled) {
                // 已滚动到底部，此时可以容许底部上拉
                if (loadPending) {
                    // While a drag is in progress the list is kept pinned to its last item as the
                    // height changes.
                    scrollToPosition(getAdapter().getItemCount() - 1);
                }

                // The 0.35 factor damps the pull; a 400 px upward finger move gives offset -140,
                // so a 140 px gap.
                int offset = (int) ((e.getRawY() - touchDownY) * 0.35);
                if (offset < 0) {
                    // 上拉
                    int marginBottom = -offset;
                    setLoadViewMarginBottom(marginBottom);
                    // When loading is disabled the gap still opens, but the status stays NORMAL,
                    // so release only collapses it.
                    if (!loadEnabled || marginBottom <= 0) {
                        setCurrentStatus(LoadStatus.NORMAL);
                    } else {
                        if (marginBottom < loadViewHeight) {
                            setCurrentStatus(LoadStatus.PULL_UP_LOAD);
                        } else {
                            setCurrentStatus(LoadStatus.LOOSEN_LOAD);
                        }
                    }
                    // Consuming the event keeps the RecyclerView from scrolling while the gap is
                    // dragged open.
                    loadPending = true;
                    return true;
                }
            }
        }
        return super.onTouchEvent(e);
    }

    public void setDragEnable(boolean dragEnable) {
        this.dragEnabled = dragEnable;
    }

    public void setLoadEnable(boolean loadEnable) {
        this.loadEnabled = loadEnable;
    }

    public void setLoadViewHeight(int loadViewHeight) {
        this.loadViewHeight = loadViewHeight;
    }

    public interface OnLoadStatusChangeListener {
        void onLoadStatusChanged(LoadStatus status);
    }

    public void setOnLoadStatusChangeListener(OnLoadStatusChangeListener listener) {
        this.loadStatusListener = listener;
    }

    public interface OnSpaceHeightChangeListener {
    }

    public void setOnSpaceHeightChangeListener(OnSpaceHeightChangeListener spaceHeightListener) {
        this.spaceHeightListener = spaceHeightListener;
    }
}
