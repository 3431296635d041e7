/*
 * Shows a countdown for one upcoming or running event from a cursor loader, with an expandable
 * list of the events after it below. createLoader builds the query, and setRefreshing fills the
 * views from the cursor: the row it is on becomes the headline, and each later row becomes a
 * CourseItem for FollowingCoursesAdapter. The list's natural height is measured there and stored
 * in followingHeight, which the expand click animates to. The expanded flag decides which way the
 * list and arrow toggle. Subclasses change the query and the hint strings through the overridable
 * methods.
 */
package com.dorlania.mobile3.calendar.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.academic.course.time.CourseItem;
import com.dorlania.mobile3.content.ProviderContract;
import com.dorlania.mobile3.main.drawer.DrawerItems;
import com.dorlania.mobile3.main.ui.MainActivity;
import com.dorlania.mobile3.util.TimeUtils;

import java.util.ArrayList;

public class CourseCountdownFragment extends AutoRefreshCursorFragment {
    /**
     * Full height of the following list, measured in setRefreshing; it stays 0 until the first
     * refresh, so expanding before then animates to zero height.
     */
    private int followingHeight = 0;
    /**
     * Starts false to match the collapse done in onCreateView; the expand click flips it after
     * choosing the animation.
     */
    private boolean expanded = false;
    private View countdownView;
    private TextView hintView;
    private TextView nameView;
    private TextView timeView;
    private TextView locationView;
    private TextView followingCountText;
    private RecyclerView followingList;
    private LinearLayout expandLayout;
    private ImageView expandButton;

    /**
     * Protected so subclasses can change the empty text after super.onCreateView assigns it.
     */
    protected TextView emptyView;

    /**
     * Builds an unstarted animator that writes each intermediate int into the view's layout height
     * and reapplies the layout params, so the height changes every frame; callers add listeners
     * and start it.
     */
    private ValueAnimator heightAnimator(final View view, int from, int to) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(from, to);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });
        return valueAnimator;
    }

    /**
     * Shrinks the view from its current height to 0, then hides it when the animation ends; the
     * layout height stays 0 afterwards, which is why expanding grows it from 0.
     */
    private void collapse(final View view) {
        ValueAnimator valueAnimator = heightAnimator(view, view.getHeight(), 0);
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.INVISIBLE);
            }
        });
        valueAnimator.start();
    }

    @Override
    protected android.support.v4.content.Loader<Cursor> createLoader() {
        Context context = getContext();
        android.support.v4.content.CursorLoader cursorLoader;
        // The two queries differ only in their upper bound: the end of today, or the end of
        // tomorrow when TimeUtils says to look ahead. Both keep instances in two fixed calendar
        // ids that end after now and start before that bound, so an event already running is still
        // returned. The arguments fill the four placeholders in order.
        if (TimeUtils.shouldIncludeTomorrow()) {
            cursorLoader = new android.support.v4.content.CursorLoader(context,
                    ProviderContract.Uris.withEventsAndCalendarsUri(context),
                    null,
                    "(events.calendar_id=? OR events.calendar_id=?) AND instances.end>? AND instances.start<?",
                    new String[]{
                            Long.toString(1L),
                            Long.toString(4L),
                            Long.toString(TimeUtils.nowEpochSecond()),
                            Long.toString(TimeUtils.todayEnd().plusDays(1).toEpochSecond()),
                    },
                    null);
        } else {
            cursorLoader = new android.support.v4.content.CursorLoader(context,
                    ProviderContract.Uris.withEventsAndCalendarsUri(context),
                    null,
                    "(events.calendar_id=? OR events.calendar_id=?) AND instances.end>? AND instances.start<?",
                    new String[]{
                            Long.toString(1L),
                            Long.toString(4L),
                            Long.toString(TimeUtils.nowEpochSecond()),
                            Long.toString(TimeUtils.todayEnd().toEpochSecond()),
                    },
                    null);
        }
        return cursorLoader;
    }

    @Override
    protected final int getLoaderId() {
        return R.id.home_course_countdown_loader;
    }

    /**
     * Hint for an event that has already started; CustomCountdownFragment overrides it.
     */
    protected String getEndHint() {
        return getString(R.string.home_course_countdown_hint_end);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_course_countdown, container, false);
        countdownView = view.findViewById(R.id.home_course_countdown);
        hintView = (TextView) countdownView.findViewById(R.id.home_course_countdown_hint);
        nameView = (TextView) countdownView.findViewById(R.id.home_course_countdown_name);
        timeView = (TextView) countdownView.findViewById(R.id.home_course_countdown_time);
        locationView = (TextView) countdownView.findViewById(R.id.home_course_countdown_location);
        followingCountText = (TextView) countdownView.findViewById(R.id.home_course_countdown_following_count);
        followingList = (RecyclerView) countdownView.findViewById(R.id.home_course_countdown_following_courses);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        followingList.setLayoutManager(linearLayoutManager);
        expandLayout = (LinearLayout) countdownView.findViewById(R.id.home_course_countdown_expand);
        expandButton = (ImageView) countdownView.findViewById(R.id.home_course_countdown_expand_button);
        // Collapsing animates the list from its current height to 0. Expanding makes the list
        // visible and grows it from 0 to followingHeight. In both cases the arrow turns 180
        // degrees in the matching direction.
        expandLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RotateAnimation ra;
                if (expanded) {
                    collapse(followingList);
                    ra = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                } else {
                    followingList.setVisibility(View.VISIBLE);
                    heightAnimator(followingList, 0, followingHeight).start();
                    ra = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                }
                expanded = !expanded;
                // setFillAfter keeps the arrow at its final angle after the 100 ms rotation
                // instead of snapping back.
                ra.setFillAfter(true);
                ra.setDuration(100);
                expandButton.startAnimation(ra);
            }
        });
        collapse(followingList);
        emptyView = (TextView) view.findViewById(R.id.home_course_countdown_empty);
        // The drawer index is looked up once; clicking anywhere on the card selects the calendar
        // drawer item and passes today's start under the "dayStart" key that the day pages read.
        final int drawerIndex = DrawerItems.getInstance(getContext()).indexOfId(R.id.calendar_drawer_item);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("dayStart", TimeUtils.todayStart());
                ((MainActivity) getActivity()).selectDrawerItem(drawerIndex, bundle, true);
            }
        });
        return view;
    }

    @Override
    protected final void setRefreshing(boolean refreshing) {
        // In the true branch the row the cursor is on when this runs supplies the headline event;
        // the false branch hides the card and shows the empty text.
        if (refreshing) {
            emptyView.setVisibility(View.GONE);
            countdownView.setVisibility(View.VISIBLE);
            long start = cursor.getLong(cursor.getColumnIndex("start"));
            long end = cursor.getLong(cursor.getColumnIndex("end"));
            long now = TimeUtils.nowEpochSecond();
            String hint;
            long diff;
            // An event that has not started counts down to its start, and one already running
            // counts down to its end; with start 600 seconds after now, the start hint is shown
            // with a diff of 600.
            if (now <= start) {
                hint = getStartHint();
                diff = start - now;
            } else {
                hint = getEndHint();
                diff = end - now;
            }
            String timer = TimeUtils.formatCountdown(diff, getActivity());
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String location = cursor.getString(cursor.getColumnIndex("location"));
            hintView.setText(hint);
            timeView.setText(timer);
            nameView.setText(name);
            // A null or empty location hides its view instead of leaving a blank line.
            if (TextUtils.isEmpty(location))
                locationView.setVisibility(View.GONE);
            else {
                locationView.setVisibility(View.VISIBLE);
                locationView.setText(location);
            }
            ArrayList<CourseItem> items = new ArrayList<>();
            int count = 0;
            // Every row after the headline becomes a list item, with its start second formatted as
            // a local time; at the end, count equals items.size().
            while (cursor.moveToNext()) {
                CourseItem item = new CourseItem();
                item.name = cursor.getString(cursor.getColumnIndex("name"));
                start = cursor.getLong(cursor.getColumnIndex("start"));
                item.time = TimeUtils.formatTime(TimeUtils.toZonedDateTime(start), getContext());
                item.location = cursor.getString(cursor.getColumnIndex("location"));
                item.description = cursor.getString(cursor.getColumnIndex("description"));
                items.add(item);
                count++;
            }
            // With no following rows the arrow and list are hidden; clearAnimation drops the
            // rotation kept by setFillAfter, so the arrow is unrotated when shown again.
            if (count == 0) {
                expandButton.clearAnimation();
                expandButton.setVisibility(View.GONE);
                followingList.setVisibility(View.GONE);
            } else {
                expandButton.setVisibility(View.VISIBLE);
                followingList.setVisibility(View.VISIBLE);
            }
            String nextHint = getNextHint(count);
            followingCountText.setText(nextHint);
            FollowingCoursesAdapter followingCoursesAdapter = new FollowingCoursesAdapter(items);
            followingList.setAdapter(followingCoursesAdapter);
            // Measuring with UNSPECIFIED specs makes the list report the height it needs for all
            // items with no parent limit; that value becomes the target of the next expand
            // animation.
            followingList.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            followingHeight = followingList.getMeasuredHeight();
        } else {
            countdownView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    protected String getStartHint() {
        return getString(R.string.home_course_countdown_hint_start);
    }

    /**
     * Zero has its own string; otherwise count is passed both as the plural quantity and as the
     * format argument, so 3 selects the plural form and fills in 3.
     */
    protected String getNextHint(int count) {
        String nextHint;
        if (count == 0)
            nextHint = getString(R.string.home_course_countdown_next_hint_zero);
        else
            nextHint = getResources().getQuantityString(R.plurals.home_course_countdown_next_hint, count, count);
        return nextHint;
    }
}
