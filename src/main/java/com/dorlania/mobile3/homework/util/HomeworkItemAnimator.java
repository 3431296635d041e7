package com.dorlania.mobile3.homework.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Removes a homework card by sliding it out sideways while it fades: to the right when its state
 * moved forward (towards a later tab), to the left when it moved backward. Other changes animate
 * as DefaultItemAnimator does.
 */
public final class HomeworkItemAnimator extends DefaultItemAnimator {
    private final boolean backward;

    public HomeworkItemAnimator(boolean backward) {
        this.backward = backward;
    }

    @Override
    public boolean animateRemove(final RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        float distance = backward ? -view.getWidth() : view.getWidth();
        dispatchRemoveStarting(holder);
        view.animate().translationX(distance).alpha(0f).setDuration(getRemoveDuration())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The view may be recycled for another card, so it is put back in place.
                        view.animate().setListener(null);
                        view.setTranslationX(0f);
                        view.setAlpha(1f);
                        dispatchRemoveFinished(holder);
                    }
                }).start();
        // Already running, so nothing waits for runPendingAnimations.
        return false;
    }
}
