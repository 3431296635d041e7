/*
 * Turns a list of SemesterStatistics into FlexibleAdapter rows that all sit under one shared
 * section header. createItems wraps each statistics object. The adapter then inflates
 * statistics_semester_item, builds a SemesterViewHolder whose ButterKnife binding fills its views,
 * and calls bindViewHolder to write four formatted texts. Clicking a row finds its item by adapter
 * position and opens CourseListActivity for that item's semester.
 */
package com.dorlania.mobile3.academic.statistics.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.academic.acal.info.Semester;
import com.dorlania.mobile3.academic.grade.GradeHelper;
import com.dorlania.mobile3.academic.course.ui.CourseListActivity;
import com.dorlania.mobile3.academic.statistics.info.SemesterStatistics;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.flexibleadapter.items.AbstractSectionableItem;

import java.util.ArrayList;
import java.util.List;

public final class SemesterUiItem extends AbstractSectionableItem {
    /**
     * One static header is shared by every item, so all semester rows fall into a single section;
     * its identity-based equals makes this instance the only matching header.
     */
    private static SemesterHeader header = new SemesterHeader();
    SemesterStatistics statistics;

    /**
     * Private: items are created only through createItems.
     */
    private SemesterUiItem(SemesterStatistics statistics) {
        super(header);
        this.statistics = statistics;
    }

    /**
     * Keeps the input order, one item per element; a null list gives an empty list instead of
     * throwing.
     */
    public static List<SemesterUiItem> createItems(List<SemesterStatistics> statisticsList) {
        List<SemesterUiItem> items = new ArrayList<>();
        if (statisticsList != null) {
            for (SemesterStatistics statistics : statisticsList) {
                items.add(new SemesterUiItem(statistics));
            }
        }
        return items;
    }

    @Override
    public final int getLayoutRes() {
        return R.layout.statistics_semester_item;
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new SemesterViewHolder(view, adapter);
    }

    @Override
    public final void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder viewHolder, int position, List payloads) {
        SemesterViewHolder holder = (SemesterViewHolder) viewHolder;
        // Uses the context the holder cached from its view when it was created.
        Context context = holder.context;
        holder.semesterText.setText(statistics.getSemester().getName(context));
        // The format string gets the GPA through formatGpa and the credit through formatScore.
        holder.gpaCreditText.setText(context.getString(R.string.statistics_gpa_credit_format,
                GradeHelper.formatGpa(statistics.getGpa()),
                GradeHelper.formatScore(statistics.getCredit())));
        // The course count is passed as a raw int, while the target credit goes through
        // formatScore.
        holder.numberOfCoursesText.setText(context.getString(R.string.statistics_num_of_courses_targetCredit_format,
                statistics.getNumberOfCourses(),
                GradeHelper.formatScore(statistics.getTargetCredit())));
        holder.classesPerWeekText.setText(context.getString(R.string.statistics_classes_per_week_format,
                GradeHelper.formatAverage(statistics.getClassesPerWeek())));
    }

    /**
     * Equality is delegated to the wrapped statistics. SemesterStatistics keeps identity equality,
     * so two items are equal only when they wrap the same instance.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SemesterUiItem)) return false;

        SemesterUiItem item = (SemesterUiItem) o;

        return statistics.equals(item.statistics);
    }

    @Override
    public final int hashCode() {
        // Uses the same field as equals, so equal items share a hash code.
        return statistics.hashCode();
    }

    /**
     * Section header with a fixed title string; it carries no data of its own.
     */
    static final class SemesterHeader extends AbstractHeaderItem {
        @Override
        public final int getLayoutRes() {
            return R.layout.card_list_section;
        }

        @Override
        public final RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
            return new HeaderViewHolder(view, adapter);
        }

        @Override
        public final void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder viewHolder, int position, List payloads) {
            ((HeaderViewHolder) viewHolder).headerTextView.setText(R.string.statistics_semesters);
        }

        @Override
        public final boolean equals(Object o) {
            // Identity only; with the single static instance, every item's header equals every
            // other's.
            return this == o;
        }

        @Override
        public final int hashCode() {
            return super.hashCode();
        }

        static class HeaderViewHolder extends eu.davidea.viewholders.FlexibleViewHolder {
            @BindView(R.id.section_time_text)
            TextView headerTextView;

            public HeaderViewHolder(View view, FlexibleAdapter adapter) {
                super(view, adapter, true);
                // Runs the generated HeaderViewHolder binding, which fills headerTextView.
                ButterKnife.bind(this, view);
            }
        }
    }

    static class SemesterViewHolder extends eu.davidea.viewholders.FlexibleViewHolder {
        @BindView(R.id.statistics_semester_item_classes_per_week)
        TextView classesPerWeekText;
        @BindView(R.id.statistics_semester_item_gpa_credit)
        TextView gpaCreditText;
        @BindView(R.id.statistics_semester_item_number_of_courses)
        TextView numberOfCoursesText;
        @BindView(R.id.statistics_semester_item_name)
        TextView semesterText;
        /**
         * Cached for bindViewHolder, which reads it instead of fetching the context from the view
         * again.
         */
        Context context;

        public SemesterViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter, true);
            // Runs the generated SemesterViewHolder binding, which fills the four TextViews before
            // any bind.
            ButterKnife.bind(this, view);
            context = view.getContext();
        }

        // Opens the course list of the clicked semester
        @Override
        public void onClick(View view) {
            // Calling super first keeps the adapter's own click handling.
            super.onClick(view);
            Context context = view.getContext();
            Intent intent = new Intent(context, CourseListActivity.class);
            // The position is looked up at click time; getItem can return null for a stale or
            // invalid position, and then no activity is started.
            SemesterUiItem item = (SemesterUiItem) mAdapter.getItem(getFlexibleAdapterPosition());
            if (item != null) {
                Semester semester = item.statistics.getSemester();
                // The semester is passed under the key CourseListActivity.semesterExtra.
                intent.putExtra(CourseListActivity.semesterExtra, semester);
                context.startActivity(intent);
            }
        }
    }
}
