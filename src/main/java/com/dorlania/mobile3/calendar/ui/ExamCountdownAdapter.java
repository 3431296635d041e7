/*
 * Binds a list of exam records to RecyclerView rows, showing each exam's name, formatted start
 * time, location and a countdown to its start. onCreateViewHolder inflates a row and keeps the
 * parent's context. onBindViewHolder then uses that context to format the countdown and read theme
 * attributes, so binding depends on a holder having been created first.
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
import com.dorlania.mobile3.academic.exam.ui.ExamUiItem;
import com.dorlania.mobile3.util.TimeUtils;

import java.util.ArrayList;

public final class ExamCountdownAdapter extends RecyclerView.Adapter
{
	/**
	 * Kept as the list passed to the constructor; the item count and every bind read it directly.
	 */
	private ArrayList<ExamUiItem.ExamData> exams;
	private Context context;

	public ExamCountdownAdapter(ArrayList<ExamUiItem.ExamData> exams)
	{
		this.exams = exams;
	}

	@Override
	public int getItemCount()
	{
		return exams.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType)
	{
		// Stored for onBindViewHolder, which needs a context for countdown formatting and theme
		// lookups but receives none.
		context = parent.getContext();
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_exam_countdown_following_exams_item, parent, false);
		return new ExamViewHolder(v);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
	{
		// The cast holds because onCreateViewHolder only ever returns ExamViewHolder.
		ExamViewHolder holder = (ExamViewHolder) viewHolder;
		holder.nameView.setText(exams.get(position).name);
		holder.timeView.setText(exams.get(position).time);
		holder.locationView.setText(exams.get(position).location);
		long now = TimeUtils.nowEpochSecond();
		// rowId is the start time in epoch seconds. Example: a start 2 hours from now gives
		// 7,200. The value goes negative once the exam has begun.
		long duration = exams.get(position).rowId - now;
		String time = TimeUtils.formatCountdown(duration, context);
		holder.countdownView.setText(time);

		TypedArray ta = context.obtainStyledAttributes(R.styleable.mobile3);
		ta.getColor(54, Color.GRAY);
		ta.recycle();
	}

	// holder class
	public static final class ExamViewHolder extends RecyclerView.ViewHolder
	{
		TextView nameView;
		TextView timeView;
		TextView locationView;
		TextView countdownView;
		/**
		 * Looks up the four text views once per inflated row, so binding does not repeat
		 * findViewById.
		 */
		public ExamViewHolder(View v)
		{
			super(v);
			nameView = (TextView) v.findViewById(R.id.home_following_exam_name);
			timeView = (TextView) v.findViewById(R.id.home_following_exam_time);
			locationView = (TextView) v.findViewById(R.id.home_following_exam_location);
			countdownView = (TextView) v.findViewById(R.id.home_following_exam_time_countdown);
		}
	}
}
