package com.dorlania.mobile3.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.widget.NestedScrollView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

/**
 * dp to pixels, and the screenshots the app shares (the timetable, a homework).
 */
public final class DensityUtil {

    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /**
     * Draws the whole view (all of a scroll view's content) on the window background, with the
     * watermark in the bottom right corner. Throws when either reference is cleared.
     */
    public static Bitmap captureView(WeakReference<? extends View> viewRef,
                                     WeakReference<? extends Activity> activityRef,
                                     String watermark) throws IOException {
        final View view = viewRef.get();
        final Activity activity = activityRef.get();
        if (view == null || activity == null) {
            throw new IOException("The view to capture is gone");
        }
        final View content = (view instanceof ScrollView || view instanceof NestedScrollView)
                && ((ViewGroup) view).getChildCount() > 0
                ? ((ViewGroup) view).getChildAt(0) : view;
        final int width = Math.max(1, content.getWidth());
        final int height = Math.max(1, content.getHeight());
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(ThemeHelper.getThemeColor(activity, android.R.attr.colorBackground, Color.WHITE));
        content.draw(canvas);
        if (watermark != null) {
            final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.GRAY);
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                    activity.getResources().getDisplayMetrics()));
            paint.setTextAlign(Paint.Align.RIGHT);
            final float margin = dpToPx(activity, 8);
            canvas.drawText(watermark, width - margin, height - margin, paint);
        }
        return bitmap;
    }

    /**
     * Saves the bitmap as a PNG (screenshots of text stay sharp) in the shared Pictures folder and
     * returns its file URI.
     */
    public static Uri saveBitmap(Bitmap bitmap) throws IOException {
        final File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        final File file = new File(dir, "share_" + System.currentTimeMillis() + ".png");
        write(bitmap, file, Bitmap.CompressFormat.PNG);
        return Uri.fromFile(file);
    }

    /**
     * Writes the bitmap to the file. A null bitmap writes nothing; a failed write is logged.
     */
    public static void saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
        if (bitmap == null) {
            return;
        }
        try {
            write(bitmap, file, format);
        } catch (IOException e) {
            Logger.error("Unable to save bitmap to " + file + ": " + e);
        }
    }

    private static void write(Bitmap bitmap, File file, Bitmap.CompressFormat format) throws IOException {
        final OutputStream out = new FileOutputStream(file);
        try {
            if (!bitmap.compress(format, 90, out)) {
                throw new IOException("Unable to encode bitmap");
            }
        } finally {
            out.close();
        }
    }
}
