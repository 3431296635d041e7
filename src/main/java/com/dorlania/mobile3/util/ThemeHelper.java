package com.dorlania.mobile3.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.AttrRes;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.webkit.ValueCallback;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.homework.util.HomeworkFiles;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Calendar;

/**
 * Static util methods for handling themes.
 */
public final class ThemeHelper {

    /**
     * Themes selectable in the theme preference, by index.
     */
    private static final int[] themeStyles = {
            R.style.Theme_AppCompat_Light_Mobile_NoActionBar,
            R.style.Theme_AppCompat_Dark_Mobile_NoActionBar,
            R.style.Theme_Appcompat_Wallpaper_NoActionBar,
            R.style.Theme_Appcompat_Wallpaper_Glass_NoActionBar,
    };

    /**
     * Index 0 is the plain light theme, 1 to 12 are January to December, and 13 is pink.
     * getSeasonTheme relies on months landing in 1..12.
     */
    private static final int[] seasonThemeStyles = new int[]{
            R.style.Theme_AppCompat_Light_Mobile_NoActionBar,
            R.style.Theme_AppCompat_January_Mobile_NoActionBar,
            R.style.Theme_AppCompat_February_Mobile_NoActionBar,
            R.style.Theme_AppCompat_March_Mobile_NoActionBar,
            R.style.Theme_AppCompat_April_Mobile_NoActionBar,
            R.style.Theme_AppCompat_May_Mobile_NoActionBar,
            R.style.Theme_AppCompat_June_Mobile_NoActionBar,
            R.style.Theme_AppCompat_July_Mobile_NoActionBar,
            R.style.Theme_AppCompat_August_Mobile_NoActionBar,
            R.style.Theme_AppCompat_September_Mobile_NoActionBar,
            R.style.Theme_AppCompat_October_Mobile_NoActionBar,
            R.style.Theme_AppCompat_November_Mobile_NoActionBar,
            R.style.Theme_AppCompat_December_Mobile_NoActionBar,
            R.style.Theme_AppCompat_Pink_Mobile_NoActionBar,
    };

    /**
     * Get the seasons theme
     * @return int
     */
    public static int getSeasonTheme() {
        // Calendar.MONTH counts from 0, so adding 1 maps January to index 1 and December to 12.
        // The light theme at 0 and pink at 13 are never picked by date.
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        return seasonThemeStyles[month];
    }

    /**
     * Get the seasons theme at a certain month
     * @param month the month
     * @return int
     */
    @SuppressWarnings("unused")
    public static int getSeasonThemeAt(int month) {
        // month indexes the array directly. The valid range is 0..13, with 1 for January; anything
        // else throws ArrayIndexOutOfBoundsException.
        return seasonThemeStyles[month];
    }

    /**
     * Gets the theme style selected in the preferences.
     */
    @StyleRes
    public static int getCurrentTheme(Context context) {
        // The season toggle takes priority over the theme preference and picks by the current
        // month.
        if (PreferenceHelper.getBooleanPref("pref_key_show_season_theme", false, context)) {
            return getSeasonTheme();
        }
        // The theme preference stores an index as a string, and the default "0" selects from the
        // season-theme preference instead of themeStyles. Each preference must parse as an integer
        // or Integer.valueOf throws NumberFormatException.
        if (Integer.valueOf(PreferenceHelper.getStringPref("pref_key_theme", "0", context)) == R.style.Theme_AppCompat_Light_Mobile_NoActionBar
                || PreferenceHelper.getStringPref("pref_key_theme", "0", context).equals("0")) {
            int seasonalThemeOptionSet = Integer.valueOf(PreferenceHelper.getStringPref("pref_key_season_theme", "0", context));
            return seasonThemeStyles[seasonalThemeOptionSet];
        }
        // Values 1 to 3 pick dark, wallpaper and glass. Values outside 0..3 throw
        // ArrayIndexOutOfBoundsException.
        int themeOptionSet = Integer.valueOf(PreferenceHelper.getStringPref("pref_key_theme", "0", context));
        return themeStyles[themeOptionSet];
    }

    /**
     * Gets the theme resource id corresponding to the referenced theme attribute.
     *
     * @param context The context to get resources from.
     * @param attr    The resource id of the theme attribute to reference.
     */
    public static int getThemeAttrResId(Context context, @AttrRes int attr) {
        // Returns -1 when the attribute is unset. recycle() must come after the read, because the
        // array cannot be used once recycled.
        TypedArray array = context.obtainStyledAttributes(new int[]{ attr });
        int resId = array.getResourceId(0, -1);
        array.recycle();
        return resId;
    }

    /**
     * Gets the color corresponding to the referenced theme attribute.
     *
     * @param context      The context to get resources from.
     * @param attr         The resource id of the theme color to reference.
     * @param defaultColor The color to return if the attribute is not set
     */
    public static int getThemeColor(Context context, @AttrRes int attr, int defaultColor) {
        TypedArray array = context.obtainStyledAttributes(new int[]{ attr });
        int color = array.getColor(0, defaultColor);
        array.recycle();
        return color;
    }

    /**
     * Returns whether the passed in <tt>value</tt> parameter is the default theme option "0".
     *
     * @param value Theme option-set list index
     * @return true if the value matches the default option-set value, false otherwise
     */
    public static boolean isDefaultThemeSetting(String value) {
        return "0".equals(value);
    }

    /**
     * Returns whether the background preference is at its default value, so no custom
     * background image is used.
     *
     * @return true if no custom background is set
     */
    public static boolean hasNoCustomBackground(Context context) {
        // The default "0" means no custom image. Any other value sends loadDimmedBackground to the
        // background URI preference.
        String value = PreferenceHelper.getStringPref("pref_key_background",
                "0", context);
        return "0".equals(value);
    }

    /**
     * Returns whether the specified themeId is a wallpaper-capable theme.
     *
     * @param themeId The themeId to check
     * @return true if a wallpaper themeId, false otherwise
     */
    private static boolean isWallpaperThemeId(int themeId) {
        return themeId == R.style.Theme_Appcompat_Wallpaper_NoActionBar
                || themeId == R.style.Theme_Appcompat_Wallpaper_Glass_NoActionBar;
    }

    /**
     * Returns whether the active theme is a wallpaper-capable theme.
     *
     * @return true if any wallpaper theme is active, false otherwise
     * @see #getCurrentTheme
     */
    @SuppressWarnings("unused")
    public static boolean isWallpaperThemeActive(Context context) {
        return isWallpaperThemeId(getCurrentTheme(context));
    }

    public static boolean isGlassThemeActive(Context context) {
        // Every call re-reads the preferences through getCurrentTheme.
        return getCurrentTheme(context) == R.style.Theme_Appcompat_Wallpaper_Glass_NoActionBar;
    }

    /**
     * Returns whether the active theme is the light theme or one of the season themes.
     *
     * @return true if a light theme is active; false otherwise
     * @see #getCurrentTheme
     */
    @SuppressWarnings({ "SimplifiableIfStatement" })
    public static boolean isLightTheme(Context context) {
        // The loop treats every season theme as light, including pink at index 13.
        int themeId = getCurrentTheme(context);
        if (themeId == R.style.Theme_AppCompat_Light_Mobile_NoActionBar) {
            return true;
        }

        for (int light : seasonThemeStyles) {
            if (themeId == light) {
                return true;
            }
        }

        return false;
    }

    public static boolean isDarkTheme(Context context) {
        return !isLightTheme(context);
    }

    /**
     * Whether images should fade out at their edges instead of being framed in the window colour,
     * which the wallpaper themes do not have.
     */
    public static boolean useTransparentEdges(Context context) {
        return isWallpaperThemeActive(context);
    }

    /**
     * Returns the betterPickersUseDarkTheme attribute of the context's theme.
     */
    public static boolean isDarkThemeAttribute(Context context) {
        // Reads the context's own theme, so the result follows the theme the context carries, not
        // the preference.
        int[] attribute = new int[]{ R.attr.betterPickersUseDarkTheme };
        TypedArray array = context.obtainStyledAttributes(attribute);
        boolean darkTheme = array.getBoolean(0, false);
        array.recycle();
        return darkTheme;
    }

    /**
     * Returns whether to show the custom theme color instead of primary color.
     */
    public static boolean isCustomThemeColorEnabled(Context context) {
        return PreferenceHelper.getBooleanPref("pref_key_custom_theme_color", false, context);
    }

    /**
     * Wraps the context with the current theme.
     */
    public static Context wrapWithTheme(Context context) {
        // The theme is resolved from preferences at call time, so later preference changes need a
        // new wrapper.
        ContextThemeWrapper sw = new ContextThemeWrapper(context, getCurrentTheme(context));
        return sw;
    }

    /**
     * Loads the dimmed background in a background thread and sets it as the background
     * of a view.
     */
    public static final class ViewBackgroundTask extends AsyncTask<Object, Void, Drawable> {
        /**
         * Whether to use the full screen width and height.
         */
        private boolean fullWidth, fullHeight;

        /**
         * The additional padding to apply to the width/height after the view is measured.
         */
        private int paddingWidth, paddingHeight;

        /**
         * The measured width of the view.
         */
        private int measuredWidth;

        /**
         * The measured height of the view.
         */
        private int measuredHeight;

        /**
         * An optional {@link Runnable} to run after this task finishes.
         */
        private Runnable onDone;

        /**
         * The reference to the view to set the background to.
         */
        private WeakReference<View> viewRef;

        /**
         * Initializes the task.
         */
        public ViewBackgroundTask(View view) {
            // Defaults are measured view width, full screen height, no height padding and no
            // callback.
            this(view, false, true, 0, null);
        }

        /**
         * Initializes the task.
         *
         * @param fullWidth  Whether to use the full screen width or not.
         * @param onDone     An optional runnable to run after this task finishes.
         * @param fullHeight Whether to use the full screen height or not.
         * @param view       The view to apply a wallpaper background to.
         */
        public ViewBackgroundTask(View view, boolean fullWidth, boolean fullHeight, int paddingHeight, Runnable onDone) {
            // Only a weak reference is held, so the task does not keep the view alive and the view
            // may be gone by onPostExecute.
            this.viewRef = new WeakReference<>(view);
            this.fullHeight = fullHeight;
            this.fullWidth = fullWidth;
            this.onDone = onDone;
            // Width padding is always 0 in this class; only height padding can be set.
            this.paddingWidth = 0;
            this.paddingHeight = paddingHeight;
        }

        @Override
        protected Drawable doInBackground(Object... nothing) {
            // creates the background
            try {
                // Reads the cached dimmed bitmap when present, then crops it to the size found in
                // onPreExecute. An IOException yields null and leaves the view's background
                // unchanged.
                BackgroundResult<Bitmap> result = loadDimmedBackground(false, new WeakReference<>(ContextUtils.get(viewRef).getContext()));
                return new BitmapDrawable(BitmapUtils.cropToRatio(result.value, measuredWidth, measuredHeight));
            } catch (IOException ignored) {}

            // background creation failed, return null
            return null;
        }

        @Override
        protected void onPostExecute(Drawable result) {
            // onDone runs only when a background was actually set.
            View view = viewRef.get();

            // check that we have valid results & that the view still exists
            if (view != null && view.getContext() != null && result != null) {

                ViewUtils.setBackground(view, result);
                if (onDone != null) {
                    onDone.run();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            View view = viewRef.get();

            if (view != null && view.getContext() != null) {
                Context context = view.getContext();
                // get it's dimensions
                measuredWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                measuredHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                view.measure(measuredWidth, measuredHeight);
                measuredWidth = fullWidth ? ScreenUtil.getScreenWidth(context) : view.getMeasuredWidth();
                measuredHeight = fullHeight ? ScreenUtil.getScreenHeight(context) : view.getMeasuredHeight();
                measuredWidth += paddingWidth;
                measuredHeight += paddingHeight;
            }
        }
    }

    /**
     * A class that tells the result of whether or not an operation was a success.
     *
     * @param <T> The type for the value to supply.
     */
    public static final class BackgroundResult<T> {

        public T value;
        public boolean success;

        public BackgroundResult(T value, boolean success) {
            this.value = value;
            this.success = success;
        }
    }

    /**
     * Loads the background in a background thread.
     */
    public static final class ActivityBackgroundTask extends AsyncTask<Void, Void, BackgroundResult<? extends Drawable>> {
        /**
         * Whether or not to show toast messages indicating the progress of this task.
         */
        private boolean showMessages;
        /**
         * Whether or not to apply this drawable to the window of the activity.
         */
        private boolean applyToWindow;

        /**
         * The reference to the activity to set background of.
         */
        private WeakReference<Activity> activityRef;
        /**
         * A callback to run, with argument being result boolean of the process.
         */
        private ValueCallback<Boolean> callback;

        public ActivityBackgroundTask(Activity activity, boolean showMessages,
                                      boolean applyToWindow, ValueCallback<Boolean> callback) {
            this.activityRef = new WeakReference<>(activity);
            this.showMessages = showMessages;
            this.callback = callback;
            this.applyToWindow = applyToWindow;
        }

        /**
         * Creates the background depending on the preferences of the user.
         *
         * @return The created background.
         */
        private BackgroundResult<? extends Drawable> createBackground() {
            try {
                // A non-glass theme with no custom image gets only a translucent black overlay and
                // no bitmap loading. Dim 10 gives alpha round(0.1 * 255) = 26, and 100 gives 255.
                if (!isGlassThemeActive(ContextUtils.getContext(activityRef))
                        && hasNoCustomBackground(ContextUtils.getContext(activityRef))) {
                    // wallpaper with a color overlay
                    Drawable ret = new ColorDrawable(Color.BLACK);
                    ret.setAlpha(Math.round(PreferenceHelper.getIntPref(
                            "pref_key_wallpaper_dim", 10, ContextUtils.getContext(activityRef)) / 100f * 255f));
                    return new BackgroundResult<>(ret, true);
                } else {
                    // skipCache is tied to showMessages, so a run that shows toasts rebuilds the
                    // images instead of reading the caches.
                    BackgroundResult<Bitmap> ret = loadBlurredBackground(activityRef, showMessages, true);
                    return new BackgroundResult<Drawable>(new BitmapDrawable(ret.value), ret.success);
                }
            } catch (IOException ignored) {}
            // Reached on IOException, including missing storage permission; onPostExecute then
            // reports failure.
            return null;
        }

        @Override
        protected BackgroundResult<? extends Drawable> doInBackground(Void... nothing) {
            return createBackground();
        }

        @Override
        protected void onPostExecute(BackgroundResult<? extends Drawable> result) {
            Activity activity = activityRef.get();
            // Nothing is applied when loading failed, the activity was collected, or it is
            // finishing.
            boolean isSuccess = result != null
                    && result.value != null
                    && activity != null
                    && !activity.isFinishing();
            if (isSuccess) {
                // From here isSuccess follows the load result. A fallback wallpaper with success
                // false is still set on the window, but the error toast is shown.
                isSuccess = result.success;

                // apply to window if enabled
                if (applyToWindow) {
                    activity.getWindow().setBackgroundDrawable(result.value);
                }
                if (showMessages) {
                    ToastUtils.showToast(isSuccess ? R.string.background_setting_success
                            : R.string.background_setting_error, activity.getApplicationContext());
                }
            }

            // The callback always runs, with false when nothing was applied.
            if (callback != null) {
                callback.onReceiveValue(isSuccess);
            }

            if (showMessages && activity != null) {
                // Broadcast that we are done
                Intent intent = new Intent("com.dorlania.mobile3.action.background_change");
                android.support.v4.content.LocalBroadcastManager.getInstance(activity)
                        .sendBroadcast(intent);
            }
        }

        @Override
        protected void onPreExecute() {
            Activity activity = activityRef.get();
            if (showMessages && activity != null) {
                ToastUtils.showToast(R.string.background_setting_pending,
                        activity.getApplicationContext());
            }
        }
    }

    /**
     * Loads the background, blurred when the glass theme is active.
     *
     * @param reference    A reference to the activity.
     * @param skipCache    Whether or not to skip the cached image.
     * @param blurTopTwice Whether to draw a further blurred copy of the top part.
     * @return The result of this operation.
     */
    public static BackgroundResult<Bitmap> loadBlurredBackground(Reference<? extends Activity> reference,
                                                                 boolean skipCache,
                                                                 boolean blurTopTwice) throws IOException {
        // double-check permissions
        if (!AppUtils.hasPermissions(ContextUtils.getContext(reference),
                new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                })) {
            // Thrown as an IOException so createBackground's catch turns a missing permission into
            // a null result.
            throw new IOException();
        }
        boolean blur = isGlassThemeActive(ContextUtils.getContext(reference));
        if (blur) {
            // Read the cached version, if any
            if (!skipCache) {
                // The blurred cache is written below whatever blurTopTwice is, so a cached copy
                // reflects the flag of the last uncached load.
                Bitmap cached = HomeworkFiles.loadBitmap("background_blur.jpg",
                        ContextUtils.getContext(reference));
                if (cached != null) {
                    return new BackgroundResult<>(cached, true);
                }
            }

            // Create background if we have no cache
            BackgroundResult<Bitmap> result = loadDimmedBackground(skipCache, reference);
            // The dimmed load shares skipCache, so skipping here also rebuilds the dimmed cache.
            Bitmap bitmap = result.value;
            if (!bitmap.isMutable()) {
                // cannot draw on an immutable bitmap, so create a mutable copy
                bitmap = BitmapUtils.roundTripThroughFile(result.value);
            }

            // Find how 'high' the status and navigation bar is
            float percent = (float) (ScreenUtil.getStatusBarHeight(ContextUtils.getContext(reference))
                    + ScreenUtil.getNavigationBarHeight((Context) ContextUtils.getContext(reference)))
                    / ScreenUtil.getScreenHeight(ContextUtils.getContext(reference));
            // With a 63 px status bar and 126 px navigation bar on a 1920 px screen, percent is
            // about 0.098, so a 1000 px tall bitmap gets a 98 px top band.
            int blurAboveHeight = Math.round(bitmap.getHeight() * percent);

            // Take the blur factor & convert to 0-80.
            int blurFactor = Math.round((float) PreferenceHelper.getIntPref(
                    "pref_key_wallpaper_blur_radius", 0, ContextUtils.getContext(reference)) / 100f * 80f);

            // blur the whole image, then draw the part above the blur height blurred again
            Canvas canvas = new Canvas(bitmap);
            // blurPart is copied after the full-image blur is drawn, so it holds the already
            // blurred top band. The blur setting 0..100 maps to 0..80, so 50 gives 40.
            canvas.drawBitmap(BitmapUtils.blurImage(bitmap, blurFactor), 0, 0, null);
            Bitmap blurPart = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), blurAboveHeight);
            if (blurTopTwice) {
                // Drawn last so the band behind the system bars covers the first blur.
                canvas.drawBitmap(BitmapUtils.blurImage(blurPart, 50), 0, 0, null);
            }
            // Saved even when success is false, so a later cached read returns the fallback image.
            HomeworkFiles.saveBitmap(bitmap, "background_blur.jpg",
                    ContextUtils.getContext(reference));

            return new BackgroundResult<>(bitmap, result.success);
        }

        // otherwise just create a dimmed image
        return loadDimmedBackground(skipCache, reference);
    }

    public static BackgroundResult<Bitmap> loadDimmedBackground(boolean skipCache,
                                                                Reference<? extends Context> refContext) throws IOException {
        // Read the cached version, if any
        if (!skipCache) {
            Bitmap cached = HomeworkFiles.loadBitmap("background_dim.jpg",
                    ContextUtils.get(refContext));
            if (cached != null) {
                return new BackgroundResult<>(cached, true);
            }
        }

        // skipCache only skips reading; the result is always written to the dim cache before
        // returning.
        Bitmap bitmap;
        boolean success = true;
        if (hasNoCustomBackground(ContextUtils.get(refContext))) {
            bitmap = BitmapUtils.createWallpaperBitmap(refContext);
        } else {
            // Any failure here, such as a failed decode, swaps in the wallpaper, resets the
            // background preference to "0" and reports success false, so later loads take the
            // default path.
            try {
                Uri uri = Uri.parse(PreferenceHelper.getStringPref(
                        "pref_key_background_uri", null, ContextUtils.get(refContext)));

                InputStream in = ContextUtils.get(refContext).getContentResolver().openInputStream(uri);
                Bitmap decoupled;
                try {
                    decoupled = BitmapUtils.roundTripThroughFile(BitmapFactory.decodeStream(in));
                } finally {
                    if (in != null) {
                        in.close();
                    }
                }

                // crop to the screen ratio
                bitmap = BitmapUtils.cropToAspectRatio((float) ScreenUtil.getScreenHeight(ContextUtils.get(refContext))
                        / ScreenUtil.getScreenWidth(ContextUtils.get(refContext)), decoupled, true);
                BitmapUtils.applyWallpaperDim(refContext, bitmap);

                if (bitmap == null) {
                    throw new NullPointerException("Background bitmap is null.");
                }
            } catch (Exception e) {
                e.printStackTrace();
                bitmap = BitmapUtils.createWallpaperBitmap(refContext);

                // reset preferences, since the wallpaper is bad
                PreferenceHelper.setStringPref("pref_key_background",
                        "0", ContextUtils.get(refContext));
                success = false;
            }
        }

        // Save this so that future loads are faster
        HomeworkFiles.saveBitmap(bitmap, "background_dim.jpg", ContextUtils.get(refContext));
        return new BackgroundResult<>(bitmap, success);
    }

    public static void applyTheme(final Activity activity) {
        // figure out the theme from user preferences
        final int theme = getCurrentTheme(activity);
        // setTheme must run before the activity inflates its views for the theme to take effect.
        activity.setTheme(theme);

        // Only wallpaper themes start the background task; other themes load no background image
        // here.
        if (isWallpaperThemeId(theme)) {
            // wallpaper theme, set as activity background
            startBackgroundTask(activity, false, new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    // only when started from the launcher, we animate the background.
                    Intent intent = activity.getIntent();
                    // The callback runs on the main thread after the task ends, even on failure.
                    // The transition applies only to launches from the home screen launcher.
                    if (TextUtils.equals(intent.getAction(), Intent.ACTION_MAIN)
                            && intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                        activity.overridePendingTransition(R.anim.wallpaper_intra_open_enter,
                                R.anim.wallpaper_intra_open_exit);
                    }
                }
            });
        }
    }

    /**
     * Starts the background task for future usage.
     *
     * @param activity     The activity to set the background to.
     * @param showMessages Whether or not to show toast messages.
     * @param callback     callback after completion.
     */
    public static ActivityBackgroundTask startBackgroundTask(Activity activity,
                                                             boolean showMessages, ValueCallback<Boolean> callback) {
        // applyToWindow is always true here. AsyncTask requires execute() to be called on the main
        // thread.
        ActivityBackgroundTask task = new ActivityBackgroundTask(activity,
                showMessages, true, callback);
        task.execute();
        return task;
    }

    /**
     * Starts the background task for future usage.
     *
     * @param activity The activity to set the background to.
     */
    @SuppressWarnings("unused")
    public static ActivityBackgroundTask startBackgroundTaskWithToast(Activity activity) {
        // With toasts on, the caches are also skipped and a background change broadcast is sent
        // when done.
        return startBackgroundTask(activity, true, null);
    }
}
