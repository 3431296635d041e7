/*
 * Shows a list of web courses in a RecyclerView as one header row followed by one row per course.
 * getItemViewType marks position 0 as the header, and onCreateViewHolder turns that type into a
 * section or an item holder. onBindViewHolder fills the header with a count and each item with
 * name, details, credit and term, shifting positions by one to skip the header. setCourses
 * replaces the shared list and rebinds every row, and clicking an item opens the course detail
 * screen for the course at that row's current position.
 */
package com.dorlania.mobile3.academic.webcourse.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.academic.acal.info.Term;
import com.dorlania.mobile3.academic.course.ui.CourseDetailActivity;
import com.dorlania.mobile3.academic.grade.GradeHelper;
import com.dorlania.mobile3.academic.webcourse.model.WebCourse;
import com.dorlania.mobile3.util.TextCircleView;

import java.util.List;

public final class WebCourseAdapter extends RecyclerView.Adapter
{
    /**
     * Used to inflate layouts, read strings and the locale, and start the detail activity.
     */
    Context                            context;
    /**
     * Null until setCourses is called; a null or empty list hides the header as well as the items.
     */
    List<WebCourse>                    courses;

    /**
     * Count shown in the header row through a plural string; it is kept apart from the size of
     * courses.
     */
    int                      resultCount = 0;

    WebCourseAdapter(Context context)
    { 
        this.context = context;
        courses = null;
    }

    @Override
    public final int getItemCount()
    {
        // Example: three courses give four rows at positions 0 to 3, with the courses at positions
        // 1 to 3.
        if (courses == null || courses.size() == 0)
            return 0;
        // One extra row for the section header
        return 1 + courses.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Uses the view type as an index into ViewType.values(), which is {TYPE_SECTION,
        // TYPE_ITEM}: type 0, from position 0, picks TYPE_SECTION and type 1 picks TYPE_ITEM.
        if (ViewType.values()[viewType] == ViewType.TYPE_SECTION)
        {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.card_list_section, parent, false);
            return new SectionViewHolder(view);
        }
        else
        {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.web_courses_item, parent, false);
            return new ItemViewHolder(view);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        BaseViewHolder baseHolder = (BaseViewHolder) holder;
        if (courses == null || courses.size() == 0)
            return;

        if (baseHolder instanceof ItemViewHolder)
        {
            final ItemViewHolder itemHolder = (ItemViewHolder) baseHolder;

            // Position 1 holds the first course because position 0 is the header.
            final WebCourse course = courses.get(position - 1);
            itemHolder.nameText.setText(course.name);

            StringBuilder detailBuilder = new StringBuilder();
            // Records whether text was already added, so the " | " separator goes only between two
            // present parts.
            boolean dividerSet = false;
            if (!TextUtils.isEmpty(course.firstDetail))
            {
                detailBuilder.append(course.firstDetail);
                dividerSet = true;
            }
            if (!TextUtils.isEmpty(course.secondDetail))
            {
                if (dividerSet)
                    detailBuilder.append(" | ");
                detailBuilder.append(course.secondDetail);
            }
            // Hides the line when both details are empty, so no blank row is left in the card.
            itemHolder.detailText
                    .setVisibility(detailBuilder.length() == 0 ? View.GONE : View.VISIBLE);
            itemHolder.detailText.setText(detailBuilder.toString());

            StringBuilder creditBuilder = new StringBuilder();
            boolean creditSet = false;
            // A zero credit is left out rather than shown as zero.
            if (course.credit != 0)
            {
                creditBuilder.append(context.getString(R.string.course_detail_credit,
                        GradeHelper.formatScore(course.credit)));
                creditSet = true;
            }
            if (!TextUtils.isEmpty(course.creditDetail))
            {
                if (creditSet)
                    creditBuilder.append(" | ");
                creditBuilder.append(course.creditDetail);
            }
            itemHolder.creditText
                    .setVisibility(creditBuilder.length() == 0 ? View.GONE : View.VISIBLE);
            itemHolder.creditText.setText(creditBuilder.toString());

            // This adapter puts no text in the third line and hides it on every bind.
            itemHolder.extraText.setVisibility(View.GONE);

            // Picks between the circle and the plain term view by the language of the current
            // configuration; only "zh" uses the circle.
            String language = context.getResources().getConfiguration().locale.getLanguage();
            if (language.equals("zh"))
            {
                itemHolder.termEnglishText.setVisibility(View.INVISIBLE);
                itemHolder.termCircle.setVisibility(View.VISIBLE);
                Term term = course.getSemester().getTerm();
                // Short-term names are padded with a space on each side before they go into the
                // circle.
                if (term.isShortTerm())
                    itemHolder.termCircle.setText(" " + term.getName(context) + " ");
                else
                    itemHolder.termCircle.setText(term.getName(context));
            }
            else
            {
                itemHolder.termEnglishText.setVisibility(View.VISIBLE);
                itemHolder.termCircle.setVisibility(View.INVISIBLE);
                itemHolder.termEnglishText.setText(course.getSemester().getTerm().getName(context));
            }

            // Each bind installs a new listener, replacing the one left from the holder's previous
            // row.
            itemHolder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Reads the position at click time rather than the bound position, since rows
                    // may have moved. The check drops the header (0), NO_POSITION (-1) and any
                    // position past the end of a list replaced after binding.
                    int position = itemHolder.getAdapterPosition();
                    if (position < 1 || courses == null || position > courses.size())
                        return;
                    Intent intent = CourseDetailActivity.newIntent(context,
                            courses.get(position - 1));
                    context.startActivity(intent);
                }
            });
        }
        else if (baseHolder instanceof SectionViewHolder)
        {
            // getQuantityString uses the count both to pick the plural form and as the format
            // argument, so a count of 1 can select a singular wording.
            int searchCount = resultCount;
            ((SectionViewHolder) baseHolder).timeText.setText(context.getResources()
                    .getQuantityString(R.plurals.courses_search_count_message, searchCount,
                            searchCount));
        }
    }

    /**
     * Stores the caller's list reference and rebinds all rows; later changes to that list appear
     * only after another notify call.
     */
    public final void setCourses(List<WebCourse> courses)
    {
        this.courses = courses;
        notifyDataSetChanged();
    }

    public final int getCourseCount()
    {
        if (this.courses != null && this.courses.size() != 0)
            return this.courses.size();
        return 0 ;
    }

    @Override
    public final int getItemViewType(int position)
    {
        // Gives 0 for the header row and 1 for every other row; onCreateViewHolder uses these
        // values as indexes into ViewType.values().
        return (position == 0 ? 1 : 2) - 1;
    }

    /**
     * Common type that onBindViewHolder casts every holder to before it checks the concrete kind.
     */
    public class BaseViewHolder extends RecyclerView.ViewHolder
    {
        public BaseViewHolder(View itemView)
        {
            super(itemView);
        }
    }
    public final class ItemViewHolder extends BaseViewHolder
    {
        TextView nameText;
        TextView detailText;
        TextView creditText;
        TextView extraText;
        TextView termEnglishText;
        TextCircleView termCircle;

        /**
         * Looks up all row views once per holder, so binding does not search the layout again.
         */
        ItemViewHolder(View itemView)
        {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.web_courses_item_name);
            detailText = (TextView) itemView.findViewById(R.id.web_courses_item_text_1);
            creditText = (TextView) itemView.findViewById(R.id.web_courses_item_text_2);
            extraText = (TextView) itemView.findViewById(R.id.web_courses_item_text_3);
            termEnglishText = (TextView) itemView
                    .findViewById(R.id.web_courses_item_semester_english);
            termCircle = (TextCircleView) itemView.findViewById(R.id.web_courses_item_semester);
        }
    }

    public final class SectionViewHolder extends BaseViewHolder
    {
        TextView timeText;

        SectionViewHolder(View itemView)
        {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.section_time_text);
        }
    }

    /**
     * Constants for the two row kinds. values() returns a copy, so callers cannot change the order
     * that onCreateViewHolder indexes.
     */
    static final class ViewType
    {
        public static final int TYPE_SECTION = 1;
        public static final int TYPE_ITEM    = 2;

        private static final int[]            VALUES  = new int[]
        { 
                TYPE_SECTION, 
                TYPE_ITEM 
        }; 

        public static int[] values()
        {
            return VALUES.clone();
        }

        protected ViewType() {}

    }

}
