/*
 * Collects column values for a homework row through chained setters and then writes them through
 * the content resolver, filtered by _id. update also reschedules that row's reminder. delete
 * removes the image files given to setImages and then deletes the row. It sends an ACTION_RUN
 * intent to HomeworkNotificationSetting with the id, course and due time only if setCourse and
 * setDue were both called first.
 */
package com.dorlania.mobile3.homework.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dorlania.mobile3.calendar.schedule.HomeworkNotificationSetting;
import com.dorlania.mobile3.content.ProviderContract;
import com.dorlania.mobile3.homework.model.HomeworkState;
import com.dorlania.mobile3.homework.util.HomeworkFiles;
import com.dorlania.mobile3.homework.util.HomeworkReminderHandler;
import com.dorlania.mobile3.util.IntentUtils;

import java.util.ArrayList;

import org.threeten.bp.ZonedDateTime;

/**
 * Collects column values for one homework row. update and delete apply them to the row whose id
 * is passed in.
 */
public final class HomeworkValuesBuilder {
    /**
     * Kept apart from values because delete needs the URIs themselves to remove files, while
     * values only holds the joined string.
     */
    private ArrayList<Uri> images = new ArrayList<>();
    public ContentValues values;
    public Context context;

    private HomeworkValuesBuilder(Context context) {
        this.context = context;
        values = new ContentValues();
    }

    public static HomeworkValuesBuilder create(final Context context) {
        return new HomeworkValuesBuilder(context);
    }

    public final HomeworkValuesBuilder setNotification(int notification) {
        values.put("notification", notification);
        return this;
    }

    public final HomeworkValuesBuilder setState(HomeworkState state) {
        // Overdue is derived from the due time, so it is stored as Unfinished
        if (state == HomeworkState.Overdue) {
            values.put("state", HomeworkState.Unfinished.ordinal());
        } else {
            values.put("state", state.ordinal());
        }
        return this;
    }

    public final HomeworkValuesBuilder setCourse(String course) {
        values.put("course", course);
        return this;
    }

    /**
     * The URIs are also kept for delete. Non-null entries are joined with ";", e.g. [a, null, b]
     * gives "a;b".
     */
    public final HomeworkValuesBuilder setImages(final ArrayList<Uri> images) {
        this.images.addAll(images);
        if (images != null && images.size() != 0) {
            StringBuilder result = new StringBuilder();
            for (int i = 0; i < images.size(); i++) {
                if (images.get(i) != null) {
                    result.append(images.get(i).toString());
                    result.append(";");
                }
            }
            if (result.length() > 0) {
                result.deleteCharAt(result.length() - 1);
                values.put("image", result.toString());
                return this;
            }

        }
        // Reached for an empty list or a list of only nulls. The literal "null" is the entry the
        // Homework constructor skips when it splits the column.
        values.put("image", "null");
        return this;
    }

    public final HomeworkValuesBuilder setDue(ZonedDateTime due) {
        // Only the instant is stored; the zone of due is not written, so the timezone column is
        // not changed by this setter.
        values.put("due", due.toEpochSecond());
        return this;
    }

    public final void update(long rowId) {
        context.getContentResolver().update(ProviderContract.Uris.homeworkUri(context), values, "_id = ?", new String[]{String.valueOf(rowId)});
        HomeworkReminderHandler.scheduleNotification(context, rowId);
    }

    public final void delete(long rowId) {
        if (images != null && images.size() > 0) {
            for (Uri uri : images) {
                if (uri != null)
                    HomeworkFiles.deleteImage(uri, context);
            }
        }
        context.getContentResolver().delete(ProviderContract.Uris.homeworkUri(context), "_id = ?", new String[]{String.valueOf(rowId)});
        // values doubles as the source of the reminder data, so these are null unless the matching
        // setters ran on this builder.
        String course = values.getAsString("course");
        Long due = values.getAsLong("due");
        if (course != null && due != null) {
            Intent intent = new Intent(Intent.ACTION_RUN);
            intent.setClass(context, HomeworkNotificationSetting.class);
            intent.putExtra("id", rowId);
            intent.putExtra("course", course);
            // The due time goes out as epoch seconds under the "tart" key.
            intent.putExtra("tart", due.longValue());
            intent.putExtra("event_notification_setting_type", false);
            IntentUtils.send(context, intent);
        }
    }

}
