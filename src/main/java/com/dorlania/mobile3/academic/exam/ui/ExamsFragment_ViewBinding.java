/*
 * Binds ExamsFragment's exam list, semester navigation container, year and term spinners and
 * empty-state layout from the fragment view, after the RefreshableMainFragment binding has run.
 * unbind nulls these five fields and then lets the base binding release its part.
 */
package com.dorlania.mobile3.academic.exam.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Spinner;

import butterknife.internal.Utils;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.main.ui.RefreshableMainFragment_ViewBinding;

public class ExamsFragment_ViewBinding extends RefreshableMainFragment_ViewBinding {

	private ExamsFragment target;

	public ExamsFragment_ViewBinding(ExamsFragment examsFragment, View source) {
		super(examsFragment, source);
		target = examsFragment;
		examsFragment.examsList =
				Utils.findRequiredViewAsType(source, R.id.exams, "field 'examsList'",
						RecyclerView.class);
		// semesterView is only shown or hidden, so a plain View lookup is enough.
		examsFragment.semesterView =
				Utils.findRequiredView(source, R.id.semesters_navigation_view, "field 'semesterView'");
		examsFragment.yearSpinner =
				Utils.findRequiredViewAsType(source, R.id.semesters_years_spinner,
						"field 'yearSpinner'", Spinner.class);
		examsFragment.termSpinner =
				Utils.findRequiredViewAsType(source, R.id.semesters_terms_spinner,
						"field 'termSpinner'", Spinner.class);
		examsFragment.mEmptyLayout =
				Utils.findRequiredViewAsType(source, R.id.loading_empty_item_layout,
						"field 'mEmptyLayout'", FrameLayout.class);
	}

	@Override
	public void unbind() {
		ExamsFragment examsFragment = target;
		if (examsFragment == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		// Clearing target first makes a second unbind throw before any field is touched.
		target = null;

		examsFragment.examsList = null;
		examsFragment.semesterView = null;
		examsFragment.yearSpinner = null;
		examsFragment.termSpinner = null;
		examsFragment.mEmptyLayout = null;

		// The base binding is released last, after this class's fields.
		super.unbind();
	}
}
