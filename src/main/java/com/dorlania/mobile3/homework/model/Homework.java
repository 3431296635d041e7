/*
 * Holds one homework row in memory and converts between the database form, Bundles and Parcels.
 * The public constructor splits the ";"-joined image column into URIs and builds due from epoch
 * seconds and a zone id. It also reports an Unfinished row that is already past due as Overdue.
 * copy and the Parcelable methods both go through toBundle and the Bundle constructor, which carry
 * the zoned due time instead of the timezone column. getState repeats the Overdue check against
 * the current time.
 */
package com.dorlania.mobile3.homework.model;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorlania.mobile3.util.TimeUtils;

import java.util.ArrayList;

import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

public final class Homework implements Parcelable, Comparable {

    public String course;
    public String detail;
    public ArrayList<Uri> images = new ArrayList<>();
    public int notification;
    public ZonedDateTime due;
    public HomeworkState state;
    public long rowId;

    public Homework() {
        this(null, null, null, 0, null, 0, null, 0);
    }

    public Homework(final String image, final String course, final String detail, final long dueTime, final HomeworkState state,
                    final long rowId, final String timezone, final int notification) {
        this.detail = detail;
        if (image != null) {
            final String[] imageList = image.split(";");
            for (String str : imageList) {
                if (!str.equals("null"))
                    images.add(Uri.parse(str));
            }
        }
        this.course = course;
        // A zero due time or a missing zone leaves due null. The no-argument constructor passes
        // both, so its due is null.
        due = timezone == null || dueTime == 0 ? null : TimeUtils.ofEpochSecond(dueTime, ZoneId.of(timezone));
        // Unfinished homework past its due time counts as overdue
        if (dueTime <= TimeUtils.nowEpochSecond() && state == HomeworkState.Unfinished) {
            this.state = HomeworkState.Overdue;
        } else {
            this.state = state;
        }
        this.rowId = rowId;
        this.notification = notification;
    }

    /**
     * prefix lets the same reader handle cursors whose homework columns carry a name prefix; null
     * means no prefix. A row id of 0 returns null, and HomeworkLoader's readHomeworks drops such
     * rows.
     */
    public static Homework fromCursor(Cursor c, String prefix) {
        if (prefix == null) prefix = "";
        final long rowId = c.getLong(c.getColumnIndex(prefix + "_id"));
        if (rowId == 0) return null;
        return new Homework(
                c.getString(c.getColumnIndex(prefix + "image")),
                c.getString(c.getColumnIndex(prefix + "course")),
                c.getString(c.getColumnIndex(prefix + "detail")),
                c.getLong(c.getColumnIndex(prefix + "due")),
                HomeworkState.fromOrdinal(c.getInt(c.getColumnIndex(prefix + "state"))),
                rowId,
                c.getString(c.getColumnIndex(prefix + "timezone")),
                c.getInt(c.getColumnIndex(prefix + "notification")));
    }

    /**
     * Restores state from its ordinal as it was stored, so an Overdue copy stays Overdue instead
     * of being checked again.
     */
    private Homework(Bundle bundle) {
        this.course = bundle.getString("course");
        this.detail = bundle.getString("detail");
        this.notification = bundle.getInt("notification");
        this.images = bundle.getParcelableArrayList("image");
        this.state = HomeworkState.fromOrdinal(bundle.getInt("state"));
        this.due = (ZonedDateTime) bundle.getSerializable("due");
        this.rowId = bundle.getLong("_id");
    }

    private Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("course", this.course);
        bundle.putString("detail", this.detail);
        bundle.putInt("notification", this.notification);
        // Copying into a new list means that a copy made through the Bundle does not share its
        // images list with this object.
        ArrayList<Uri> tmpUris = new ArrayList<>();
        tmpUris.addAll(images);
        bundle.putParcelableArrayList("image", tmpUris);
        bundle.putInt("state", this.state.ordinal());
        bundle.putSerializable("due", this.due);
        bundle.putLong("_id", this.rowId);
        return bundle;
    }

    /**
     * An index outside the list gives null instead of an exception.
     */
    public final Uri getImage(int i) {
        Uri uri = null;
        try {
            uri = images.get(i);
        } catch (IndexOutOfBoundsException e) {
            uri = null;
        }
        return uri;
    }

    public final Homework setImages(ArrayList<Uri> tmp) {
        images = new ArrayList<Uri>();
        images.addAll(tmp);
        return this;
    }

    public final HomeworkState getState() {
        // due must be set for an Unfinished homework, because it is compared with the current
        // epoch second on every call.
        if (state == HomeworkState.Unfinished) {
            if (due.toEpochSecond() > TimeUtils.nowEpochSecond()) return HomeworkState.Unfinished;
            return HomeworkState.Overdue;
        }
        return state;
    }

    /**
     * Counts every entry, nulls included, whereas countImages counts only non-null URIs.
     */
    public final int getImageCount() {
        if (images == null) return 0;
        return images.size();
    }

    public final int countImages() {
        int temp = 0;
        for (Uri uri : images) {
            if (uri != null) temp += 1;
        }
        return temp;
    }

    @Override
    public final int compareTo(Object o) {
        Homework u = (Homework) o;
        // Orders by due time ascending. A null due counts as epoch second 0, so it sorts before
        // any later date.
        long a = due == null ? 0 : due.toEpochSecond();
        long b = u.due == null ? 0 : u.due.toEpochSecond();
        return (int) (a - b);
    }

    public final Homework copy() {
        Bundle bundle = this.toBundle();
        Homework u = new Homework(bundle);
        return u;
    }

    public static final Creator<Homework> CREATOR = new Creator<Homework>() {
        public final Homework createFromParcel(Parcel in) {
            // Reads the Bundle written by writeToParcel, with the class loader of this code so
            // that the Uri and ZonedDateTime values inside can be restored.
            return new Homework(in.readBundle(getClass().getClassLoader()));
        }

        public final Homework[] newArray(int size) {
            return new Homework[size];
        }
    };

    public final int describeContents() {
        return 0;
    }

    @Override
    public final boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof Homework)) return false;
        final Homework u = (Homework) o;
        // Fields are compared in this order: id, course, detail, due, state, then images position
        // by position. notification is not compared.
        if (rowId != u.rowId) return false;
        if (course == null ? u.course != null : !course.equals(u.course)) return false;
        if (detail == null ? u.detail != null : !detail.equals(u.detail)) return false;
        if (due == null ? u.due != null : !due.equals(u.due)) return false;
        if (state != u.getState()) return false;
        if (images.size() != u.getImageCount()) return false;
        for (int i = 0; i < images.size(); i++) {
            if (!images.get(i).equals(u.getImage(i))) return false;
        }
        return true;
    }

    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeBundle(this.toBundle());
    }
}
