/*
 * Supplies the FlexibleAdapter items for the course list: one CourseUiItem per course, each placed
 * in a section under a TermHeader, with a view holder type for each. CourseData carries the course
 * fields and defines the equality and hash the items use. Creating a CourseUiItem or giving it a
 * header copies the course's term into that header, so a header shared by several courses shows
 * the term of the last one attached. Tapping a course row opens CourseDetailActivity with a detail
 * Uri ending in the course id.
 */
package com.dorlania.mobile3.academic.course.ui;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.academic.acal.info.Term;
import com.dorlania.mobile3.content.ProviderContract;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public final class CourseUiItem extends AbstractSectionableItem {
    /**
     * Row data. Item equality and hashing delegate to it.
     */
    CourseData courseData;

    public CourseUiItem(TermHeader headerItem, CourseData courseData) {
        super(headerItem);
        this.courseData = courseData;
        // Overwrites the header's term. When many items share one header, the last item
        // constructed sets the term.
        headerItem.term = courseData.term;
    }

    @Override
    public final int getLayoutRes() {
        return R.layout.courses_item;
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        // The adapter passes the view inflated from getLayoutRes.
        return new CourseViewHolder(view, adapter);
    }

    @Override
    public final void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        CourseViewHolder viewHolder = (CourseViewHolder) holder;
        viewHolder.nameTextView.setText(courseData.name);
        viewHolder.gradeTextView.setText(courseData.grade);
        // An empty teacher shows the code alone. Code "X1" with teacher "T" shows "X1 | T".
        viewHolder.codeTeacherTextView.setText(
            TextUtils.isEmpty(courseData.teacher) ?
                courseData.code :
                courseData.code + " | " + courseData.teacher
        );
        // Same rule as the line above: credit "3" with category "Core" shows "3 | Core"; with an
        // empty category it shows "3".
        viewHolder.creditCategoryTextView.setText(
            TextUtils.isEmpty(courseData.category) ?
                courseData.credit :
                courseData.credit + " | " + courseData.category
        );
    }

    @Override
    public final void setHeader(IHeader header) {
        // Casts without a check, so any header other than a TermHeader throws ClassCastException.
        TermHeader sectionItem = (TermHeader) header;
        super.setHeader(sectionItem);
        sectionItem.term = courseData.term;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof CourseUiItem)) return false;
        CourseUiItem that = (CourseUiItem) obj;
        // Only the course data counts; two items under different headers with equal data are
        // equal.
        return courseData.equals(that.courseData);
    }

    @Override
    public final int hashCode() {
        return courseData.hashCode();
    }

    static final class CourseData {
        /**
         * Every field but term starts non-null, so the string comparisons in equals work on fields
         * that were never set.
         */
        Long id = 0L;
        Boolean hidden = false;
        Boolean checked = false;

        String code = "";
        String name = "";
        String teacher = "";
        String grade = "";
        String remark = "";
        String credit = "";
        String category = "";
        Term term;

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof CourseData)) return false;
            CourseData that = (CourseData) obj;
            // hidden, checked and remark are ignored, so courses that differ only in
            // those compare equal. term is compared by reference.
            return id.equals(that.id)
                && code.equals(that.code)
                && name.equals(that.name)
                && teacher.equals(that.teacher)
                && credit.equals(that.credit)
                && grade.equals(that.grade)
                && category.equals(that.category)
                && term == that.term;
        }

        @Override
        public final int hashCode() {
            // Uses the same fields as equals, so equal courses get equal hashes. Since term is
            // compared by reference, equal courses share one Term object and its hashCode.
            return ((((((id.hashCode() * 31
                + code.hashCode()) * 31
                + name.hashCode()) * 31
                + teacher.hashCode()) * 31
                + grade.hashCode()) * 31
                + credit.hashCode()) * 31
                + category.hashCode()) * 31
                + term.hashCode();
        }
    }

    public static final class TermHeader extends AbstractHeaderItem {
        /**
         * Replaced by each CourseUiItem attached to this header, in its constructor and in
         * setHeader.
         */
        Term term;

        public TermHeader(Term term) {
            this.term = term;
        }

        @Override
        public final int getLayoutRes() {
            return R.layout.card_list_section;
        }

        @Override
        public final RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
            return new HeaderViewHolder(view, adapter);
        }

        @Override
        public final void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
            HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
            // The holder keeps the view's context because the term's display name is resolved
            // through it.
            viewHolder.sectionTextView.setText(term.getName(viewHolder.context));
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof TermHeader)) return false;
            TermHeader that = (TermHeader) obj;
            // Headers are equal when their terms are equal. hashCode maps a null term to 0.
            return term.equals(that.term);
        }

        @Override
        public final int hashCode() {
            return term != null ? term.hashCode() : 0;
        }

        static class HeaderViewHolder extends FlexibleViewHolder {
            @BindView(R.id.section_time_text)
            TextView sectionTextView;
            Context context;

            public HeaderViewHolder(View view, FlexibleAdapter adapter) {
                super(view, adapter, true);
                ButterKnife.bind(this, view);
                // Kept so bindViewHolder can resolve the term's name without reaching back to the
                // view.
                context = view.getContext();
            }

            @Override
            public boolean equals(Object obj) {
                if (this == obj) return true;
                if (!(obj instanceof HeaderViewHolder)) return false;
                HeaderViewHolder that = (HeaderViewHolder) obj;
                // Two holders are equal only when they share the same TextView and context.
                return sectionTextView.equals(that.sectionTextView)
                    && context.equals(that.context);
            }

            @Override
            public int hashCode() {
                return sectionTextView.hashCode() * 31 + context.hashCode();
            }
        }
    }


    static class CourseViewHolder extends FlexibleViewHolder {

        @BindView(R.id.courses_item_name)
        TextView nameTextView;
        @BindView(R.id.courses_item_grade_credit)
        TextView gradeTextView;
        @BindView(R.id.courses_item_code_teacher)
        TextView codeTeacherTextView;
        @BindView(R.id.courses_item_credit_category)
        TextView creditCategoryTextView;

        public CourseViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter, true);
            ButterKnife.bind(this, view);
        }

        @Override
        public void onClick(View view) {
            super.onClick(view);
            // super.onClick runs the adapter's own click handling first. The item is then looked
            // up at the holder's current adapter position, and the null check skips the tap when
            // no item is there.
            CourseUiItem item = (CourseUiItem) mAdapter.getItem(getFlexibleAdapterPosition());
            if (item != null) {
                long courseId = item.courseData.id;
                Context context = view.getContext();
                // Appends the course id to the detail Uri; id 42 gives the detail Uri followed by
                // "/42".
                Uri courseUri = ContentUris.withAppendedId(ProviderContract.Uris.detailUri(context), courseId);
                Intent viewIntent = new Intent(context, CourseDetailActivity.class)
                    .setData(courseUri);
                context.startActivity(viewIntent);
            }
        }
    }
}
