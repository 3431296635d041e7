/*
 * Describes one exam row and its day header for a FlexibleAdapter list. ExamsAdapter builds each
 * ExamUiItem from a cursor row, with preformatted ExamData and a shared DateHeader. The adapter
 * inflates exams_item or card_list_section and creates the matching ButterKnife-bound holder, and
 * bindViewHolder copies the strings, or formats the date, into its TextViews. Tapping an exam row
 * opens the course detail screen for its course id, or shows a toast when the row has none. Items
 * are equal when their data is equal, and headers when their dates are.
 */
package com.dorlania.mobile3.academic.exam.ui;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.academic.course.ui.CourseDetailActivity;
import com.dorlania.mobile3.content.ProviderContract;
import com.dorlania.mobile3.recyclerview.CursorAdapter;
import com.dorlania.mobile3.util.ToastUtils;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.flexibleadapter.items.AbstractSectionableItem;

import java.util.List;

import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;

public final class ExamUiItem extends AbstractSectionableItem {
	/**
	 * Holds strings already formatted for display; bindViewHolder copies them unchanged, and
	 * onClick reads courseId from it.
	 */
	ExamData data;

	public ExamUiItem(DateHeader dateHeader, ExamData examData) {
		super(dateHeader);
		this.data = examData;
	}

	@Override
	public final int getLayoutRes() {
		return R.layout.exams_item;
	}

	@Override
	public final RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
		return new ExamViewHolder(view, adapter);
	}

	/**
	 * The cast relies on createViewHolder above, which makes an ExamViewHolder for this item.
	 */
	@Override
	public final void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
		ExamViewHolder examViewHolder = (ExamViewHolder) holder;
		examViewHolder.creditTextView.setText(this.data.credit);
		examViewHolder.locationTextView.setText(this.data.location);
		examViewHolder.nameTextView.setText(this.data.name);
		examViewHolder.timeTextView.setText(this.data.time);
	}

	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ExamUiItem)) {
			return false;
		}
		// Only data counts, so two items with equal data under different headers are equal.
		return this.data.equals(((ExamUiItem) obj).data);
	}

	public final int hashCode() {
		return this.data.hashCode();
	}

	/**
	 * Stands for one exam day; ExamsAdapter caches headers by day so every exam of that day gets
	 * the same instance.
	 */
	static final class DateHeader extends AbstractHeaderItem {
		@Override
		public final int getLayoutRes() {
			return R.layout.card_list_section;
		}

		@Override
		public final RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
			return new DateViewHolder(view, adapter);
		}

		@Override
		public final void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
			DateViewHolder dateViewHolder = (DateViewHolder) holder;
			// The formatter is static and shared by all headers, and it is rebuilt on every bind
			// from month_day_pattern and the current locale, so a locale change shows at the next
			// bind.
			formatter = DateTimeFormatter.ofPattern(
					dateViewHolder.context.getString(R.string.month_day_pattern),
					dateViewHolder.context.getResources().getConfiguration().locale);
			dateViewHolder.dateTextView.setText(date.format(formatter));
		}

		/**
		 * Start of the exam day, and the only input to equals and hashCode.
		 */
		private ZonedDateTime date;

		private static DateTimeFormatter formatter;

		public DateHeader(ZonedDateTime date) {
			this.date = date;
		}

		public final boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof DateHeader)) {
				return false;
			}
			DateHeader dateHeader = (DateHeader) obj;
			return this.date.equals(dateHeader.date);
		}

		public final int hashCode() {
			return this.date.hashCode();
		}

		static class DateViewHolder extends eu.davidea.viewholders.FlexibleViewHolder {
			@BindView(R.id.section_time_text)
			TextView dateTextView;
			Context context;

			public DateViewHolder(View view, FlexibleAdapter adapter) {
				super(view, adapter);
				// The context is kept so bindViewHolder can read the pattern string and the
				// locale.
				this.context = view.getContext();
				ButterKnife.bind(this, view);
			}
		}

	}

	static class ExamViewHolder extends eu.davidea.viewholders.FlexibleViewHolder {
		@BindView(R.id.exams_item_credit)
		TextView creditTextView;
		@BindView(R.id.exams_item_location_seat)
		TextView locationTextView;
		@BindView(R.id.exams_item_name)
		TextView nameTextView;
		@BindView(R.id.exams_item_time)
		TextView timeTextView;

		public ExamViewHolder(View view, FlexibleAdapter adapter) {
			super(view, adapter, true);
			ButterKnife.bind(this, view);
		}

		@Override
		public final void onClick(View view) {
			super.onClick(view);
			Context context = view.getContext();
			// The item is fetched by adapter position through the CursorAdapter; when it returns
			// null, the click does nothing more.
			ExamUiItem item = (ExamUiItem) ((CursorAdapter) this.mAdapter).getItem(getFlexibleAdapterPosition());
			if (item == null) {
				return;
			}
			ExamData examData = item.data;
			Long courseId = examData.courseId;
			// Exams not matched to a course have a null courseId, so the row is logged and a toast
			// takes the place of navigation.
			if (courseId == null) {
				Log.e("ExamUiItem#onClick:", new StringBuilder("courseId is null! ")
						.append(examData.toString()).toString());
				ToastUtils.showToast(R.string.exams_course_not_found, context);
				return;
			}
			// The course id is appended as the last URI path segment, so id 42 gives the detail
			// URI followed by /42, and CourseDetailActivity receives that URI as intent data.
			context.startActivity(new Intent(context, CourseDetailActivity.class)
					.setData(ContentUris.withAppendedId(
							ProviderContract.Uris.detailUri(context), courseId)));
		}
	}

	/**
	 * equals and hashCode call methods on name, credit, time and location directly, so these
	 * fields must not be null.
	 */
	public static final class ExamData {
		Long courseId;
		public String name = "";
		String credit = "";
		public String time = "";
		public String location = "";
		/**
		 * rowId is not part of equals or hashCode.
		 */
		public Long rowId;

		public final boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof ExamData)) {
				return false;
			}
			ExamData examData = (ExamData) obj;
			// Two null course ids match; a null id and a non-null id do not.
			if (this.courseId != null ? !this.courseId.equals(examData.courseId)
					: examData.courseId != null) {
				return false;
			}
			if (!this.name.equals(examData.name)) {
				return false;
			}
			if (!this.credit.equals(examData.credit)) {
				return false;
			}
			if (!this.time.equals(examData.time)) {
				return false;
			}
			return this.location.equals(examData.location);
		}

		public final int hashCode() {
			int hashCode;
			if (this.courseId != null) {
				hashCode = this.courseId.hashCode();
			} else {
				hashCode = 0;
			}
			// Equal to the usual chain ((((courseId*31 + name)*31 + credit)*31 + time)*31 +
			// location), with a null courseId counted as 0 and overflow wrapping. It covers
			// exactly the fields equals compares.
			return this.location.hashCode() + ((this.time.hashCode()
					+ ((this.credit.hashCode() + ((hashCode * 31)
							+ this.name.hashCode()) * 31)) * 31)) * 31;
		}
	}

}
