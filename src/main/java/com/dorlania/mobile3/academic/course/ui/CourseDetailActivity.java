/*
 * Shows the details of one course in one of two modes: a course loaded from the content provider
 * through a CursorLoader on the intent's data URI, or a WebCourse passed in the intent extras,
 * which the user can add to the database with the floating button. onCreate looks up the views,
 * then either fills them from the WebCourse at once or starts the loader. In database mode
 * onLoadFinished reads course columns from the first row, then exam columns from that row and the
 * adjacent rows of the same exam, then homework columns from every row. The loaded cursor is kept
 * in a field so the delete item and its confirm callback can later act on all of its rows.
 */
package com.dorlania.mobile3.academic.course.ui;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.academic.acal.info.Semester;
import com.dorlania.mobile3.academic.acal.info.Term;
import com.dorlania.mobile3.academic.acal.info.Year;
import com.dorlania.mobile3.academic.grade.GradeHelper;
import com.dorlania.mobile3.academic.webcourse.model.WebCourse;
import com.dorlania.mobile3.content.ProviderContract;
import com.dorlania.mobile3.content.SyncState;
import com.dorlania.mobile3.homework.adapter.CourseAdapter;
import com.dorlania.mobile3.homework.model.Homework;
import com.dorlania.mobile3.homework.model.HomeworkState;
import com.dorlania.mobile3.homework.ui.CreateHomeworkActivity;
import com.dorlania.mobile3.homework.ui.ViewHomeworkActivity;
import com.dorlania.mobile3.ui.BaseActivity;
import com.dorlania.mobile3.ui.ConfirmDialog;
import com.dorlania.mobile3.util.GuideBuilder;
import com.dorlania.mobile3.util.TimeUtils;
import com.dorlania.mobile3.util.TooltipUtil;
import com.dorlania.mobile3.util.StringUtil;
import com.dorlania.mobile3.util.ToastUtils;
import com.dorlania.mobile3.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.threeten.bp.LocalDate;
import org.threeten.bp.ZonedDateTime;

/**
 * Serves as the LoaderCallbacks for R.id.course_detail_loader and as the ConfirmCallback of the
 * delete dialog, so loading, menu state and deletion all run through this one instance.
 */
public class CourseDetailActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, ConfirmDialog.ConfirmCallback {
    //视图实例
    //homework
    private RecyclerView homeworkRecycler;//课程作业列表
    private CardView homeworkCard;//课程作业列表的卡片
    /**
     * onCreate sets an empty adapter with no click listener so the recycler has one before any
     * data arrives; onLoadFinished may replace it with an adapter over the loaded homework.
     */
    private CourseAdapter adapter = null;
    //添加课程
    @BindView(R.id.course_add_fab)
    FloatingActionButton addFab;//添加教学班按钮
    //发送课程
    private ImageButton sendButton;
    //布局
    @BindView(R.id.toolbar)
    Toolbar toolbar;//工具栏
    //卡片
    private CardView teacherCard;//教师点开卡片
    /**
     * Only bindWebCourse changes this card's visibility, hiding it when the web course's credit is
     * zero; database mode leaves it as the layout defines it.
     */
    private CardView creditCard;//学分点开卡片
    //基本信息
    private TextView courseName;//课程名称
    private TextView courseTeacher;//教师
    private TextView courseCredit;//学分
    private TextView courseGrade;//成绩
    private TextView courseCategory;//修读类别
    private TextView courseSemester;//所属学期
    private TextView courseIdentifier;//课程标识码
    //复合信息
    //时间和位置
    private LinearLayout timeLocationLayout;//上课的多个时间
    //考试
    private TextView midExamTime;//期中考试时间
    private TextView midExamLocation;//期中考试地点
    private LinearLayout midExamLayout;
    private TextView finalExamTime;//期终考试时间
    private TextView finalExamLocation;//期终考试地点
    private LinearLayout finalExamLayout;
    //删除对话框
    private ConfirmDialog deleteDialog;
    //删除按钮权限
    private boolean deletable = false;
    //游标：加载的主要数据
    private Cursor cursor = null;
    //是否有游标
    private boolean hasCursor(){return cursor != null;}
    //目前网络课程模式
    private boolean webCourseMode;
    /**
     * Set first thing in onCreate; used for formatted strings and toasts in both modes.
     */
    private Context appContext;
    /**
     * Stores the course under the "webCourse" extra; onCreate checks for that key to enter
     * web-course mode, in which no loader starts, so such an intent needs no data URI. onCreate
     * reads the course back with getSerializableExtra.
     */
    public static Intent newIntent(Context context, WebCourse webCourse) {
        Intent intent = new Intent(context, CourseDetailActivity.class);
        intent.putExtra("webCourse", webCourse);
        return intent;
    }
    //填充views in网络课程
    private void bindWebCourse(final WebCourse webCourse) {
        //名称
        courseName.setTypeface(null, Typeface.BOLD);
        // Web courses always show the name in bold, the style database mode uses for rows whose
        // determined flag is 1; the insert below also stores determined as 1.
        courseName.setText(webCourse.name);
        //教师
        String teacher = webCourse.teacher;
        if(TextUtils.isEmpty(teacher)) {
            teacherCard.setVisibility(View.GONE);
        } else
            teacherCard.setVisibility(View.VISIBLE);
        courseTeacher.setText(teacher);//填入数据
        //学分
        float credit = webCourse.credit;
        // Exactly 0 hides the credit card; any other value, e.g. 2.5, shows it with the text
        // formatted by GradeHelper.formatScore.
        creditCard.setVisibility(credit == 0F? View.GONE : View.VISIBLE);
        courseCredit.setText(appContext.getString(R.string.course_detail_credit, GradeHelper.formatScore(credit)));
        //成绩
        courseGrade.setVisibility(View.GONE);//成绩不可用
        //修读类别
        String category = webCourse.category;
        courseCategory.setVisibility(TextUtils.isEmpty(category)? View.GONE : View.VISIBLE);
        courseCategory.setText(category);
        //所属学期
        if(webCourse.getSemester() == null)
            courseSemester.setText(R.string.not_available);
        else
            courseSemester.setText(webCourse.getSemester().getName(this));
        //课程标识码
        courseIdentifier.setVisibility(webCourse.code == null? View.GONE : View.VISIBLE);
        // Hidden only when the code is null, whereas teacher and category are hidden on an empty
        // string as well.
        courseIdentifier.setText(webCourse.code);
        //信息填写
        timeLocationLayout.removeAllViews();
        // A null or empty time string hides the whole time/location block, and no rows are added
        // to the layout that was just cleared.
        if(TextUtils.isEmpty(webCourse.time)){
            timeLocationLayout.setVisibility(View.GONE);
        } else {
            // Times and places are split on the escaped "|" separator and paired by index: time
            // "Mon 1-2|Wed 3-4|Fri 5-6" with place "A101|B202" gives rows Mon/A101, Wed/B202 and
            // Fri/B202, because a time with no matching place reuses the last place.
            String[] times = StringUtil.split(webCourse.time, "\\|");
            if(times.length == 0) {
                timeLocationLayout.setVisibility(View.GONE);
            } else{
                timeLocationLayout.setVisibility(View.VISIBLE);
            }
            String[] locations;
            if(TextUtils.isEmpty(webCourse.place)){
                locations = null;
            }
            else{
                locations = StringUtil.split(webCourse.place, "\\|");
            }
            //添加时间/位置条目进入timeLocationLayout
            LayoutInflater inflater = LayoutInflater.from(this);
            if (times.length > 0) {
                for (int i = 0; i < times.length; i++) {
                    LinearLayout row = (LinearLayout) inflater.inflate(R.layout.course_detail_time_location_row, timeLocationLayout, false);
                    //时间
                    String time = times[i];
                    ((TextView) row.findViewById(R.id.course_detail_time_location_row_time)).setText(time);
                    //位置
                    String location;
                    // With no places at all, every row gets the placeholder text for an empty
                    // location.
                    if (locations == null || locations.length <= 0){
                        location = getString(R.string.course_detail_location_empty);
                    } else {
                        if(i < locations.length){
                            location = locations[i];
                        }else{
                            location = locations[locations.length - 1];//时间多位置少
                        }
                    }
                    //显示位置
                    ((TextView) row.findViewById(R.id.course_detail_time_location_row_location)).setText(location);
                    //插入layout
                    timeLocationLayout.addView(row);
                }
            }
        }
        //隐藏考试
        midExamLayout.setVisibility(View.GONE);
        // Exams and homework come only from database rows, so both exam blocks and the homework
        // card are hidden for a web course.
        finalExamLayout.setVisibility(View.GONE);
        // 隐藏作业card
        homeworkCard.setVisibility(View.GONE);
        //添加课程按钮
        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = getApplicationContext();
                //插入数据库
                ContentValues values = new ContentValues();
                // Uses the column names that the database mode reads back, with the web course's
                // place stored as location; the name gets a "*" prefix and determined is 1, so the
                // course shows in bold once loaded from the database.
                values.put("code", webCourse.code);
                values.put("name", "*" + webCourse.name);
                values.put("teacher", webCourse.teacher);
                values.put("credit", webCourse.credit);
                values.put("category", webCourse.category);
                values.put("year", webCourse.year);
                values.put("term", webCourse.term.toInt());
                values.put("term_long", webCourse.term.toLongTerm().toInt());
                values.put("time", webCourse.time);
                values.put("location", webCourse.place);
                values.put("determined", 1);
                // After the insert, a toast is shown and a local broadcast with action
                // "com.dorlania.mobile3.action.added" carries the course's Semester as the
                // "semester" extra; the activity then finishes.
                getContentResolver().insert(ProviderContract.Uris.coursesUri(context), values);
                //显示消息
                ToastUtils.show(R.string.courses_search_add, context);
                //广播该课程
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.dorlania.mobile3.action.added").putExtra("semester", webCourse.getSemester()));
                //finish
                finish();
            }
        });
    }
    private Handler handler;
    /**
     * The cursor may hold several rows for the course: course columns come from the first row,
     * exam columns from that row and the adjacent rows of the same exam, and homework columns from
     * every row. An empty cursor, e.g. after a sync removed the course, shows a toast and closes
     * the screen.
     */
    @Override
    public final void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        //非空游标
        final Cursor cursor = data;
        //如果非空
        if (cursor.moveToFirst()) {
            // Kept in the field so the delete callback can later walk the same rows; onLoaderReset
            // clears it again.
            this.cursor = cursor;
            //当不是none时
            if (this.cursor.getInt(cursor.getColumnIndex("_sync_type")) != SyncState.NONE.ordinal()) {
                // A sync type other than NONE allows deletion; invalidateOptionsMenu makes
                // onPrepareOptionsMenu run again so the delete item appears.
                deletable = true;//可删除
                invalidateOptionsMenu();
            }
            //名称
            boolean determined = this.cursor.getInt(this.cursor.getColumnIndex("determined")) == 1;//是否确定标识
            // A determined value of 1 shows the name in bold; any other value uses the normal
            // style.
            if(determined){
                this.courseName.setTypeface(null, Typeface.BOLD);
            }else {
                this.courseName.setTypeface(null, Typeface.NORMAL);
            }
            this.courseName.setText(this.cursor.getString(this.cursor.getColumnIndex("name")));
            //教师
            String teacherName = this.cursor.getString(this.cursor.getColumnIndex("teacher"));
            if(TextUtils.isEmpty(teacherName)) teacherCard.setVisibility(View.GONE);//不存在教师
            else teacherCard.setVisibility(View.VISIBLE);
            this.courseTeacher.setText(this.cursor.getString(this.cursor.getColumnIndex("teacher")));

            //学分
            float credit = this.cursor.getFloat(this.cursor.getColumnIndex("credit"));//读表
            // A credit of 0 falls back to exams_credit from the same row, e.g. credit 0 with
            // exams_credit 3 shows 3.
            if (credit == 0.0f) {
                //学分为0时，从exams_credit中获取
                credit = this.cursor.getFloat(this.cursor.getColumnIndex("exams_credit"));
            }
            this.courseCredit.setText(appContext.getString(R.string.course_detail_credit, GradeHelper.formatScore(credit)));

            //成绩:grade, grade point, makeupGrade
            int gradeIndex = this.cursor.getColumnIndex("grade");
            String grade;
            // A null grade sets hasGrade to false, which later shows the homework card. Otherwise
            // the text combines the letter grade with the grade point from
            // GradeHelper.formatGrade, using a second format string that adds the makeup grade
            // when that column is not null.
            if (this.cursor.isNull(gradeIndex)) { // no grade
                hasGrade = false;
                grade = getString(R.string.course_detail_grade_not_available);
            } else { // has grade
                hasGrade = true;
                String letterGrade = this.cursor.getString(gradeIndex);
                //绩点
                String gradePoint = GradeHelper.formatGrade(this.cursor.getFloat(this.cursor.getColumnIndex("gradePoint")));
                //补考成绩
                int makeupGradeIndex = this.cursor.getColumnIndex("makeupGrade");
                if (this.cursor.isNull(makeupGradeIndex)) {
                    grade = appContext.getString(R.string.courses_grade_grade_point_format, letterGrade, gradePoint);
                } else { // has makeup grade
                    String makeupGrade = this.cursor.getString(this.cursor.getColumnIndex("makeupGrade"));
                    grade = appContext.getString(R.string.courses_grade_grade_point_makeup_grade_format, letterGrade, gradePoint, makeupGrade);
                }
            }
            this.courseGrade.setText(grade);

            //类别
            int categoryIndex = this.cursor.getColumnIndex("category");
            String category;
            // A null category shows the not-available text; an empty string hides the view instead
            // of setting it.
            if (this.cursor.isNull(categoryIndex)) { // no category
                category = getString(R.string.not_available);
            } else {
                category = this.cursor.getString(categoryIndex);
            }
            if(category.equals("")) {
                courseCategory.setVisibility(View.GONE);
            } else {
                this.courseCategory.setText(category);
            }

            //所属学期
            int yearIndex = this.cursor.getColumnIndex("year");
            int termIndex = this.cursor.getColumnIndex("term");
            // A Semester is built only when both year and term are non-null; if either is missing,
            // the not-available text is shown.
            if (this.cursor.isNull(yearIndex) || this.cursor.isNull(termIndex)) {//没有学期信息
                this.courseSemester.setText(R.string.not_available);
            } else {
                Semester semester = Semester.of(Year.of(this.cursor.getInt(yearIndex)), Term.of(this.cursor.getInt(termIndex)));
                this.courseSemester.setText(semester.getName(this));
            }

            //课程标识码
            int examsIdentifierIndex = this.cursor.getColumnIndex("exams_identifier");
            // The exams identifier is used before the grades identifier, with any "-mid" removed
            // so a midterm row shows the course's plain code, e.g. "ABC101-mid" becomes "ABC101".
            // When neither column is set, the view is hidden.
            if (!this.cursor.isNull(examsIdentifierIndex)) { // exams table
                String identifier = this.cursor.getString(examsIdentifierIndex);
                identifier = identifier.replace("-mid", "");
                courseIdentifier.setText(identifier);
            } else {
                int gradesIdentifierIndex = this.cursor.getColumnIndex("grades_identifier");
                if (this.cursor.isNull(gradesIdentifierIndex)) {
                    courseIdentifier.setVisibility(View.GONE);
                } else { // grades table
                    String identifier = this.cursor.getString(gradesIdentifierIndex);
                    courseIdentifier.setText(identifier);
                }
            }

            //时间和位置
            timeLocationLayout.removeAllViews();//清除所有view组件
            int timeIndex = this.cursor.getColumnIndex("time"); // time
            // Uses the same pairing as bindWebCourse: each time gets the location at its index or
            // the last location, and a null location column gives every row the empty-location
            // text.
            if (this.cursor.isNull(timeIndex)) {//无此项
                timeLocationLayout.setVisibility(View.GONE);
            } else { //有此项
                String[] times = StringUtil.split(this.cursor.getString(timeIndex), "\\|");
                if(times.length == 0) {
                    timeLocationLayout.setVisibility(View.GONE);
                } else {
                    timeLocationLayout.setVisibility(View.VISIBLE);
                }
                String[] locations;

                int locationIndex = this.cursor.getColumnIndex("location");
                if (this.cursor.isNull(locationIndex)) {//无此项
                    locations = null;
                } else { //有此项
                    locations = StringUtil.split(this.cursor.getString(locationIndex), "\\|");
                }
                LayoutInflater inflater = LayoutInflater.from(this);//layout填充器
                if (times.length > 0) {
                    for (int i = 0; i < times.length; i++) {
                        //填充新的一行
                        LinearLayout row = (LinearLayout) inflater.inflate(R.layout.course_detail_time_location_row, timeLocationLayout, false);
                        //时间：
                        String time = times[i];
                        ((TextView) row.findViewById(R.id.course_detail_time_location_row_time)).setText(time);
                        //位置地点
                        String location;
                        if (locations == null || locations.length <= 0) { // no location
                            location = getString(R.string.course_detail_location_empty);
                        } else {
                            if (i < locations.length) {
                                location = locations[i];
                            } else { // times more than locations
                                location = locations[locations.length - 1];
                            }
                        }
                        ((TextView) row.findViewById(R.id.course_detail_time_location_row_location)).setText(location);
                        //复合位置和时间
                        timeLocationLayout.addView(row);
                    }
                }
            }

            //考试信息
            String finalExamTimeStr = "";
            // Each string stays empty unless an exam row sets it; a midterm or final whose time
            // string is still empty after the loop has its block hidden, even if a location was
            // found.
            String midExamTimeStr = "";
            String finalExamLocationStr = "";
            String midExamLocationStr = "";
            String identifier;
            boolean sameExam;
            // Reads the current row's exam, then advances while the next row has the same
            // identifier once "-mid" is removed. For example, rows "C1-mid", "C1", "C2" fill the
            // midterm from the first and the final from the second, then step back from "C2" and
            // stop on "C1". A null exams_identifier breaks out at once, leaving both exams empty.
            do {
                // ##### exams table #####
                if (this.cursor.isNull(this.cursor.getColumnIndex("exams_identifier"))) {
                    break;
                }
                identifier = this.cursor.getString(this.cursor.getColumnIndex("exams_identifier"));//考试id
                // An identifier that contains "mid" anywhere counts as the midterm; every other
                // identifier fills the final.
                String _identifier = identifier.replace("-mid", "");//去掉"-mid"的考试id
                //期中考试
                if(identifier.contains("mid")) {
                    //  time
                    long startTime = this.cursor.getLong(this.cursor.getColumnIndex("exams_time_start"));
                    // A start time of 0 leaves the time string empty, which hides the block;
                    // otherwise both ends are converted with TimeUtils.toDateTime and formatted as
                    // a range relative to today's date.
                    if (startTime != 0) {
                        ZonedDateTime start = TimeUtils.toDateTime(startTime);
                        ZonedDateTime end = TimeUtils.toDateTime(this.cursor.getLong(this.cursor.getColumnIndex("exams_time_end")));
                        midExamTimeStr = TimeUtils.formatTimeRange(start, end, LocalDate.now(), true, appContext);
                    }
                    // location
                    if (this.cursor.isNull(this.cursor.getColumnIndex("exams_location"))) {//无此项
                        midExamLocationStr = appContext.getString(R.string.course_detail_exam_location_not_available);
                    } else {//有此项
                        midExamLocationStr = this.cursor.getString(this.cursor.getColumnIndex("exams_location"));
                        int seatIndex = this.cursor.getColumnIndex("exams_seat");
                        // A seat, when present, is merged with the location through the
                        // exams_location_seat_format string.
                        if (!this.cursor.isNull(seatIndex)) { // have seat
                            String _seat = this.cursor.getString(seatIndex);
                            midExamLocationStr = appContext.getString(R.string.exams_location_seat_format, midExamLocationStr, _seat);
                        }
                    }
                }
                else{
                    // time
                    long startTime = this.cursor.getLong(this.cursor.getColumnIndex("exams_time_start"));
                    if (startTime != 0) {
                        ZonedDateTime start = TimeUtils.toDateTime(startTime);
                        ZonedDateTime end = TimeUtils.toDateTime(this.cursor.getLong(this.cursor.getColumnIndex("exams_time_end")));
                        finalExamTimeStr = TimeUtils.formatTimeRange(start, end, LocalDate.now(), true, appContext);
                    }
                    // location
                    if (this.cursor.isNull(this.cursor.getColumnIndex("exams_location"))) { // no location
                        finalExamLocationStr = appContext.getString(R.string.course_detail_exam_location_not_available);
                    } else { // has location
                        finalExamLocationStr = this.cursor.getString(this.cursor.getColumnIndex("exams_location"));
                        int seatIndex = this.cursor.getColumnIndex("exams_seat");
                        if (!this.cursor.isNull(seatIndex)) { // have seat
                            String _seat = this.cursor.getString(seatIndex);
                            finalExamLocationStr = appContext.getString(R.string.exams_location_seat_format, finalExamLocationStr, _seat);
                        }
                    }
                }

                //move：下一行是同一课程的考试时继续，否则退回
                sameExam = false;
                // isLast guards moveToNext, and stepping back on a mismatch leaves the cursor on
                // the last row that was consumed.
                if (!this.cursor.isLast()) {//有下一行值时
                    this.cursor.moveToNext();
                    String nextIdentifier = this.cursor.getString(this.cursor.getColumnIndex("exams_identifier"));
                    if (_identifier.equals(nextIdentifier.replace("-mid", ""))) {
                        sameExam = true;
                    } else {
                        this.cursor.moveToPrevious();
                    }
                }
            } while (sameExam);
            //数据域对接
            if (TextUtils.isEmpty(midExamTimeStr)) {
                midExamLayout.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(finalExamTimeStr)) {
                finalExamLayout.setVisibility(View.GONE);
            }
            midExamTime.setText(midExamTimeStr);
            midExamLocation.setText(midExamLocationStr);
            finalExamTime.setText(finalExamTimeStr);
            finalExamLocation.setText(finalExamLocationStr);

            //作业模块
            // get homeworks
            final ArrayList<Homework> homeworks = new ArrayList<>();//作业表
            //初始从数据库载入
            this.cursor.moveToFirst();
            // Starts again from the first row because the exam loop moved the cursor.
            // Homework.fromCursor reads the "homework_"-prefixed columns, and rows for which it
            // returns null are skipped.
            do {
                Homework homework = Homework.fromCursor(this.cursor, "homework_");
                if (homework != null) homeworks.add(homework);

            } while (this.cursor.moveToNext());
            // Uses Homework's natural ordering.
            Collections.sort(homeworks);//集合中的元素按自然的升序排列
            // A graded course hides the homework card entirely; an ungraded one shows the card and
            // hides only its list when no homework was found.
            if (hasGrade) { // has grade
                // 屏蔽work card
                homeworkCard.setVisibility(View.GONE);
            } else { // no grade
                // 显示work card
                homeworkCard.setVisibility(View.VISIBLE);
                if (homeworks.size() == 0) { // no homework
                    homeworkRecycler.setVisibility(View.GONE);
                } else {
                    // This replaces the adapter held so far, which is released first. onDestroy
                    // releases the adapter held at that point.
                    if (adapter != null) adapter.shutdown();
                    adapter = new CourseAdapter(homeworks, getApplicationContext(), new CourseAdapter.Listener() {
                        @Override
                        public void onCourseClick(Homework homework) {
                            // view
                            Intent intent = new Intent(getApplicationContext(), ViewHomeworkActivity.class);
                            intent.putExtra("homework", homework);
                            startActivity(intent);
                        }
                    });
                    homeworkRecycler.setVisibility(View.VISIBLE);
                    homeworkRecycler.setAdapter(adapter);
                }
            }
        } else {
            //游标为空
            Logger.warn("Failed to load data, this may be resulted from a sync");
            ToastUtils.show(getString(R.string.course_detail_unable_to_get), 1, appContext);

            finish(); // cursor is empty
        }

    }

    @Override
    public final void onLoaderReset(final Loader<Cursor> loader) {
        // With the reference gone, hasCursor is false, so the delete menu item and the confirm
        // callback do nothing until another load finishes.
        this.cursor = null;
    }

    /*删除课程*/
    @Override
    public final ConfirmDialog.ConfirmDialogCallback getConfirmDialogCallback() {
        // Deletes every row of the loaded cursor, one provider delete per row on its _id URI,
        // passing the row's sync id and sync type as selection arguments. The loader is destroyed
        // before finishing, so no further load is delivered to this closing activity. If no cursor
        // is loaded, nothing happens.
        return new ConfirmDialog.ConfirmDialogCallback() {
            @Override
            public void onConfirm(int id) {
                if (hasCursor()) {
                    cursor.moveToFirst();
                    do {
                        long _id = cursor.getLong(cursor.getColumnIndex("_id"));
                        String syncId = cursor.getString(cursor.getColumnIndex("_sync_id"));
                        int type = cursor.getInt(cursor.getColumnIndex("_sync_type"));
                        Uri uri = ContentUris.withAppendedId(ProviderContract.Uris.coursesUri(CourseDetailActivity.this), _id);
                        //上下文操作数据库
                        getContentResolver().delete(uri, null, new String[]{syncId, Integer.toString(type)});
                    } while (cursor.moveToNext());
                    getSupportLoaderManager().destroyLoader(R.id.course_detail_loader);//销毁loader
                    ToastUtils.show(R.string.course_detail_message_deleted, CourseDetailActivity.this);
                    finish();
                }
            }
        };
    }

    //------------override
    @Override
    public final void navigateUp() {
        if(webCourseMode) {//在网络课程模式
            finish();
        }else {
            super.navigateUp();
        }
    }

    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The query uses the intent's data URI with no projection, selection or sort order, so the
        // provider decides the columns and the row order. onLoadFinished depends on the named
        // columns being present and on the rows of one exam being adjacent.
        return new CursorLoader(this, getIntent().getData(), null, null, null, null);
    }

    /**
     * Restarts the course loader, which queries the data URI again and delivers a fresh cursor to
     * onLoadFinished.
     */
    private final Runnable reloadRunnable = new Runnable() {
        @Override
        public final void run() {
            getSupportLoaderManager().restartLoader(R.id.course_detail_loader, null, CourseDetailActivity.this);
        }
    };
    //是否有成绩
    boolean hasGrade;

    /**
     * The content view and the ButterKnife binding come before every view lookup. In database mode
     * the loader starts only after all views and the adapter are assigned, so onLoadFinished finds
     * them ready.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //加载视图
        setContentView(R.layout.course_detail_activity);

        //ButterKnife
        ButterKnife.bind(this);

        //初始化
        appContext = getApplicationContext();

        handler = new Handler();
        //视图
        courseName = (TextView) findViewById(R.id.course_name);
        courseTeacher = (TextView) findViewById(R.id.course_teacher);
        courseCredit = (TextView) findViewById(R.id.course_credit);
        courseCategory = (TextView) findViewById(R.id.course_category);
        courseSemester = (TextView) findViewById(R.id.course_semester);
        courseIdentifier = (TextView) findViewById(R.id.course_identifier);
        courseGrade = (TextView) findViewById(R.id.course_grade);
        midExamTime = (TextView) findViewById(R.id.course_mid_exam_time);
        midExamLocation = (TextView) findViewById(R.id.course_mid_exam_location);
        finalExamTime = (TextView) findViewById(R.id.course_final_exam_time);
        finalExamLocation = (TextView) findViewById(R.id.course_final_exam_location);
        timeLocationLayout = (LinearLayout) findViewById(R.id.course_time_location);
        midExamLayout = (LinearLayout) findViewById(R.id.course_mid_exam);
        finalExamLayout = (LinearLayout) findViewById(R.id.course_final_exam);
        //课程分享
        sendButton = (ImageButton) findViewById(R.id.course_send);
        TooltipUtil.attachTooltip(sendButton, R.string.course_message_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.show(R.string.not_yet_implemented, CourseDetailActivity.this);
            }
        });
        //课程作业
        homeworkRecycler = (RecyclerView) findViewById(R.id.homework_course_recyclerView);
        //显示教师卡片
        teacherCard = (CardView) findViewById(R.id.course_detail_teacher_cardView);
        teacherCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the texts currently shown in the views rather than cursor columns, so the
                // call works the same in web-course and database modes.
                GradeHelper.openTeacherPage(
                        CourseDetailActivity.this,
                        courseTeacher.getText().toString(),
                        courseIdentifier.getText().toString(),
                        courseName.getText().toString(),
                        courseCategory.getText().toString()
                );
            }
        });
        //显示学分信息卡片
        creditCard = (CardView) findViewById(R.id.course_detail_credit_cardView);
        //显示作业卡片
        homeworkCard = (CardView) findViewById(R.id.course_homework_cardView);
        homeworkCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pre-fills a new Homework with this course's displayed name and the Unfinished
                // state; its other fields are null or 0.
                Homework homework = new Homework(null, courseName.getText().toString(), null, 0L,
                        HomeworkState.Unfinished, 0L, null, 0);
                Intent intent = new Intent(CourseDetailActivity.this, CreateHomeworkActivity.class);
                intent.putExtra("homework", homework);
                startActivity(intent);
            }
        });
//toolbar
        setSupportActionBar(toolbar);

        //作业适配器
        adapter = new CourseAdapter(new ArrayList<Homework>(), appContext, null);
        homeworkRecycler.setLayoutManager(new GridLayoutManager(this, 2));//把homeworkRecycler显示为网格状
        homeworkRecycler.setAdapter(adapter);

        //判断活动模式是web还是普通
        if(getIntent().hasExtra("webCourse")){//网络课程
            // Web mode fills the views immediately and starts no loader, so cursor stays null,
            // deletable stays false and the delete item never appears.
            webCourseMode = true;
            bindWebCourse((WebCourse) getIntent().getSerializableExtra("webCourse"));
            addFab.setVisibility(View.VISIBLE);//可以添加课程
        } else {
            webCourseMode = false;
            addFab.setVisibility(View.GONE);//不可以添加课程-》it is in database
            //加载数据库中数据
            getSupportLoaderManager().initLoader(R.id.course_detail_loader, null, this);
        }
        //删除课程dialog
        deleteDialog = ConfirmDialog.create(R.string.delete, R.string.course_detail_confirm_delete, this);

        //guide提示
        new GuideBuilder(this).addViewStep(GuideBuilder.ButtonPosition.POSITION_11, courseTeacher, R.string.course_detail_homepage_showcase_title, R.string.course_detail_homepage_showcase_msg).build();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //menu增加组件
        getMenuInflater().inflate(R.menu.courses_detail, menu);
        // onPrepareOptionsMenu only ever sets the delete item to visible; it never hides it.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (adapter != null) {
            adapter.shutdown();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_course_delete_if_permit:
                // Without a loaded cursor the tap is still consumed, but no dialog opens.
                if (hasCursor()) {
                    deleteDialog.show(getSupportFragmentManager());
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        //控制删除课程动作
        if (deletable) {//删除权限控制：当不是none时，可删除
            // 显示删除按钮
            menu.findItem(R.id.action_course_delete_if_permit).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }
}
