/*
 * Displays a list of CourseItems in a RecyclerView, one item layout per course showing its name,
 * start time and location. The list given to the constructor is used directly, so its size is the
 * item count and positions index into it; CourseCountdownFragment builds a new adapter on each
 * refresh.
 */
package com.dorlania.mobile3.calendar.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.academic.course.time.CourseItem;

import java.util.ArrayList;

public final class FollowingCoursesAdapter extends RecyclerView.Adapter {
    private ArrayList<CourseItem> courses;
    private Context context;

    public FollowingCoursesAdapter(ArrayList<CourseItem> courses) {
        this.courses = courses;
    }

    @Override
    public final int getItemCount() {
        return courses.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is captured from the parent here and read in onBindViewHolder, which relies
        // on RecyclerView creating a holder before binding one.
        context = parent.getContext();
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_course_countdown_following_courses_item, parent, false);
        return new FollowingCourseHolder(v);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        FollowingCourseHolder holder = (FollowingCourseHolder) viewHolder;
        holder.nameView.setText(courses.get(position).name);
        holder.timeView.setText(courses.get(position).time);
        holder.locationView.setText(courses.get(position).location);
        TypedArray typedArray = context.obtainStyledAttributes(R.styleable.mobile3);
        typedArray.getColor(54, Color.GRAY);
        typedArray.recycle();
    }

    /**
     * Looks up the three text views once per inflated item, so binding only sets text.
     */
    public static final class FollowingCourseHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView timeView;
        TextView locationView;

        public FollowingCourseHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.home_following_course_name);
            timeView = (TextView) itemView.findViewById(R.id.home_following_course_time);
            locationView = (TextView) itemView.findViewById(R.id.home_following_course_location);
        }
    }
}
