/*
 * Shows the exams of one semester, chosen with a year spinner and a term spinner and fed by two
 * loaders. The semester list loader fills the year spinner from its terms-by-year map and picks a
 * year. The year listener then fills the term spinner for that year, and every term selection
 * restarts the exams loader, which reads both spinners and hands its cursor to ExamsAdapter.
 * pendingSemester carries a wanted semester through this chain once, while shownSemester keeps the
 * last loaded one so that reloading the semester list keeps the user's choice.
 */
package com.dorlania.mobile3.academic.exam.ui;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.academic.acal.info.Semester;
import com.dorlania.mobile3.academic.acal.info.Term;
import com.dorlania.mobile3.academic.acal.info.Year;
import com.dorlania.mobile3.academic.acal.helper.SemesterResolver;
import com.dorlania.mobile3.academic.exam.provider.ExamsByTermLoader;
import com.dorlania.mobile3.academic.exam.provider.SemesterListLoader;
import com.dorlania.mobile3.main.ui.RefreshableMainFragment;
import com.dorlania.mobile3.ui.ItemAdapter;
import com.dorlania.mobile3.util.AdapterHelper;
import com.dorlania.mobile3.util.AppUtils;
import com.dorlania.mobile3.util.LoadingHolder;
import com.dorlania.mobile3.util.Logger;
import com.dorlania.mobile3.util.SnackbarHelper;

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExamsFragment extends RefreshableMainFragment {
	@BindView(R.id.exams)
	RecyclerView examsList;
	@BindView(R.id.semesters_navigation_view)
	View semesterView;
	@BindView(R.id.semesters_years_spinner)
	Spinner yearSpinner;
	@BindView(R.id.semesters_terms_spinner)
	Spinner termSpinner;
	@BindView(R.id.loading_empty_item_layout)
	FrameLayout mEmptyLayout;
	private ExamsAdapter examsAdapter;
	private boolean firstLoad = true; // First load of this fragment instance
	private SmoothScrollLinearLayoutManager layoutManager;
	// Semester of the last exams load, and semester to select once the
	// spinners have been filled
	private Semester shownSemester;
	private Semester pendingSemester;
	private ItemAdapter<Year> yearAdapter;
	private ItemAdapter<Term> termAdapter;
	private Map<Year, List<Term>> termsByYear;
	private List<Year> years;

	private SemestersLoaderCallbacks semestersLoaderCallbacks = new SemestersLoaderCallbacks();
	private ExamsLoaderCallbacks examsLoaderCallbacks = new ExamsLoaderCallbacks();
	private LoadingHolder emptyState;

	/**
	 * Looks the term up in the list of the year currently selected, so the year must be selected
	 * first. Returns 0 when the term, the selected year or its list is missing, and -1 when the
	 * term is not in that list.
	 */
	private int indexOfTerm(Term term) {
		Year selectedYear = (Year) yearSpinner.getSelectedItem();
		if ((term == null) || (selectedYear == null)) {
			return 0;
		}
		List<Term> terms = this.termsByYear.get(selectedYear);
		if (terms == null) {
			return 0;
		}
		return terms.indexOf(term);
	}

	/**
	 * Returns 0 for a null year or before years is filled, and -1 when the year is not listed.
	 */
	private int indexOfYear(Year year) {
		if ((year == null) || (this.years == null)) {
			return 0;
		}
		return this.years.indexOf(year);
	}

	public final View onCreateView(LayoutInflater v, ViewGroup group, Bundle bundle) {
		return v.inflate(R.layout.exams_fragment, group, false);
	}

	public final void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public final void onViewCreated(View v, Bundle bundle) {
		super.onViewCreated(v, bundle);
		// The views must be bound before anything below touches examsList, the spinners or
		// mEmptyLayout.
		ButterKnife.bind(this, v);
		emptyState = new LoadingHolder(mEmptyLayout, getString(R.string.exam_empty_text));
		FragmentActivity context = getActivity();
		this.examsList.setHasFixedSize(true);
		this.layoutManager = new SmoothScrollLinearLayoutManager(context);
		this.examsList.setLayoutManager(this.layoutManager);
		this.examsList.addItemDecoration(new eu.davidea.flexibleadapter.common.FlexibleItemDecoration(context).withDefaultDivider());
		this.examsAdapter = new ExamsAdapter(context);
		AdapterHelper.attachAdapter(this.examsAdapter);
		// Day headers show from the start and stick to the top while scrolling.
		this.examsAdapter.setDisplayHeadersAtStartUp(true).setStickyHeaders(true);
		this.examsList.setAdapter(this.examsAdapter);
		this.yearAdapter = new ItemAdapter<>(getActivity());
		this.yearAdapter.dropDownResource = R.layout.actionbar_spinner_dropdown_item;
		this.yearSpinner.setAdapter(this.yearAdapter);
		this.yearSpinner
				.setOnItemSelectedListener(
						new AdapterView.OnItemSelectedListener() {
							public final void onItemSelected(AdapterView<?> adapterView,
															 View view, int position, long id) {
								int shownTermIndex;
								Year year = (Year) yearSpinner.getSelectedItem();
								if (year == null) {
									return;
								}
								List<Term> terms = termsByYear.get(year);
								if (terms == null) {
									return;
								}
								termAdapter.setItems(terms);
								// A pending semester is used once and then cleared, so later year
								// changes fall back to the shown semester or to the first term.
								if (pendingSemester != null) {
									shownTermIndex = indexOfTerm(pendingSemester.getTerm());
									pendingSemester = null;
								} else if (shownSemester != null) {
									shownTermIndex = indexOfTerm(shownSemester.getTerm());
								} else {
									shownTermIndex = 0;
								}
								// indexOfTerm gives -1 when the remembered term is not offered for
								// this year, and then the first term is taken instead.
								if (shownTermIndex == -1) {
									shownTermIndex = 0;
								}
								AppUtils.setSpinnerSelection(termSpinner, shownTermIndex);
							}

							public final void onNothingSelected(AdapterView<?> adapterView) {
							}
						});
		this.termAdapter = new ItemAdapter<>(R.layout.actionbar_spinner_item,
				new ItemAdapter.ViewBinder() {
					public final boolean bind(View view, Object obj) {
						((TextView) view)
								.setText(((Term) obj).getName(getActivity()));
						return true;
					}
				}, context);
		this.termAdapter.dropDownResource = R.layout.actionbar_spinner_dropdown_item;
		this.termSpinner.setAdapter(this.termAdapter);
		this.termSpinner
				.setOnItemSelectedListener(
						new AdapterView.OnItemSelectedListener() {
							public final void onItemSelected(AdapterView<?> adapterView,
															 View view, int position, long id) {
								// Every term selection goes to the exams loader. The loader's onCreateLoader
								// reads both spinners itself rather than using position.
								getLoaderManager().restartLoader(
										R.id.exams_loader, null, examsLoaderCallbacks);
							}

							public final void onNothingSelected(AdapterView<?> adapterView) {
							}
						});
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setActionBarOptions(22);
		setToolbarTitleRes(R.string.exams_title);
		// Only the semester loader starts here; the exams loader starts later, when a term is
		// selected.
		getLoaderManager().initLoader(R.id.exams_semesters_loader, null, this.semestersLoaderCallbacks);
	}

	@Override
	public final void onRefresh() {
		this.startSync(new String[]{"exams", "courses"});
	}

	@Override
	public final void onStart() {
		super.onStart();
		SnackbarHelper.showSnackbarRes(getView(), R.string.exams_warning);
	}

	final class ExamsLoaderCallbacks
			implements LoaderManager.LoaderCallbacks {
		public final void onLoadFinished(Loader loader, Object data) {
			Cursor cursor = (Cursor) data;
			Logger.info("");
			ExamsFragment.this.emptyState.setEmptyFromCursor(cursor);
			// Later changes to the exams data must not replace this cursor. The loader's observer on
			// it is not reachable, so the loader is abandoned: a reload it starts is dropped and the
			// shown cursor stays open. A restart of the fragment or the loader clears this.
			loader.abandon();
			ExamsFragment.this.examsAdapter.swapCursor(cursor);
			// Scrolling to the top happens only when there is at least one row.
			if (ExamsFragment.this.examsAdapter.getItemCount() > 0) {
				ExamsFragment.this.layoutManager.scrollToPosition(0);
			}
			ExamsFragment.this.refreshMenu();
		}

		public final void onLoaderReset(Loader loader) {
			Logger.info("");
			ExamsFragment.this.emptyState.showLoading();
			ExamsFragment.this.examsAdapter.swapCursor(null);
			ExamsFragment.this.refreshMenu();
		}

		/**
		 * Creating the loader fixes shownSemester from the spinners at that moment, and the loader
		 * queries that year and term.
		 */
		public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
			Logger.info("");
			ExamsFragment.this.emptyState.showLoading();
			ExamsFragment.this.shownSemester = Semester.of((Year) ExamsFragment.this.yearSpinner.getSelectedItem(), (Term) ExamsFragment.this.termSpinner.getSelectedItem());
			return new ExamsByTermLoader(ExamsFragment.this.getActivity(), ExamsFragment.this.shownSemester.getYear(), ExamsFragment.this.shownSemester.getTerm());
		}
	}

	final class SemestersLoaderCallbacks
			implements LoaderManager.LoaderCallbacks {

		public final void onLoadFinished(Loader loader, Object data) {
			SemesterListLoader.SemesterResult semesterResult = (SemesterListLoader.SemesterResult) data;
			Logger.info("");
			boolean empty;
			// A null map means there are no semesters: the navigation is hidden, both spinners are
			// emptied and the empty state is shown.
			if (semesterResult.termsByYear == null) {
				ExamsFragment.this.semesterView.setVisibility(View.GONE);
				ExamsFragment.this.termSpinner.setSelection(-1);
				ExamsFragment.this.termAdapter.clear();
				ExamsFragment.this.yearSpinner.setSelection(-1);
				ExamsFragment.this.yearAdapter.clear();
				ExamsFragment.this.termsByYear = null;
				ExamsFragment.this.refreshMenu();
				empty = true;
			} else {
				ExamsFragment.this.termsByYear = semesterResult.termsByYear;
				// The year order follows the map's key order.
				ExamsFragment.this.years = new ArrayList<>(ExamsFragment.this.termsByYear.keySet());
				// Only the first load of this fragment instance resolves the current semester;
				// later loads keep the user's last choice through shownSemester.
				if (ExamsFragment.this.firstLoad) {
					// Exams are listed by short term (term_end), so the current short term is
					// resolved.
					ExamsFragment.this.pendingSemester = SemesterResolver.resolveCurrentSemester(ExamsFragment.this.years, ExamsFragment.this.termsByYear);
					ExamsFragment.this.firstLoad = false;
				}
				ExamsFragment.this.yearAdapter.setItems(ExamsFragment.this.years);
				int shownYearIndex;
				// The year is chosen in this order: the pending semester, then the last shown
				// semester, then the first year. A -1 from indexOfYear also falls back to the
				// first year.
				if (ExamsFragment.this.pendingSemester != null) {
					Logger.info("Showing semester: " + ExamsFragment.this.pendingSemester);
					shownYearIndex = ExamsFragment.this.indexOfYear(ExamsFragment.this.pendingSemester.getYear());
				} else if (ExamsFragment.this.shownSemester != null) {
					Logger.info("Showing previously shown semester: " + ExamsFragment.this.shownSemester);
					shownYearIndex = ExamsFragment.this.indexOfYear(ExamsFragment.this.shownSemester.getYear());
				} else {
					shownYearIndex = 0;
				}
				if (shownYearIndex == -1) {
					shownYearIndex = 0;
				}
				// The year selection drives the year listener, which fills and selects the terms,
				// and that term selection restarts the exams loader.
				AppUtils.setSpinnerSelection(ExamsFragment.this.yearSpinner, shownYearIndex);
				ExamsFragment.this.semesterView.setVisibility(View.VISIBLE);
				empty = false;
			}
			ExamsFragment.this.emptyState.setEmpty(empty);
		}

		/**
		 * Mirrors the empty branch of onLoadFinished, but shows loading instead of the empty state
		 * and does not refresh the menu.
		 */
		public final void onLoaderReset(Loader loader) {
			Logger.info("");
			ExamsFragment.this.semesterView.setVisibility(View.GONE);
			ExamsFragment.this.termSpinner.setSelection(-1);
			ExamsFragment.this.termAdapter.clear();
			ExamsFragment.this.yearSpinner.setSelection(-1);
			ExamsFragment.this.yearAdapter.clear();
			ExamsFragment.this.termsByYear = null;
			ExamsFragment.this.emptyState.showLoading();
		}

		public final Loader<SemesterListLoader.SemesterResult> onCreateLoader(int id, Bundle args) {
			Logger.info("");
			ExamsFragment.this.emptyState.showLoading();
			return new SemesterListLoader(ExamsFragment.this.getActivity());
		}
	}
}
