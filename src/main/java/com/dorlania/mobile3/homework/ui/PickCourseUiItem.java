/*
 * Models one selectable row in a course-picking list shown by a FlexibleAdapter, grouped under
 * Header sections whose equality depends only on their title. A row is built from a course cursor
 * row, from a bare event name, or from three ready strings with no header. The first two look up
 * class-time ids by name in classMap. Tapping a row reaches CourseViewHolder.onClick, which reads
 * the item back from the adapter and either reports at once or first opens a dialog of times.
 * Every report goes through notifySelected to the listener field, which must be assigned from
 * outside.
 */
package com.dorlania.mobile3.homework.ui;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.academic.acal.info.Term;
import com.dorlania.mobile3.homework.util.ChoiceDialogUtil;
import com.dorlania.mobile3.util.Logger;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class PickCourseUiItem extends AbstractSectionableItem {
    String name;
    private String subtitle;
    private String numberText;
    /**
     * Stays null only for rows made by the three-string constructor; onClick then reports the
     * pickcourse_default label.
     */
    CourseData courseData = null;
    /**
     * Read by notifySelected; while it is null, selections are dropped.
     */
    CourseSelectListener listener;

    /**
     * Holds the row's course fields and class-time ids. It keeps default identity equality, which
     * the item's equals and hashCode rely on.
     */
    static final class CourseData {
        Long id = 0L;
        String name = "", code = "", termName;
        String teacher = "";
        Long[] eventIds;

        CourseData() {
        }
    }

    /**
     * Reads _id, code, term, name and teacher from the cursor's current row, so the caller must
     * position the cursor first; term is an int turned into a localized name through Term. A
     * missing or empty class-time list for the name becomes an empty array. Example: three ids
     * give numberText from pickcourse_course_number formatted with 3, and none gives the zero
     * string.
     */
    PickCourseUiItem(@NonNull Header header, Cursor cursor, Context context, HashMap<String, ArrayList<Long>> classMap) {
        super(header);
        CourseData course = new CourseData();
        course.id = cursor.getLong(cursor.getColumnIndex("_id"));
        course.code = cursor.getString(cursor.getColumnIndex("code"));
        course.termName = Term.of(cursor.getInt(cursor.getColumnIndex("term"))).getName(context);
        course.name = cursor.getString(cursor.getColumnIndex("name"));
        name = course.name;
        course.teacher = cursor.getString(cursor.getColumnIndex("teacher"));
        ArrayList<Long> times = classMap.get(course.name);
        if (times == null || times.size() == 0) course.eventIds = new Long[0];
        else course.eventIds = times.toArray(new Long[0]);
        courseData = course;
        // Code X1 and teacher T give the subtitle "X1 | T".
        this.subtitle = courseData.code + " | " + courseData.teacher;
        this.numberText = (courseData.eventIds.length == 0
                ? context.getString(R.string.pickcourse_course_number_zero)
                : String.format(context.getString(R.string.pickcourse_course_number), courseData.eventIds.length));
    }


    /**
     * Builds an event row under a new header titled pickcourse_event_header. Because Header
     * equality uses only the title, all such headers compare equal. numberText stays null.
     */
    PickCourseUiItem(Context context, @NonNull String name, HashMap<String, ArrayList<Long>> classMap) {
        super(new Header(context.getString(R.string.pickcourse_event_header)));
        CourseData course = new CourseData();
        course.name = name;
        ArrayList<Long> times = classMap.get(course.name);
        if (times == null || times.size() == 0) course.eventIds = new Long[0];
        else course.eventIds = times.toArray(new Long[0]);
        this.name = course.name;
        courseData = course;
        // Event items show their count in the subtitle line and leave the number line hidden
        this.subtitle = (courseData.eventIds.length == 0
                ? context.getString(R.string.pickcourse_event_number_zero)
                : String.format(context.getString(R.string.pickcourse_event_number), courseData.eventIds.length));
    }

    /**
     * Builds a plain row with no header and no courseData; equals then matches it only to itself.
     */
    PickCourseUiItem(String name, String subtitle, String numberText) {
        super(null);

        this.subtitle = subtitle;
        this.numberText = numberText;
        this.name = name;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.courses_item;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new CourseViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        CourseViewHolder courseHolder = (CourseViewHolder) holder;
        courseHolder.nameTextView.setText(name);
        courseHolder.codeTeacherTextView.setText(subtitle);
        courseHolder.CourseNumberTextView.setText(numberText);
        // Recycled holders need the visibility set both ways, or a number line hidden for one row
        // would stay hidden for a later row that has a count.
        courseHolder.CourseNumberTextView.setVisibility(numberText != null && !numberText.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setHeader(IHeader header) {
        // The cast means only a Header can be attached; any other IHeader throws
        // ClassCastException.
        super.setHeader((Header) header);
    }

    public void clearHeader() {
        super.setHeader((Header) null);
    }

    public interface CourseSelectListener {
        /**
         * @param name name of the class or course
         * @param classId id of the chosen class time, or null if none was chosen
         */
        void onCourseSelected(String name, @Nullable Long classId);
    }

    /**
     * Section row showing a term name or a fixed title; equals and hashCode read only the title,
     * so the title must be non-null.
     */
    public static final class Header extends AbstractHeaderItem {
        private String title;

        Header(Term term, Context context) {
            title = term.getName(context);
        }

        Header(String title) {
            this.title = title;
        }

        @Override
        public int getLayoutRes() {
            return R.layout.card_list_section;
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
            return new HeaderViewHolder(view, adapter);
        }

        @Override
        public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
            HeaderViewHolder h = (HeaderViewHolder) holder;
            h.sectionTextView.setText(title);
        }

        static class HeaderViewHolder extends FlexibleViewHolder {
            @BindView(R.id.section_time_text)
            TextView sectionTextView;
            Context context;

            HeaderViewHolder(View view, FlexibleAdapter adapter) {
                super(view, adapter, true);
                ButterKnife.bind(this, view);
                context = view.getContext();
            }
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Header)) return false;
            Header header = (Header) o;
            return header.title.equals(title);
        }

        @Override
        public int hashCode() {
            return title.hashCode();
        }
    }

    static class CourseViewHolder extends FlexibleViewHolder {
        @BindView(R.id.courses_item_name)
        TextView nameTextView;
        @BindView(R.id.courses_item_code_teacher)
        TextView codeTeacherTextView;
        @BindView(R.id.courses_item_credit_category)
        TextView CourseNumberTextView;

        CourseViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter, true);
            ButterKnife.bind(this, view);
        }

        /**
         * Finds the item at the holder's current adapter position and stops if there is none. Rows
         * without course data report the default label, and rows without class times report their
         * name with a null id. Otherwise a dialog lists the ids and the choice is reported.
         */
        @Override
        public void onClick(View v) {
            super.onClick(v);
            Context context = v.getContext();
            PickCourseUiItem item = (PickCourseUiItem) mAdapter.getItem(getFlexibleAdapterPosition());
            if (item == null) return;
            if (item.courseData == null || item.courseData.eventIds == null) {
                item.notifySelected(context.getString(R.string.pickcourse_default), null);
            } else if (item.courseData.eventIds.length == 0) {
                item.notifySelected(item.name, null);
            } else {
                Long[] id = item.courseData.eventIds;
                ChoiceDialogUtil.showDateChoiceDialog(context, id,
                        (dialog, which) -> {
                            Logger.info("wew");
                            dialog.dismiss();
                            // An index one past the last id, such as 3 for three ids, reports the
                            // name with no class id; any other index reports that id.
                            if (which == id.length) {
                                item.notifySelected(item.name, null);
                            } else {
                                item.notifySelected(item.name, id[which]);
                            }
                        }
                        , context.getString(R.string.pickcourse_time_other));
            }
        }
    }

    /**
     * Single exit for selections; passes text and id unchanged and does nothing without a
     * listener.
     */
    final void notifySelected(String text, Long id) {
        if (listener != null) {
            listener.onCourseSelected(text, id);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PickCourseUiItem)) return false;
        PickCourseUiItem course = (PickCourseUiItem) o;
        // CourseData does not override equals, so two items are equal only when they share the
        // same CourseData instance; rows without courseData are equal only to themselves.
        return courseData != null && courseData.equals(course.courseData);
    }

    /**
     * Agrees with equals: it returns the shared CourseData's identity hash, or this row's own
     * identity hash when there is none, so equal items always hash alike.
     */
    @Override
    public int hashCode() {
        return courseData != null ? courseData.hashCode() : System.identityHashCode(this);
    }

}
