/*
 * Lists the three homework states, each with a label string and a theme color attribute. The
 * database state column stores ordinals, so the order of the constants is part of the stored
 * format.
 */
package com.dorlania.mobile3.homework.model;

import android.content.Context;
import android.graphics.Color;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.util.ThemeHelper;
import com.dorlania.mobile3.util.TimeUtils;

import org.threeten.bp.ZonedDateTime;

public enum HomeworkState {

    Unfinished(R.string.homework_unfinished, R.attr.homeworkColorUnfinished),
    Finished(R.string.homework_finished, R.attr.homeworkColorFinished),
    Overdue(R.string.homework_outdated, R.attr.homeworkColorOverdue);

    private int colorAttrRes;
    public int labelRes;

    HomeworkState(final int labelRes, final int colorAttrRes) {
        this.labelRes = labelRes;
        this.colorAttrRes = colorAttrRes;
    }

    public static int count() {
        return HomeworkState.values().length;
    }

    /**
     * Any out-of-range ordinal, whether negative or too large, falls back to Unfinished.
     */
    public static HomeworkState fromOrdinal(int i) {
        HomeworkState type;
        try {
            type = HomeworkState.values()[i];
        } catch (IndexOutOfBoundsException e) {
            type = HomeworkState.Unfinished;
        }
        return type;
    }

    public final int getColor(final Context context) {
        if (ThemeHelper.isCustomThemeColorEnabled(context)) {
            int baseColor = ThemeHelper.getThemeColor(context, R.attr.colorPrimaryLight, 0);
            switch (this) {
                case Finished:
                    // Finished uses the primary light color at alpha 102 of 255, about 40 percent
                    // opaque. Overdue falls through to its own attribute even when custom colors
                    // are on.
                    return Color.argb(102, Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor));
                case Unfinished:
                    return baseColor;
            }
        }
        return ThemeHelper.getThemeColor(context, colorAttrRes, 0);
    }

    /**
     * Finished becomes Unfinished when dateTime is still in the future and Overdue otherwise.
     * Unfinished and Overdue both become Finished.
     */
    public final HomeworkState getStateAt(final ZonedDateTime dateTime) {
        switch (this) {
            case Finished:
                if (dateTime.toEpochSecond() > TimeUtils.nowEpochSecond())
                    return HomeworkState.Unfinished;
                else return HomeworkState.Overdue;
            default:
                return HomeworkState.Finished;
        }
    }
}
