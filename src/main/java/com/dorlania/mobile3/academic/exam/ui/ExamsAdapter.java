/*
 * Turns each row of an exams cursor into an ExamUiItem for the sticky-header list. The converter
 * set in the constructor reads the course id, name, credit, start and end time, location and seat,
 * formats them with resource patterns, and files the item under a DateHeader for its start day.
 * Headers are cached in a map keyed by that day, so items from the same day share one header
 * object.
 */
package com.dorlania.mobile3.academic.exam.ui;

import android.content.Context;
import android.database.Cursor;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.academic.grade.GradeHelper;
import com.dorlania.mobile3.util.CursorMapper;
import com.dorlania.mobile3.util.TimeUtils;

import java.util.HashMap;
import java.util.Map;

import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.temporal.ChronoUnit;

public final class ExamsAdapter
		extends com.dorlania.mobile3.recyclerview.CursorAdapter<ExamUiItem> {
	/**
	 * Gains an entry for each new exam day converted and is not cleared here.
	 */
	private Map<ZonedDateTime, ExamUiItem.DateHeader> dateHeaders =
			new HashMap<ZonedDateTime, ExamUiItem.DateHeader>();
	private Context context;

	public ExamsAdapter(final Context context) {
		this.context = context;
		this.itemConverter = new CursorMapper.CursorItemConverter() {
			@Override
			public final Object convert(Cursor cursor) {
				if (cursor == null) {
					return null;
				}

				ExamUiItem.ExamData data = new ExamUiItem.ExamData();
				// A NULL courses__id becomes a null Long, which onClick treats as no course.
				data.courseId = (!cursor.isNull(getColumnIndex("courses__id"))) ?
						Long.valueOf(cursor.getLong(getColumnIndex("courses__id")))
						: null;
				data.name = cursor.getString(getColumnIndex("name"));
				data.credit = GradeHelper.formatScore(cursor.getFloat(getColumnIndex("credit")));
				ZonedDateTime startTime = TimeUtils.toZonedDateTime(cursor.getLong(getColumnIndex
						("time_start")));
				ZonedDateTime endTime = TimeUtils.toZonedDateTime(cursor.getLong(cursor
						.getColumnIndex("time_end")));
				DateTimeFormatter formatter = DateTimeFormatter.ofPattern(context.getString(R.string
						.time_pattern));
				// For example, with a time pattern such as HH:mm, a start at 09:00 and an end at
				// 11:00 fill the two slots of exams_time_format.
				data.time = context.getString(R.string.exams_time_format, startTime.format(formatter),
						endTime.format(formatter));
				if (!cursor.isNull(getColumnIndex("location"))) {
					String location = cursor.getString(getColumnIndex("location"));
					// A seat is added only when a location is present; with no location, the seat
					// is ignored and the not-available text is shown.
					int seatIndex = cursor.getColumnIndex("seat");
					if (!cursor.isNull(seatIndex)) {
						String seat = cursor.getString(seatIndex);
						location = context.getString(R.string.exams_location_seat_format, location, seat);
					}
					data.location = location;
				} else {
					data.location = context.getString(R.string.course_detail_exam_location_not_available);
				}

				// Truncation keeps the zone, so exams at 09:00 and 14:30 on the same day both map
				// to 00:00 of that day and hit the same map key.
				ZonedDateTime date = startTime.truncatedTo(ChronoUnit.DAYS);
				ExamUiItem.DateHeader dateHeader = dateHeaders.get(date);
				if (dateHeader == null) {
					dateHeader = new ExamUiItem.DateHeader(date);
					dateHeaders.put(date, dateHeader);
				}

				return new ExamUiItem(dateHeader, data);
			}
		};
	}
}
