/*
 * ButterKnife binding for a semester row holder. The constructor looks up four TextViews by id in
 * the row view and assigns them to the holder's fields. unbind nulls them all and refuses a second
 * call.
 */
package com.dorlania.mobile3.academic.statistics.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorlania.mobile3.R;

public class SemesterUiItem$SemesterViewHolder_ViewBinding implements Unbinder {
    private SemesterUiItem.SemesterViewHolder target;

    public SemesterUiItem$SemesterViewHolder_ViewBinding(SemesterUiItem.SemesterViewHolder target, View source) {
        this.target = target;

        // Each lookup throws if its id is missing from the row layout or is not a TextView, so a
        // layout change must keep all four ids.
        target.semesterText = Utils.findRequiredViewAsType(source, R.id.statistics_semester_item_name, "field 'semesterText'", TextView.class);
        target.gpaCreditText = Utils.findRequiredViewAsType(source, R.id.statistics_semester_item_gpa_credit, "field 'gpaCreditText'", TextView.class);
        target.numberOfCoursesText = Utils.findRequiredViewAsType(source, R.id.statistics_semester_item_number_of_courses, "field 'numberOfCoursesText'", TextView.class);
        target.classesPerWeekText = Utils.findRequiredViewAsType(source, R.id.statistics_semester_item_classes_per_week, "field 'classesPerWeekText'", TextView.class);
    }

    @Override
    public void unbind() {
        SemesterUiItem.SemesterViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target before clearing the fields makes a repeated unbind throw instead of
        // clearing twice.
        this.target = null;

        target.semesterText = null;
        target.gpaCreditText = null;
        target.numberOfCoursesText = null;
        target.classesPerWeekText = null;
    }
}
