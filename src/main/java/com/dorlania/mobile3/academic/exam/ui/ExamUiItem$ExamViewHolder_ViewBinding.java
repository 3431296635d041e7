/*
 * Fills the four text fields of an exam row holder (name, credit, time, and location with seat)
 * from the row view at construction, and nulls them all in unbind. The binder keeps the holder as
 * target, and unbind clears target before the fields, so it can run only once per binding.
 */
package com.dorlania.mobile3.academic.exam.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorlania.mobile3.R;

public class ExamUiItem$ExamViewHolder_ViewBinding implements Unbinder {

	private ExamUiItem.ExamViewHolder target;

	public ExamUiItem$ExamViewHolder_ViewBinding(ExamUiItem.ExamViewHolder examViewHolder,
			View source) {
		target = examViewHolder;
		// findRequiredViewAsType throws with the quoted field name when the id is missing from the
		// layout or the view is not a TextView.
		examViewHolder.nameTextView = Utils.findRequiredViewAsType(
				source, R.id.exams_item_name, "field 'nameTextView'",
				TextView.class);
		examViewHolder.creditTextView =
				Utils.findRequiredViewAsType(source, R.id.exams_item_credit,
						"field 'creditTextView'", TextView.class);
		examViewHolder.timeTextView = Utils.findRequiredViewAsType(
				source, R.id.exams_item_time, "field 'timeTextView'",
				TextView.class);
		examViewHolder.locationTextView =
				Utils.findRequiredViewAsType(source,
						R.id.exams_item_location_seat, "field 'locationTextView'",
						TextView.class);
	}

	@Override
	public void unbind() {
		ExamUiItem.ExamViewHolder examViewHolder = target;
		if (examViewHolder == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		// Once target is null, a second unbind fails at the check above.
		target = null;

		examViewHolder.nameTextView = null;
		examViewHolder.creditTextView = null;
		examViewHolder.timeTextView = null;
		examViewHolder.locationTextView = null;
	}
}
