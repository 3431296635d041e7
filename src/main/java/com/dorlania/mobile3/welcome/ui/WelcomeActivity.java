/*
 * Runs the welcome walkthrough: a ViewPager over WelcomePagerAdapter's pages, a progress bar that
 * follows scrolling, and Prev/Next buttons. Each button click first reads the pager's current
 * item, calls that page's PageCallbacks hook, and then moves one page; Next on the last page
 * finishes the activity instead. Back only shows a skip confirmation, and confirming finishes.
 * activateGlow, called from WelcomeFragment, pulses the glow behind the Next button, and a Next
 * click stops it.
 */
package com.dorlania.mobile3.welcome.ui;

import android.graphics.drawable.DrawableContainer;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.ui.BaseActivity;
import com.dorlania.mobile3.ui.ConfirmDialog;
import com.dorlania.mobile3.ui.GlowView;

/**
 * Hosts the welcome pager. currentPage follows the page shown by the pager.
 */
public class WelcomeActivity extends BaseActivity implements ConfirmDialog.ConfirmCallback {

    WelcomePagerAdapter adapter;

    int currentPage = 0;

    ProgressBar progressBar;
    ViewPager viewPager;
    GlowView glowView;
    Button prevButton;
    Button nextButton;

    @BindView(R.id.toolbar) Toolbar toolbar;

    ConfirmDialog confirmDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.welcome_activity);
        ButterKnife.bind(this);

        progressBar = (ProgressBar) findViewById(R.id.welcome_progress);
        viewPager = (ViewPager) findViewById(R.id.welcome_view_pager);
        prevButton = (Button) findViewById(R.id.welcome_left);
        nextButton = (Button) findViewById(R.id.welcome_right);
        glowView = (GlowView) findViewById(R.id.welcome_right_glow);

        confirmDialog = ConfirmDialog.create(
            R.string.welcome_confirm_skip_title,
            R.string.welcome_confirm_skip_content,
            this
        );

        adapter = new WelcomePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // With the limit at the page count, every page stays alive, so swiping never tears down a
        // page's view and its fields and switches keep their state.
        viewPager.setOffscreenPageLimit(adapter.getCount());

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float ratio, final int pixelsOffset) {
                // The page being entered counts as done: with five pages, position 1 half scrolled
                // (ratio 0.5) gives (1 + 0.5 + 1) / 5 * 100 = 50, and resting on the last page
                // gives (4 + 0 + 1) / 5 * 100 = 100.
                progressBar.setProgress(
                    (int) ((position + ratio + 1.0F) / adapter.getCount() * 100.0F));
            }
            @Override public void onPageSelected(final int position) {
                currentPage = position;
                updateButtons(currentPage);
            }
            @Override public void onPageScrollStateChanged(final int position) {}
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Resync from the pager, which is the authority on the shown page; onPrevious runs
                // on the page being left.
                currentPage = viewPager.getCurrentItem();
                final PageCallbacks page = (PageCallbacks) adapter.getItem(currentPage);
                page.onPrevious();
                // No lower bound check is done here, because updateButtons hides this button on
                // page 0.
                currentPage--;
                viewPager.setCurrentItem(currentPage);
                updateButtons(currentPage);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A Next click ends a running glow at once; the delayed runnable posted by
                // activateGlow then finds animating false and does nothing.
                if (glowView.animating) {
                    glowView.animating = false;
                    glowView.setActivated(false);
                }
                currentPage = viewPager.getCurrentItem();
                final PageCallbacks page = (PageCallbacks) adapter.getItem(currentPage);
                page.onNext();
                // The last page's onNext still runs before finish(), so ZjuwlanFragment saves its
                // settings on the way out.
                if (currentPage == adapter.getCount() - 1) {
                    finish();
                } else {
                    currentPage++;
                    viewPager.setCurrentItem(currentPage);
                    updateButtons(currentPage);
                }
            }
        });

        setSupportActionBar(toolbar);
        updateButtons(currentPage);
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; the activity finishes only through the dialog's confirm
        // callback or Next on the last page.
        confirmDialog.show(getSupportFragmentManager());
    }

    @Override
    public ConfirmDialog.ConfirmDialogCallback getConfirmDialogCallback() {
        return new ConfirmDialog.ConfirmDialogCallback() {
            @Override
            public void onConfirm(int which) {
                // Every confirm choice finishes, whatever value which holds.
                finish();
            }
        };
    }

    private void updateButtons(final int currentPage) {
        // Checked in this order, a one-page adapter would show Start rather than Finish, since
        // page 0 matches first; Next is made visible in every case.
        if (currentPage == 0) {
            prevButton.setVisibility(View.GONE);
            nextButton.setText(R.string.start);
        } else if (currentPage == adapter.getCount() - 1) {
            prevButton.setText(R.string.previous);
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setText(R.string.finish);
        } else {
            prevButton.setText(R.string.previous);
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setText(R.string.next);
        }
        nextButton.setVisibility(View.VISIBLE);
    }

    public void activateGlow() {
        // The guard keeps repeated triggers during a running glow from restarting it or stacking
        // more runnables.
        if (!glowView.animating) {
            glowView.animating = true;
            // Fade durations come from the glow's background drawable
            final DrawableContainer.DrawableContainerState state =
                (DrawableContainer.DrawableContainerState) glowView.getBackground().getConstantState();
            glowView.activeDuration = state.getEnterFadeDuration();
            glowView.inactiveDuration = state.getExitFadeDuration();
            glowView.delayOffset = glowView.activeDuration + glowView.inactiveDuration;
            glowView.setActivated(true);
            // The off switch fires after activeDuration + delayOffset, which is twice the enter
            // fade plus the exit fade: enter 300 ms and exit 200 ms give delayOffset 500 and a
            // delay of 800 ms.
            glowView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // GlowView might be cancelled by users before the runnable takes action
                    if (glowView.animating) {
                        glowView.animating = false;
                        glowView.setActivated(false);
                    }
                }
            }, glowView.activeDuration + glowView.delayOffset);
        }
    }
}
