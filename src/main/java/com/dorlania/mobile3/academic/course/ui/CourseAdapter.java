/*
 * Turns each row of a course cursor into a CourseUiItem for the course list. It builds display
 * strings for grade, credit and remark from the row's columns and the context's string resources.
 * The conversion lives in an item converter assigned in an instance initializer, which runs before
 * the constructor body. The converter only reads the context when a row is converted, so it relies
 * on the constructor having stored it first. Rows of the same term share one TermHeader, kept in a
 * map that lasts across conversions, so items group under a common header object per term.
 */
package com.dorlania.mobile3.academic.course.ui;

import android.content.Context;
import android.database.Cursor;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.academic.acal.info.Term;
import com.dorlania.mobile3.academic.grade.GradeHelper;
import com.dorlania.mobile3.content.SyncState;
import com.dorlania.mobile3.recyclerview.CursorAdapter;
import com.dorlania.mobile3.util.CursorMapper;

import java.util.HashMap;
import java.util.Map;

public final class CourseAdapter
    extends CursorAdapter<CourseUiItem> {

    /**
     * Holds one header per Term. convert creates each header the first time its term is seen and
     * reuses it for every later row of that term. The map is sized for the number of Term
     * constants.
     */
    Map<Term, CourseUiItem.TermHeader> termHeaders
            = new HashMap<>(Term.values().length);
    private Context context;
    {

        itemConverter = new CursorMapper.CursorItemConverter() {

            @Override
            public final Object convert(Cursor cursor) {
                // A null cursor yields a null item instead of a CourseUiItem.
                if (cursor == null) {
                    return null;
                }
                CourseUiItem.CourseData data
                        = new CourseUiItem.CourseData();
                data.id = cursor
                        .getLong(getColumnIndex("_id"));
                int i = cursor
                        .getInt(getColumnIndex("determined"));
                // Only a value of exactly 1 in the determined column marks the course hidden; 0 or
                // any other number leaves it shown.
                data.hidden = i == 1;
                data.code =
                        cursor.getString(getColumnIndex("code"));
                Term term = Term.of(cursor
                        .getInt(getColumnIndex("term")));
                data.term = term;
                float credit;

                // fall back to the course credit when no grade credit is stored
                i = getColumnIndex("grades_credit");
                if (cursor.isNull(i)) {
                    i = getColumnIndex("courses_credit");
                }
                credit = cursor.getFloat(i);
                // A credit of zero after the first fallback is replaced once more by exams_credit.
                // For example, grades_credit null, courses_credit 0 and exams_credit 2 yield a
                // credit of 2.
                if (credit == 0) {
                    i = cursor.getColumnIndex("exams_credit");
                    credit = cursor.getFloat(i);
                }
                String credit2 = GradeHelper.formatScore(credit);

                String remark, grade;
                int j = getColumnIndex("grade");
                // Without a grade, the grade text is empty and the remark is just the formatted
                // credit. With a grade, both texts join grade and grade point, plus the makeup
                // grade when that column is not null, and the remark also adds the credit.
                if (cursor.isNull(j)) {
                    grade = "";
                    remark = credit2;
                } else {
                    grade = cursor.getString(j);
                    String gradePoint
                            = GradeHelper.formatGrade(
                            cursor.getFloat(getColumnIndex("gradePoint")));
                    i = getColumnIndex("makeupGrade");
                    if (cursor.isNull(i)) {
                        remark = context.getString(R.string.courses_grade_grade_point_credit_format
                                , grade, gradePoint, credit2);
                        grade = context.getString(R.string.courses_grade_grade_point_format
                                , grade, gradePoint);
                    } else {
                        String makeupGrade = cursor.getString(i);

                        remark = context.getString(R.string.courses_grade_grade_point_makeup_grade_credit_format
                                , grade, gradePoint, makeupGrade, credit2);
                        grade = context.getString(R.string.courses_grade_grade_point_makeup_grade_format
                                , grade, gradePoint, makeupGrade);
                    }
                }

                data.grade = grade;
                // A zero credit shows a prompt string instead of a number, though the remark built
                // above still carries the formatted zero.
                data.credit = credit == 0
                        ? context.getString(R.string.course_detail_credit_click_to_see)
                        : context.getString(R.string.course_detail_credit, credit2);
                data.remark = remark;

                i = getColumnIndex("category");
                data.category = cursor.isNull(i)
                        ? context.getString(R.string.not_available)
                        : cursor.getString(i);
                data.name =
                        cursor.getString(getColumnIndex("name"));
                data.teacher =
                        cursor.getString(getColumnIndex("teacher"));
                i = cursor.getInt(getColumnIndex(
                                "_sync_type")
                );
                // A row counts as checked whenever its sync type differs from the ordinal of
                // SyncState.NONE, so any other state marks it.
                data.checked = i != SyncState.NONE.ordinal();

                CourseUiItem.TermHeader header = termHeaders.get(term);
                if(header == null) {
                    header = new CourseUiItem.TermHeader(term);
                    termHeaders.put(term, header);
                }
                return new CourseUiItem(header, data);
            }
        };
    }

    public CourseAdapter(Context context) {
        this.context = context;
    }
}
