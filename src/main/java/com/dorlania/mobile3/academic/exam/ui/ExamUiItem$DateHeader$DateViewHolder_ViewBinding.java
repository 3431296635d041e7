/*
 * Looks up the date header's TextView (section_time_text) in the row view and stores it on the
 * date view holder; ButterKnife.bind in the holder's constructor reaches this class by the
 * holder's nested class name. unbind clears that field and the target.
 */
package com.dorlania.mobile3.academic.exam.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorlania.mobile3.R;

public class ExamUiItem$DateHeader$DateViewHolder_ViewBinding implements Unbinder {

	private ExamUiItem.DateHeader.DateViewHolder target;

	public ExamUiItem$DateHeader$DateViewHolder_ViewBinding(
			ExamUiItem.DateHeader.DateViewHolder dateViewHolder, View source) {
		target = dateViewHolder;
		dateViewHolder.dateTextView = Utils.findRequiredViewAsType(
				source, R.id.section_time_text, "field 'dateTextView'",
				TextView.class);
	}

	@Override
	public void unbind() {
		ExamUiItem.DateHeader.DateViewHolder dateViewHolder = target;
		if (dateViewHolder == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		// Clearing target first makes a repeated unbind throw IllegalStateException instead of
		// clearing the fields again.
		target = null;

		dateViewHolder.dateTextView = null;
	}
}
