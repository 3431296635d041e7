package com.dorlania.mobile3.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Long-press reordering of a container's children, with an animation for each adjacent swap.
 */
public final class DragReorder {

    /**
     * The system short animation time in milliseconds, used by every animation in this package.
     */
    static int getAnimDuration(View view) {
        return view.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    public interface DragCallbacks {
        void onDragStarted();
        void onDragEnded();
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static void enableDragReorder(final View container, final DragCallbacks callbacks) {
        // Only the container itself is registered. Any LinearLayout that receives an event counts
        // as outside the container, and any other view counts as a child whose parent is the
        // container, so children must not be LinearLayouts.
        new DragListenerWrapper().watchViews(container).delegate = new View.OnDragListener() {
            @Override
            public boolean onDrag(View view, DragEvent dragEvent) {
                // Assumes the drag was started by the long-click listener below. A drag carrying
                // other local state fails this cast.
                final DragState dragState = (DragState) dragEvent.getLocalState();
                // outside container
                if (view instanceof LinearLayout) {
                    if (dragEvent.getAction() == DragEvent.ACTION_DROP ||
                            dragEvent.getAction() == DragEvent.ACTION_DRAG_ENDED) {
                        // make the view visible
                        dragState.view.setAlpha(1F);
                        callbacks.onDragEnded();
                    }
                    return true;
                }
                // inside container
                final ViewGroup container = (ViewGroup) view.getParent();
                switch (dragEvent.getAction()) {
                    case DragEvent.ACTION_DRAG_STARTED:
                        if (view == dragState.view) {
                            // hide the view being dragged when the drag starts
                            view.setAlpha(0F);
                            callbacks.onDragStarted();
                        }
                        break;
                    case DragEvent.ACTION_DRAG_LOCATION:
                        if (view != dragState.view) {
                            // swap once the pointer passes the middle of a view on the far side
                            final int index = container.indexOfChild(view);
                            // Example: with the dragged view at index 1, hovering index 3 (height
                            // 100) swaps only once y > 50. Otherwise shiftOthers closes any gap
                            // larger than one position.
                            if ((index > dragState.index && dragEvent.getY() > view.getHeight() / 2) ||
                                    (index < dragState.index && dragEvent.getY() < view.getHeight() / 2)) {
                                swapChild(container, view, index, dragState);
                            } else {
                                shiftOthers(container, index, dragState);
                            }
                        }
                        break;
                    case DragEvent.ACTION_DROP:
                        break;
                    case DragEvent.ACTION_DRAG_ENDED:
                        if (view == dragState.view) {
                            // make the view visible
                            view.setAlpha(1F);
                            callbacks.onDragEnded();
                        }
                        break;
                }
                return true;
            }
        };
        container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (android.support.v4.os.BuildCompat.isAtLeastN()) {
                    // Both branches start the same drag. The local state is a DragState holding
                    // the pressed view and its current index.
                    view.startDragAndDrop(null, new View.DragShadowBuilder(view), new DragState(view), 0);
                } else {
                    view.startDrag(null, new View.DragShadowBuilder(view), new DragState(view), 0);
                }
                return true;
            }
        });
    }

    /**
     * Animate change of container's height.
     *
     * @param group         The container to animate its height change
     * @param originalHeight The height set once the animation ends
     * @param currentHeight The height the animation starts from
     * @param measuredHeight The height the animation goes to
     */
    static void animateHeight(final ViewGroup group, final int originalHeight, final int currentHeight, int measuredHeight) {
        // The height animates in pixels and is then set to originalHeight. That value can be a
        // layout-params constant such as WRAP_CONTENT, which gives normal sizing back after the
        // animation.
        final ValueAnimator valueAnimator = ValueAnimator.ofInt(currentHeight, measuredHeight).setDuration(getAnimDuration(group));
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                final int value = (int) valueAnimator.getAnimatedValue();
                AppUtils.setHeight(group, value);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                AppUtils.setHeight(group, originalHeight);
            }
        });
        valueAnimator.start();
    }

    /**
     * If there exist gap between given index and drag state's index,
     * it will adjust other child container's position.
     *
     * @param container Parent view containing the child containers to rearrange
     * @param toIndex Current hovering child container index
     * @param dragState Contains index of container being dragged
     */
    static void shiftOthers(final ViewGroup container, int toIndex, DragState dragState) {
        // Only a gap of two or more positions triggers a swap. The neighbour on the dragged view's
        // side is swapped first, and that swap recurses through swapChild.
        if (toIndex - dragState.index > 1) {
            swapChild(container, container.getChildAt(toIndex - 1), toIndex - 1, dragState);
        } else if (dragState.index - toIndex > 1) {
            swapChild(container, container.getChildAt(toIndex + 1), toIndex + 1, dragState);
        }
    }

    /**
     * Swap child container view with the dragged view.
     *
     * @param container Parent view containing the child containers to swap
     * @param child Child view to swap
     * @param index Index to swap child view to
     * @param dragState Contains index of container being dragged and the dragged view
     */
    static void swapChild(final ViewGroup container, final View child, int index, final DragState dragState) {
        // Closing the gap first keeps every swap between adjacent views. Example: dragged index 0,
        // swap at 3 swaps with 1, then 2, then 3, and each moved child gets its own animation.
        shiftOthers(container, index, dragState);
        // store initial Y position of moved view
        final float startY = child.getY();
        AppUtils.swapViews(container, child, dragState.view);
        // Kept equal to the dragged view's real position, which every later index comparison
        // depends on.
        dragState.index = index;
        // create Y translate animation from child's original Y pos to its current Y pos
        // i.e. from startY to new Y
        AppUtils.postRunnable(child, new Runnable() {
            @Override
            public void run() {
                ObjectAnimator.ofFloat(child, View.Y, startY, child.getTop()).setDuration(getAnimDuration(child)).start();
            }
        });
    }

    static final class DragState {

        public View view;
        public int index;

        /**
         * The view must already be attached to a ViewGroup, or this throws.
         */
        private DragState(final View view) {
            this.view = view;
            // initialize index value
            this.index = ((ViewGroup) view.getParent()).indexOfChild(view);
        }
    }

    /**
     * Lets ancestors see drag events that are delivered to their descendants. Only the view's own
     * delegate result is returned.
     */
    public static final class DragListenerWrapper implements View.OnDragListener {

        View.OnDragListener delegate;
        private ArrayList<View> watchedViews = new ArrayList<>();

        /**
         * Only views[0] is registered and any other arguments are ignored. Calling this with no
         * arguments throws ArrayIndexOutOfBoundsException.
         */
        public DragListenerWrapper watchViews(View... views) {
            // only the first view is registered
            View view = views[0];
            watchedViews.add(view);
            view.setOnDragListener(this);
            return this;
        }

        @Override
        public boolean onDrag(View view, DragEvent event) {
            if (view == null) return false;
            // also deliver the event to watched ancestors of the view
            if (android.support.v4.os.BuildCompat.isAtLeastN()) {
                final boolean handled = delegate.onDrag(view, event);
                ViewParent parent;
                // Walks up until a parent is not a View, i.e. the window root. Each watched
                // ancestor gets the same event.
                while ((parent = view.getParent()) != null && parent instanceof View) {
                    view = (View) parent;
                    if (watchedViews.contains(view)) {
                        delegate.onDrag(view, event);
                    }
                }
                return handled;
            } else {
                return delegate.onDrag(view, event);
            }
        }
    }

    /**
     * Called by DragListener after a drop has removed the dragged view.
     */
    public interface OnReorderListener {
        void onReordered();
    }
}
