package com.dorlania.mobile3.util;

import android.app.Activity;
import android.graphics.Point;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.PointTarget;
import com.github.amlcurran.showcaseview.targets.Target;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.dorlania.mobile3.R;

/**
 * Helper class to build guide tutorial popups.
 */
public final class GuideBuilder {

    public Activity activity;
    public ShowcaseView.Builder builder;
    @Nullable
    public ShowcaseView guideView = null;

    /**
     * Create a new GuideBuilder for the specified Activity using the standard guide drawer.
     */
    public GuideBuilder(Activity activity) {
        this.activity = activity;
        ShowcaseView.Builder kBuilder = new ShowcaseView.Builder(activity);
        kBuilder.withMaterialShowcase();
        this.builder = kBuilder;
    }

    /**
     * Target a static point at location (x, y).
     */
    @SuppressWarnings("unused")
    public GuideBuilder addTarget(int x, int y) {
        builder.setTarget(new PointTarget(x, y));
        return this;
    }

    /**
     * Add a step to the tutorial. The step will have no target.
     *
     * @param step             The step in the tutorial.
     * @param titleResId       The step's title.
     * @param textResId        The step's text.
     * @return The current instance of this GuideBuilder.
     */
    public GuideBuilder addStep(int step, int titleResId, int textResId) {
        // Callers number steps from 1 and the value is passed on shifted down by one: step 1
        // becomes 0, step 3 becomes 2, and step 0 would become -1.
        builder.setContentTitle(titleResId).setContentText(textResId).singleShot((long) (step - 1));
        return this;
    }

    /**
     * Add a step to the tutorial with a recycler view.
     *
     * @param step             The step in the tutorial.
     * @param viewHolderPos    The recycler view holder position.
     * @param titleResId       The step's title.
     * @param textResId        The step's text.
     * @param recyclerView     The RecyclerView where the target view holder is at.
     * @return The current instance of this GuideBuilder.
     */
    public GuideBuilder addRecyclerTarget(int step, int viewHolderPos,
                                          int titleResId, int textResId,
                                          RecyclerView recyclerView) {
        // Same step shift as addStep. The holder position is looked up only when the point's
        // getPoint() is called, not here.
        builder.setContentTitle(titleResId).setContentText(textResId).singleShot((long) (step - 1))
                .setTarget(new RecyclerViewTargetPoint(recyclerView, viewHolderPos));
        return this;
    }

    /**
     * Add a step to the tutorial. The step will display the view as its target.
     *
     * @param step             The step in the tutorial.
     * @param view             The target view that the step refers to.
     * @param titleResId       The step's title.
     * @param textResId        The step's text.
     * @return The current instance of this GuideBuilder.
     */
    public GuideBuilder addViewTarget(int step, @Nullable View view,
                                      int titleResId, int textResId) {
        // A null view falls back to a plain step with the same step number and texts, so later
        // steps keep their order.
        if (view == null) {
            /*
             * If view is null, we cannot point out our target,
             * so we just ignore it and go.
             */
            Logger.error("addView called with view == null, adding no view");
            return addStep(step, titleResId, textResId);
        }
        builder.setTarget(new ViewTarget(view)).setContentTitle(titleResId).setContentText(textResId)
                .singleShot((long) (step - 1));
        return this;
    }

    /**
     * Alias for addViewTarget.
     */
    public GuideBuilder addViewStep(int step, View view, int titleResId, int textResId) {
        return addViewTarget(step, view, titleResId, textResId);
    }

    /**
     * Build the GuideView using the current parameters of this GuideBuilder.
     * The GuideView is saved in this.guideView.
     */
    public GuideBuilder build() {
        // Each call replaces guideView with a fresh result, and positionButton acts on whichever
        // was built last.
        guideView = builder.build();
        return this;
    }

    /**
     * Places the button in the bottom left corner, with the button margin on every side.
     */
    public GuideBuilder positionButton() {
        // Before build() guideView is null and this returns with nothing changed, so build() must
        // come first.
        ShowcaseView guideView = this.guideView;
        if (guideView == null) {
            return this;
        }

        // getDimension returns pixels as a float and the cast truncates, so 16.8 becomes 16.
        int dimen = (int) guideView.getResources().getDimension(R.dimen.button_margin);

        // set layout params
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        buttonParams.setMargins(dimen, dimen, dimen, dimen);
        this.guideView.setButtonPosition(buttonParams);
        return this;
    }

    @SuppressWarnings("unused")
    public interface ButtonPosition {

        int POSITION_1 = 1;

        int POSITION_2 = 2;

        int POSITION_3 = 3;

        int POSITION_4 = 4;

        int POSITION_5 = 5;

        int POSITION_6 = 6;

        int POSITION_7 = 7;

        int POSITION_8 = 8;

        int POSITION_9 = 9;

        int POSITION_10 = 10;

        int POSITION_11 = 11;

    }

    /**
     * A target point next to a view holder of a recycler view.
     */
    public static final class RecyclerViewTargetPoint implements Target {

        private final RecyclerView recyclerView;
        private final int position;

        RecyclerViewTargetPoint(RecyclerView recyclerView, int position) {
            this.recyclerView = recyclerView;
            this.position = position;
        }

        /**
         * Computes the position of the target view holder in the window.
         *
         * @return The position, or null if there is no view holder at the position.
         */
        @Nullable
        @Override
        public final Point getPoint() {
            // Coordinates come from getLocationInWindow, so they are relative to the window, not
            // the screen.
            int[] coords = new int[2];
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
            // Returns null instead of a point when the position has no holder, so callers of
            // getPoint() must handle null.
            if (holder == null) {
                return null;
            }

            View itemView = holder.itemView;
            itemView.getLocationInWindow(coords);

            // Offset to the right by a fixed distance and down to the vertical center
            int x = coords[0] + DensityUtil.dpToPx(itemView.getContext(), 50.666668f);
            // Integer division: a 121 px tall item gives an offset of 60.
            int y = coords[1] + itemView.getHeight() / 2;

            return new Point(x, y);
        }

    }

    /**
     * A target point of a toolbar item.
     */
    @SuppressWarnings("unused")
    public static final class ToolbarTargetPoint implements Target {

        private final Toolbar toolbar;
        private final int itemId;

        /**
         * Constructs a new ToolbarTargetPoint instance.
         *
         * @param toolbar The toolbar that contains the target point.
         */
        public ToolbarTargetPoint(Toolbar toolbar) {
            this.toolbar = toolbar;
            // The item id is fixed, and the toolbar must already hold this menu item when
            // getPoint() runs.
            this.itemId = R.id.action_calendar_day_view_goto;
        }

        /**
         * Get the position of this point.
         *
         * @return point The position.
         */
        @Override
        public final Point getPoint() {
            View view = toolbar.findViewById(itemId);
            return new ViewTarget(view).getPoint();
        }

    }
}
