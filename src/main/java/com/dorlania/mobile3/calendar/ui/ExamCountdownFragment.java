/*
 * Shows a home card that counts down to the next instance from one calendar, with an expandable
 * list of the instances that follow it. The loader returns instances from a fixed calendar id that
 * have not yet ended and start before the first of next month. setRefreshing takes the cursor's
 * current row as the headline and reads every later row into ExamCountdownAdapter. The expand
 * control animates the list height between 0 and a height measured during that refresh. Tapping
 * the card opens the calendar drawer item, passing the start of the day read from the cursor.
 */
package com.dorlania.mobile3.calendar.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.Uri;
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
import com.dorlania.mobile3.academic.exam.ui.ExamUiItem;
import com.dorlania.mobile3.content.ProviderContract;
import com.dorlania.mobile3.main.drawer.DrawerItems;
import com.dorlania.mobile3.main.ui.MainActivity;
import com.dorlania.mobile3.util.PreferenceHelper;
import com.dorlania.mobile3.util.TimeUtils;

import java.util.ArrayList;

public class ExamCountdownFragment extends AutoRefreshCursorFragment
{
	private View cardView, emptyView;
	private TextView hintView, nameView, timeView, locationView, followingCountView;
	private ColorStateList defaultTimeColors;
	private ImageView expandButton;
	private Context context;
	private RecyclerView followingList;
	/**
	 * Unconstrained height of the following list, measured in setRefreshing, and the target of the
	 * expand animation; it stays 0 until a refresh with data has run.
	 */
	private int followingHeight = 0;

	/**
	 * Flipped at the end of every expand click, so the next click plays the opposite animation.
	 */
	private boolean expanded = false;

	@Override
	protected int getLoaderId()
	{
		return R.id.home_exam_countdown_loader;
	}

	@Override
	protected android.support.v4.content.Loader<Cursor> createLoader()
	{
		final Context ctx = getContext();
		final Uri contentUri = ProviderContract.Uris.withEventsAndCalendarsUri(ctx);

		// Arguments in order: calendar id 2, now in epoch seconds so instances that have ended are
		// dropped, and the first of next month so later starts are dropped. Example: on the 20th
		// of a month, instances starting on or after the 1st of the following month are excluded.
		// The sort order is null, so row order is left to the provider.
		return new android.support.v4.content.CursorLoader(ctx, contentUri,
				null,
				"events.calendar_id=? AND instances.end>? AND instances.start<?",
				new String[]               { Long.toString(2),
				                             Long.toString(TimeUtils.nowEpochSecond()),
				                             Long.toString(TimeUtils.startOfMonth().plusMonths(1).toEpochSecond()) },
				null);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		final View layout = inflater.inflate(R.layout.home_exam_countdown, container, false);

		context = getContext();
		cardView = layout.findViewById(R.id.home_exam_countdown);
		hintView = (TextView) cardView.findViewById(R.id.home_exam_countdown_hint);
		nameView = (TextView) cardView.findViewById(R.id.home_exam_countdown_name);
		timeView = (TextView) cardView.findViewById(R.id.home_exam_countdown_time);
		// Captured before any refresh so each refresh can restore the layout's own colors before
		// deciding on the urgent color.
		defaultTimeColors = timeView.getTextColors();
		locationView = (TextView) cardView.findViewById(R.id.home_exam_countdown_location);
		followingCountView = (TextView) cardView.findViewById(R.id.home_exam_countdown_following_count);
		followingList = (RecyclerView) cardView.findViewById(R.id.home_exam_countdown_following_exams);

		LinearLayoutManager llm = new LinearLayoutManager(getActivity());
		followingList.setLayoutManager(llm);

		// animation for expanding the following exam list
		LinearLayout expandLayout = (LinearLayout) cardView.findViewById(R.id.home_exam_countdown_expand);
		expandButton = (ImageView) cardView.findViewById(R.id.home_exam_countdown_expand_button);
		expandLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final RotateAnimation rotate;
				// Collapsing animates from the current height down to 0 and hides the list once
				// the animation ends.
				if (expanded)
				{
					final View view = followingList;
					ValueAnimator va = createHeightAnimator(view, view.getHeight(), 0);
					va.addListener(new AnimatorListenerAdapter()
					{
						@Override
						public void onAnimationEnd(Animator animation)
						{
							view.setVisibility(View.INVISIBLE);
						}
					});
					va.start();
					rotate = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				} else
				{
					final View view = followingList;
					// The list is made visible before it grows so the growth from 0 can be seen;
					// until a refresh has measured followingHeight, the target is 0 and the list
					// stays closed.
					view.setVisibility(View.VISIBLE);
					ValueAnimator va = createHeightAnimator(view, 0, followingHeight);
					va.start();
					rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				}

				// fillAfter keeps the arrow at its end angle after the 100 ms rotation: 180
				// degrees when open, 0 when closed.
				rotate.setFillAfter(true);
				rotate.setDuration(100);
				expandButton.startAnimation(rotate);
				expanded = !expanded;
			}
		});

		emptyView = layout.findViewById(R.id.home_exam_countdown_empty);

		// click the card to go to calendar
		DrawerItems drawerItems = DrawerItems.getInstance(context);
		final int calendarIndex = drawerItems.indexOfId(R.id.calendar_drawer_item);
		drawerItems.indexOfId(R.id.exams_drawer_item);
		layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				// Always carries the snack bar message; dayStart is added only when
				// hasUpcomingEvents() is true.
				final Bundle mArguments = new Bundle();

				final String msg = getString(R.string.exams_warning);

				mArguments.putString("snackBarMsg", msg);

				final MainActivity activity = (MainActivity) getActivity();
				if (hasUpcomingEvents())
				{
					// Reads start at whatever row the cursor is on when the card is tapped and
					// converts it to the start of that day.
					mArguments.putSerializable("dayStart",
							TimeUtils.startOfDay(TimeUtils.toZonedDateTime(cursor.getLong(cursor.getColumnIndex("start")))));
				}

				activity.selectDrawerItem(calendarIndex, mArguments, true);
			}
		});

		return layout;
	}

	@Override
	protected void setRefreshing(final boolean updated)
	{
		// True shows the card filled from the cursor; false hides the card and shows the empty
		// view.
		if (updated)
		{
			emptyView.setVisibility(View.GONE);
			cardView.setVisibility(View.VISIBLE);
			// The row the cursor is on now becomes the headline; the loop further down takes every
			// row after it.
			long start = cursor.getLong(cursor.getColumnIndex("start"));
			long end = cursor.getLong(cursor.getColumnIndex("end"));
			long now = TimeUtils.nowEpochSecond();
			String hint;
			long duration;
			// Before the start, the countdown targets the start; once started, it targets the end.
			// Example: start at 10:00 and now 09:15 gives 45 minutes in seconds.
			if (now <= start)
			{
				hint = getString(R.string.home_exam_countdown_hint_start);
				duration = start - now;
			} else
			{
				hint = getString(R.string.home_exam_countdown_hint_end);
				duration = end - now;
			}
			String time = TimeUtils.formatDuration(duration, getActivity());
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String location = cursor.getString(cursor.getColumnIndex("location"));

			hintView.setText(hint);
			timeView.setText(time);
			nameView.setText(name);

			// set color
			timeView.setTextColor(defaultTimeColors);
			// The preference defaults to true, so urgent coloring stays on unless the user has
			// turned it off.
			if (PreferenceHelper.getBooleanPref("pref_key_show_exam_urgent_color", true, context))
			{
				if (TimeUtils.isUrgent(duration))
				{
					TypedArray ta = context.obtainStyledAttributes(R.styleable.mobile3);
					// The urgent color comes from the theme's attribute array; 0 is used when the
					// theme does not set it.
					int color = ta.getInt(124, 0);
					ta.recycle();

					timeView.setTextColor(color);
				}
			}

			// following exams
			ArrayList<ExamUiItem.ExamData> examDataList = new ArrayList<ExamUiItem.ExamData>();
			int exam_count_following = 0;
			// Consumes every row after the headline and leaves the cursor past the last row.
			while (cursor.moveToNext())
			{
				ExamUiItem.ExamData data = new ExamUiItem.ExamData();
				data.name = cursor.getString(cursor.getColumnIndex("name"));
				data.time = TimeUtils.formatDate(TimeUtils.toDateTime(cursor.getLong(cursor.getColumnIndex("start"))), getContext());
				// rowId holds the start time in epoch seconds. ExamCountdownAdapter counts down to
				// this value.
				data.rowId = cursor.getLong(cursor.getColumnIndex("start"));
				data.location = cursor.getString(cursor.getColumnIndex("location"));
				examDataList.add(data);
				exam_count_following++;
			}

			String exam_count_following_hint;
			// Three cases: none, exactly one, or the count itself; for example, 3 following rows
			// use the plural string filled with 3.
			if (exam_count_following == 0)
			{
				exam_count_following_hint = getString(R.string.home_exam_countdown_next_hint_none);
			} else if (exam_count_following != 1)
			{
				exam_count_following_hint = getString(R.string.home_exam_countdown_next_hint, exam_count_following);
			} else
			{
				exam_count_following_hint = getString(R.string.home_exam_countdown_next_hint_one);
			}
			followingCountView.setText(exam_count_following_hint);

			// With nothing to expand, the button is removed from the layout.
			expandButton.setVisibility(exam_count_following == 0 ? View.GONE : View.VISIBLE);

			final RecyclerView.Adapter mAdapter = new ExamCountdownAdapter(examDataList);
			followingList.setAdapter(mAdapter);
			final RecyclerView expandView = followingList;
			// UNSPECIFIED in both directions lets the list report its full height with all rows;
			// that value becomes the expand target.
			expandView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			followingHeight = expandView.getMeasuredHeight();

			// TextUtils.isEmpty also treats null as empty, so a missing location hides the line.
			if (TextUtils.isEmpty(location))
			{
				locationView.setVisibility(View.GONE);
			} else
			{
				locationView.setVisibility(View.VISIBLE);
				locationView.setText(location);
			}
		} else
		{
			cardView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns an unstarted animator that writes each animated value into the view's layout height,
	 * so callers can add listeners before starting it. Example: createHeightAnimator(list, 300, 0)
	 * shrinks the list from 300 px to 0.
	 */
	private ValueAnimator createHeightAnimator(final View view, int start, int end)
	{
		ValueAnimator va = ValueAnimator.ofInt(start, end);
		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			public void onAnimationUpdate(ValueAnimator valueAnimator)
			{
				int value = (Integer) valueAnimator.getAnimatedValue();
				ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
				layoutParams.height = value;
				view.setLayoutParams(layoutParams);
			}
		});
		return va;
	}
}
