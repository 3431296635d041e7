/*
 * Turns a list of Homework into picture tiles, each showing the homework's first image with the
 * due date written over a darkened band. A homework without images gets a text bitmap of its
 * detail instead. toUris builds the URI list handed to PictureAdapter, and the courses field keeps
 * the Homework objects in the same order. That shared order lets processBitmap, getCacheKey and
 * the click handler look each one up by position.
 */
package com.dorlania.mobile3.homework.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.RelativeLayout;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.homework.model.Homework;
import com.dorlania.mobile3.ui.PictureAdapter;
import com.dorlania.mobile3.util.BitmapUtils;

import java.util.ArrayList;

import org.threeten.bp.format.DateTimeFormatter;

public final class CourseAdapter extends PictureAdapter {
    /**
     * Same order as the URI list, one entry per homework.
     */
    private ArrayList<Homework> courses = new ArrayList<>();
    /**
     * Tile edge length in dp.
     */
    private int imageSize = 155;

    public CourseAdapter(ArrayList<Homework> courses, Context context, final Listener listener) {
        super(context.getApplicationContext(), toUris(courses), new ItemListener() {
            @Override
            public final void onItemClick(PictureViewHolder holder) {
                // Skips taps when there is no listener or the row has no position, such as while
                // it is being removed.
                if (listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // Reads the constructor parameter, because an instance field cannot be used
                    // inside the super call.
                    listener.onCourseClick(courses.get(holder.getAdapterPosition()));
                }
            }

            @Override
            public final void onItemLongClick(PictureViewHolder holder) {
            }
        }, "course");
        // Fills the field's own list with the same Homework objects, so later changes to the
        // caller's list do not shift positions here.
        this.courses.addAll(courses);
    }

    private static ArrayList<Uri> toUris(ArrayList<Homework> courses) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (Homework course : courses) {
            // A homework without images maps to a null URI so that positions still line up.
            uris.add(course.countImages() == 0 ? null : course.getImage(0));
        }
        return uris;
    }

    @Override
    public final Bitmap processBitmap(Bitmap bitmap, int position) {
        Homework homework = courses.get(position);
        float density = context.getResources().getDisplayMetrics().density;

        // No image was loaded, so the detail is rendered on a bitmap twice the tile size, e.g.
        // dpToPx(310) for the default 155dp.
        if (bitmap == null) {
            int color = Color.BLACK;
            float textSize = 35.0f;
            int width = dpToPx(imageSize * 2);
            int height = dpToPx(imageSize * 2);
            String text = homework.detail;
            // Empty or missing detail falls back to the placeholder string, drawn grey and
            // smaller; text sizes are scaled by density, so 25 becomes 50px at density 2.
            if (text == null || text.isEmpty()) {
                color = Color.GRAY;
                textSize = 25.0f;
                text = context.getString(R.string.detail_none);
            }
            bitmap = BitmapUtils.createTextBitmap(
                    text,
                    color,
                    textSize * density,
                    BitmapUtils.getBackgroundColor(),
                    width,
                    height
            );
        }
        BitmapUtils.FractionalRect bottomRight = new BitmapUtils.FractionalRect(0.8f, 0f, 1f, 1f);
        // The band is filled black at alpha 127 before the white date is drawn into the same band,
        // so the date stays readable over any picture.
        BitmapUtils.fillBlackRect(bitmap, 127, bottomRight);
        String dateFormat = context.getResources().getString(R.string.month_day_pattern)
                + " " + context.getResources().getString(R.string.time_pattern);
        String date = courses.get(position).due.format(DateTimeFormatter.ofPattern(dateFormat));
        BitmapUtils.drawTextInBounds(bitmap, bottomRight, date, Color.WHITE, 30.0f * density);
        return bitmap;
    }

    @Override
    public final RelativeLayout.LayoutParams createLayoutParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dpToPx(imageSize), dpToPx(imageSize));
        params.setMargins(0, dpToPx(10), dpToPx(10), 0);
        return params;
    }

    @Override
    public final String getCacheKey(int position) {
        // The key depends only on the due instant, e.g. a due time of 1000000 epoch seconds gives
        // "course_1000000".
        return "course_" + courses.get(position).due.toEpochSecond();
    }

    public interface Listener {
        void onCourseClick(Homework homework);
    }
}
