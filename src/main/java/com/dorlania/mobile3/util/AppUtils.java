package com.dorlania.mobile3.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.widget.ListView;
import android.widget.Spinner;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.main.drawer.DrawerItems;
import com.dorlania.mobile3.main.ui.MainActivity;
import com.dorlania.mobile3.ui.RestartApplicationActivity;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity, fragment and view helpers. Several members are the same call under the names their
 * callers use.
 */
public final class AppUtils {

    public enum TransitionType {
        SLIDE_IN_UP,
        SLIDE_OUT_DOWN
    }

    // --- package, permissions, components

    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
            throw new IllegalStateException(e);
        }
    }

    /**
     * True when every permission is granted.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean checkPermissions(Context context, String[] permissions) {
        return hasPermissions(context, permissions);
    }

    /**
     * Asks for the permissions; no caller handles the result, so the request code is 0.
     */
    public static void requestPermissions(Activity activity, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, 0);
    }

    public static void setComponentEnabled(Class<?> componentClass, boolean enabled, Context context) {
        context.getPackageManager().setComponentEnabledSetting(
                new ComponentName(context, componentClass),
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    // --- starting things

    /**
     * Starts the activity; with no app to handle the intent a toast says so. A context that is no
     * activity starts it in a new task.
     */
    public static void startActivity(Intent intent, Context context) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(R.string.activity_not_found, context);
        }
    }

    public static void startActivity(Context context, Intent intent) {
        startActivity(intent, context);
    }

    public static void startActivitySafely(Intent intent, Context context) {
        startActivity(intent, context);
    }

    public static void startIntent(Intent intent, Context context) {
        startActivity(intent, context);
    }

    /**
     * Starts the service; from O on as a foreground service, which the app's services all enter.
     */
    public static void startService(Context context, Intent intent) {
        ContextCompat.startForegroundService(context, intent);
    }

    public static void runIntent(Context context, Intent intent) {
        startService(context, intent);
    }

    // --- navigation

    /**
     * Goes back to the main screen showing the drawer item with the given id, and closes this one.
     */
    public static void navigateToDrawerItem(Activity activity, int drawerItemId) {
        final Intent intent = new Intent(activity, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("drawerPosition", DrawerItems.getInstance(activity).indexOfId(drawerItemId));
        activity.startActivity(intent);
        activity.finish();
    }

    public static void openDrawerItem(Activity activity, int drawerItemId) {
        navigateToDrawerItem(activity, drawerItemId);
    }

    public static void selectDrawerItem(Activity activity, int drawerItemId) {
        navigateToDrawerItem(activity, drawerItemId);
    }

    public static void navigateUpTo(Activity activity, int drawerItemId) {
        navigateToDrawerItem(activity, drawerItemId);
    }

    /**
     * Navigates up to upIntent, or to the manifest parent when it is null; without either the
     * activity just finishes.
     */
    public static void navigateUp(Activity activity, Intent upIntent) {
        final Intent intent = upIntent != null ? upIntent : NavUtils.getParentActivityIntent(activity);
        if (intent == null) {
            activity.finish();
        } else {
            NavUtils.navigateUpTo(activity, intent);
        }
    }

    public static void recreate(Activity activity) {
        activity.recreate();
    }

    /**
     * Restarts the app through RestartApplicationActivity, which ends the process.
     */
    public static void restartApp(Context context) {
        context.startActivity(new Intent(context, RestartApplicationActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void restartApplication(Context context) {
        restartApp(context);
    }

    public static void scheduleRestart(Context context, long triggerAtMillis, PendingIntent intent) {
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, triggerAtMillis, intent);
    }

    // --- shortcuts

    /**
     * Answers a launcher's create-shortcut request: the activity returns the shortcut and closes.
     */
    public static void createShortcut(Context context, int iconResId, int nameResId, Class<?> destination) {
        final Activity activity = (Activity) context;
        activity.setResult(Activity.RESULT_OK,
                ShortcutIntents.createShortcutIntent(iconResId, nameResId, destination, activity));
        activity.finish();
    }

    /**
     * Asks the launcher to add a home-screen shortcut.
     */
    public static void createShortcut(int iconResId, int nameResId, Class<?> destination, Context context) {
        context.sendBroadcast(ShortcutIntents.installShortcutIntent(iconResId, nameResId, destination, context));
    }

    public static void installShortcut(int iconResId, int nameResId, Class<?> destination, Context context) {
        createShortcut(iconResId, nameResId, destination, context);
    }

    // --- window

    public static void applyTransition(Activity activity, boolean enter) {
        if (enter) {
            activity.overridePendingTransition(R.anim.slide_in_right, 0);
        } else {
            activity.overridePendingTransition(0, R.anim.slide_out_right);
        }
    }

    public static void overrideTransition(Activity activity, boolean enter) {
        applyTransition(activity, enter);
    }

    public static void overrideTransition(Activity activity, TransitionType type) {
        if (type == TransitionType.SLIDE_IN_UP) {
            activity.overridePendingTransition(R.anim.slide_in_up, 0);
        } else {
            activity.overridePendingTransition(0, R.anim.slide_out_down);
        }
    }

    /**
     * Lets the content run under a transparent status bar (API 21 on; translucent before).
     */
    public static void applyTranslucentStatusBar(Activity activity) {
        final Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= 21) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= 19) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static void setTransparentStatusBar(Activity activity) {
        applyTranslucentStatusBar(activity);
    }

    public static void setStatusBarColor(Window window, int colorResId, Context context) {
        if (Build.VERSION.SDK_INT >= 21) {
            window.setStatusBarColor(ContextCompat.getColor(context, colorResId));
        }
    }

    /**
     * Keeps the window out of screenshots and the recent-apps preview while set.
     */
    public static void setSecure(Activity activity, boolean secure) {
        if (secure) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    // --- fragments

    /**
     * True while the fragment is added, not being removed, and has its view.
     */
    public static boolean isActive(Fragment fragment) {
        return fragment.isAdded() && !fragment.isRemoving() && fragment.getView() != null;
    }

    /**
     * The manager for fragments nested in this one, such as the pages of its pager.
     */
    public static FragmentManager fragmentManagerOf(Fragment fragment) {
        return fragment.getChildFragmentManager();
    }

    public static <T> T dereference(Reference<T> reference) {
        return ContextUtils.get(reference);
    }

    // --- views

    public static void initRefreshLayout(SwipeRefreshLayout refreshLayout) {
        refreshLayout.setColorSchemeColors(ThemeHelper.getThemeColor(refreshLayout.getContext(),
                R.attr.colorAccent, Color.BLACK));
    }

    public static void applySwipeRefreshStyle(SwipeRefreshLayout refreshLayout) {
        initRefreshLayout(refreshLayout);
    }

    /**
     * Selects the position. When it is already selected the listener is still told, so a spinner
     * whose entries were just replaced reloads for the same position.
     */
    public static void setSpinnerSelection(Spinner spinner, int position) {
        if (spinner.getSelectedItemPosition() == position && spinner.getOnItemSelectedListener() != null) {
            spinner.getOnItemSelectedListener().onItemSelected(spinner, spinner.getSelectedView(),
                    position, spinner.getItemIdAtPosition(position));
        } else {
            spinner.setSelection(position);
        }
    }

    public static List<Integer> getCheckedPositions(ListView listView) {
        final SparseBooleanArray checked = listView.getCheckedItemPositions();
        final List<Integer> positions = new ArrayList<>();
        if (checked != null) {
            for (int i = 0; i < checked.size(); i++) {
                if (checked.valueAt(i)) {
                    positions.add(checked.keyAt(i));
                }
            }
        }
        return positions;
    }

    public static void selectAllItems(ListView listView) {
        for (int i = 0, count = listView.getCount(); i < count; i++) {
            listView.setItemChecked(i, true);
        }
    }

    /**
     * Fades first out and second in.
     */
    public static void crossfade(final View first, View second) {
        final long duration = first.getResources().getInteger(android.R.integer.config_shortAnimTime);
        second.setAlpha(0f);
        second.setVisibility(View.VISIBLE);
        second.animate().alpha(1f).setDuration(duration).setListener(null);
        first.animate().alpha(0f).setDuration(duration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                first.setVisibility(View.GONE);
                // Opaque again, so a later plain setVisibility(VISIBLE) shows it.
                first.setAlpha(1f);
            }
        });
    }

    public static void crossFade(View first, View second) {
        crossfade(first, second);
    }

    /**
     * Runs the runnable once, after the next layout of the view and before it is drawn.
     */
    public static void afterLayout(final View view, final Runnable runnable) {
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                runnable.run();
                return true;
            }
        });
    }

    public static void postRunnable(View view, Runnable runnable) {
        afterLayout(view, runnable);
    }

    /**
     * Runs the runnable on the main thread after the work already queued there, which includes a
     * pending layout.
     */
    public static void runAfterLayout(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void setHeight(View view, int height) {
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * Exchanges the positions of two children of the container.
     */
    public static void swapViews(ViewGroup container, View first, View second) {
        int firstIndex = container.indexOfChild(first);
        int secondIndex = container.indexOfChild(second);
        if (firstIndex > secondIndex) {
            final View view = first;
            first = second;
            second = view;
            final int index = firstIndex;
            firstIndex = secondIndex;
            secondIndex = index;
        }
        container.removeViewAt(secondIndex);
        container.removeViewAt(firstIndex);
        container.addView(second, firstIndex);
        container.addView(first, secondIndex);
    }

    // --- web

    /**
     * Removes all WebView cookies. From Lollipop the callback gets whether any were removed;
     * before it the callback is not called.
     */
    public static void clearWebViewData(Context context, ValueCallback<Boolean> callback) {
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().removeAllCookies(callback);
        } else {
            CookieSyncManager.createInstance(context);
            CookieManager.getInstance().removeAllCookie();
        }
    }

    public static void prepare(Context context, ValueCallback<Boolean> callback) {
        clearWebViewData(context, callback);
    }
}
