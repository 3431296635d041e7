/*
 * Builds the header and footer bars used while editing the home grid. Both bars are inflated
 * hidden and styled from the theme's action bar backgrounds. The header holds the done/cancel
 * buttons and a delete area that accepts drags from the grid, and the footer holds the add button.
 * Once the decor view has a window token, both bars are added to it, pinned to the top below the
 * status bar and to the bottom above the navigation bar. The header and footer runnables read the
 * public fields to slide the bars in, and hideBars slides them back out, setting each to GONE when
 * its animation ends.
 */
package com.dorlania.mobile3.home.edit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.util.AppUtils;
import com.dorlania.mobile3.util.ViewUtils;
import com.dorlania.mobile3.util.DragListener;
import com.dorlania.mobile3.util.DragReorder.OnReorderListener;
import com.dorlania.mobile3.util.ScreenUtil;

public final class HomeEditBarsController {
    /**
     * Public so that the slide-in runnables and other callers can read and animate these views
     * directly.
     */
    public View deleteView, headerView, footerView, headerButtonsView;
    private View headerBackgroundView, footerBackgroundView;
    // 页眉页脚出现和隐藏动画
    public int animDuration;
    public HomeEditBarsController(
            final View.OnClickListener doneHandler,
            View.OnClickListener cancelHandler,
            ViewGroup gridView,
            View.OnClickListener addHandler,
            OnReorderListener reorderListener,
            final Activity activity) {
        // The platform's short animation time, in milliseconds.
        this.animDuration = activity.getResources().getInteger(android.R.integer.config_shortAnimTime);
        // 页眉栏
        headerView = LayoutInflater.from(activity).inflate(R.layout.home_edit_header, null);
        // Both bars start GONE; the hide methods animate only a VISIBLE bar, so nothing happens
        // until a bar has been shown.
        headerView.setVisibility(View.GONE);

        headerBackgroundView = headerView.findViewById(R.id.home_edit_header_background);
        headerButtonsView = headerView.findViewById(R.id.header_done_cancel);
        deleteView = headerView.findViewById(R.id.home_edit_delete);

        // 获取页眉栏背景，并转移到自定义视图中
        TypedValue typedValue = new TypedValue();
        // Looks up the theme's action bar style, then reads its background drawable and recycles
        // the TypedArray immediately after, since the drawable has already been taken out of it.
        activity.getTheme().resolveAttribute(android.R.attr.actionBarStyle, typedValue, true);
        TypedArray abStyle = activity.obtainStyledAttributes(typedValue.resourceId, new int[]{android.R.attr.background});
        Drawable backgroundDrawable = abStyle.getDrawable(0);
        abStyle.recycle();
        ViewUtils.setBackground(headerBackgroundView, backgroundDrawable);

        // 编辑完成和取消按钮
        headerButtonsView.findViewById(R.id.button_done).setOnClickListener(doneHandler);
        headerButtonsView.findViewById(R.id.button_cancel).setOnClickListener(cancelHandler);

        // 删除区域<->网格视图拖动、界面反馈与项目放置时的处理逻辑
        deleteView.setOnDragListener(new DragListener(gridView, reorderListener));

        //页脚栏
        footerView = LayoutInflater.from(activity).inflate(R.layout.home_edit_footer, null);
        footerView.setVisibility(View.GONE);

        footerBackgroundView = footerView.findViewById(R.id.home_edit_footer_background);
        // Same lookup as for the header, but reads backgroundSplit, so the footer matches the
        // split action bar's background.
        typedValue = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.actionBarStyle, typedValue, true);
        abStyle = activity.obtainStyledAttributes(typedValue.resourceId, new int[] { android.R.attr.backgroundSplit });
        backgroundDrawable = abStyle.getDrawable(0);
        abStyle.recycle();
        ViewUtils.setBackground(footerBackgroundView, backgroundDrawable);

        footerView.findViewById(R.id.home_edit_add).setOnClickListener(addHandler);

        // 将页眉页脚固定在屏幕上下边缘，且避开系统UI元素
        final View decorView = activity.getWindow().getDecorView();
        // Adding a child needs the decor view to be attached to a window, so the runnable posts
        // itself again until getWindowToken is non-null and adds both bars only then.
        decorView.post(new Runnable() {
            @Override public void run() {
                if (decorView.getWindowToken() != null) {
                    attachToDecorView(headerView, Gravity.TOP, activity);
                    attachToDecorView(footerView, Gravity.BOTTOM, activity);
                } else {
                    decorView.post(this);
                }
            }
        });

    }

    // 将视图加入DecorView，按gravity贴靠屏幕顶部（状态栏下方）或底部（导航栏上方）
    private static void attachToDecorView(View view, int gravity, Activity activity) {
        // The freshly inflated bars have no parent, so their layout params are normally null and
        // the defaults below apply: full width, height wrapping the content.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        int index = -1;
        int width;
        int height;
        if (layoutParams != null) {
            width = layoutParams.width;
            height = layoutParams.height;
        } else {
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
            width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, gravity);
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.getWindowVisibleDisplayFrame(new Rect());
        if (gravity == Gravity.TOP) {
            // Top margin equal to the status bar height keeps the header from sitting under the
            // status bar.
            params.setMargins(0, ScreenUtil.getStatusBarHeight(activity), 0, 0);
        } else {
            if (gravity != Gravity.BOTTOM) {
                // Only TOP and BOTTOM are handled; any other gravity throws.
                throw new IllegalArgumentException("Unexpected gravity: " + gravity);
            }
            WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            // The bottom margin is the decor height minus the display height in metrics, which is
            // the space taken by the navigation bar; for example 1920 - 1794 leaves 126 px, so the
            // footer sits just above it.
            params.setMargins(0, 0, 0, decorView.getHeight() - metrics.heightPixels);
        }
        // 插入到状态栏背景视图之前，使其不遮挡状态栏背景
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View statusBarBackground = decorView.findViewById(android.R.id.statusBarBackground);
            if (statusBarBackground != null) {
                // Inserting at the status bar background's index places the bar before it in
                // drawing order; when no such view is found, index stays -1 and addView appends
                // the bar at the end.
                index = decorView.indexOfChild(statusBarBackground);
            }
        }
        decorView.addView(view, index, params);
    }

    private void hideHeader() {
        if (headerView.getVisibility() == View.VISIBLE) {
            // Moving the header up by its bottom coordinate places it fully off the top; GONE is
            // set only when the animation ends, so the header stays visible while it slides.
            headerView.animate().translationY(-headerView.getBottom()).setDuration(animDuration).
                    setListener(new AnimatorListenerAdapter() {
                        @Override public void onAnimationEnd(Animator animation) {
                            headerView.setVisibility(View.GONE);
                        }
                    }).start();
        }
    }
    private void hideFooter() {
        if (footerView.getVisibility() == View.VISIBLE) {
            // Reverses FooterSlideInRunnable's start offset, pushing the footer just past the
            // parent's bottom edge before it is made GONE.
            footerView.animate().translationY(((View)footerView.getParent()).getHeight() - footerView.getTop())
                    .setDuration(animDuration).setListener(new AnimatorListenerAdapter() {
                @Override public void onAnimationEnd(Animator animation) {
                    footerView.setVisibility(View.GONE);
                }
            }).start();
        }
    }
    // 将页眉页脚滑动到屏幕外
    public final void hideBars() {
        hideHeader();
        hideFooter();
    }

    // 在页眉中由删除区域切换回完成、取消按钮；页眉可见时以动画过渡
    public final void toggleEditButtons() {
        // Crossfades only while the header is on screen; when it is hidden, the visibilities are
        // simply swapped.
        if (headerView.getVisibility() == View.VISIBLE) {
            AppUtils.crossfade(deleteView, headerButtonsView);
        } else {
            headerButtonsView.setVisibility(View.VISIBLE);
            deleteView.setVisibility(View.GONE);
        }
    }
}
