/*
 * Maps pager positions to weeks around a start week. Position 512 is the start week, each step
 * away from it is one week, and there are 1024 pages in total. getItem builds a WeekFragment for
 * the week at a position, and getWeekPosition turns a date back into a position.
 */
package com.dorlania.mobile3.calendar.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.dorlania.mobile3.ui.FragmentStatePagerAdapter;
import com.dorlania.mobile3.util.TimeUtils;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.temporal.ChronoUnit;

public final class WeekPagerAdapter extends FragmentStatePagerAdapter
{
	private static final int PAGER_POSITION_OFFSET = 512;
	private Context context;
	/**
	 * Always a week start: the constructor normalizes it, using the current week when given null.
	 */
	ZonedDateTime startDate;

	public WeekPagerAdapter(final ZonedDateTime startDate, FragmentManager fm, final Context context)
	{
		super(fm);
		this.startDate = startDate == null ? TimeUtils.startOfWeek(TimeUtils.now()) : TimeUtils.startOfWeek(startDate);
		this.context = context;
	}

	@Override
	public int getCount()
	{
		return 1024;
	}

	public int getWeekPosition(final ZonedDateTime dateTime)
	{
		int count;

		// WEEKS.between truncates toward zero, so a date partway into an earlier week would land
		// one week too late. Example: a Wednesday 5 days before startDate gives 0 weeks;
		// subtracting 1 yields position 511.
		if (dateTime.isBefore(startDate)
				&& dateTime.getDayOfWeek().getValue() != DayOfWeek.MONDAY.getValue())
		{
			count = (int) ChronoUnit.WEEKS.between(startDate, dateTime) - 1;
		} else
		{
			count = (int) ChronoUnit.WEEKS.between(startDate, dateTime);
		}

		return PAGER_POSITION_OFFSET + count;
	}

	public ZonedDateTime getDateForPosition(final int pos)
	{
		if (pos == PAGER_POSITION_OFFSET)
		{
			return startDate;
		}

		// Example: position 514 is startDate plus 2 weeks, and 510 is startDate minus 2 weeks.
		return startDate.plusWeeks(pos - PAGER_POSITION_OFFSET);
	}

	@Override
	public Fragment getItem(final int position)
	{
		WeekFragment fragment = new WeekFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("startDay", getDateForPosition(position));
		fragment.setArguments(bundle);
		return fragment;
	}
}
