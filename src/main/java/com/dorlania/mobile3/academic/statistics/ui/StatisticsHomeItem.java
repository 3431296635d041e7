/*
 * Shows a home-screen card with overall and major GPA/credit figures for the active account. A
 * CursorLoader reads the statistics rows keyed "overview" and "native_overview", and
 * onLoadFinished parses their JSON into the statistics fields. refreshItem then calls
 * refreshGpaCredit, which animates each figure from its previous value (current minus diff) to its
 * current one. Short accounts (AccountHelper.isActiveAccountShort) get a different layout and the
 * GRS object, which shows credit against a target. Preferences hold the card's visibility, the
 * chosen GPA scale and one-shot flags for showing diffs. The views and the cached context are set
 * in onViewCreated, which runs before onActivityCreated starts the loader.
 */
package com.dorlania.mobile3.academic.statistics.ui;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.academic.grade.GradeHelper;
import com.dorlania.mobile3.academic.statistics.info.NativeOverviewStatistics;
import com.dorlania.mobile3.academic.statistics.info.OverviewGrsStatistics;
import com.dorlania.mobile3.academic.statistics.info.OverviewStatistics;
import com.dorlania.mobile3.account.helper.AccountHelper;
import com.dorlania.mobile3.content.ProviderContract;
import com.dorlania.mobile3.main.drawer.DrawerItems;
import com.dorlania.mobile3.main.ui.MainActivity;
import com.dorlania.mobile3.util.GsonProvider;
import com.dorlania.mobile3.util.PreferenceHelper;
import com.dorlania.mobile3.util.ThemeHelper;

public class StatisticsHomeItem extends Fragment
		implements LoaderManager.LoaderCallbacks, SharedPreferences.OnSharedPreferenceChangeListener {
	// GPA types: 5 (five-point), 4 (four-point), 100 (hundred-point)
	private final static SparseIntArray nextGpaTypeMap = new SparseIntArray(3);

	static {
		nextGpaTypeMap.append(5, 4);
		nextGpaTypeMap.append(4, 100);
		nextGpaTypeMap.append(100, 5);
	}

	/**
	 * Maps a GPA type to the theme attribute of its button icon, which refreshIcons resolves; a
	 * type not in the map yields 0 from SparseIntArray.get.
	 */
	private final static SparseIntArray gpaTypeIconMap = new SparseIntArray(3);

	static {
		gpaTypeIconMap.append(5, R.attr.homeItemGpaFiveIcon);
		gpaTypeIconMap.append(4, R.attr.homeItemGpaFourIcon);
		gpaTypeIconMap.append(100, R.attr.homeItemGpaHundredIcon);
	}

	/**
	 * Cached in onViewCreated and null before it, so nothing that reads it may run earlier.
	 */
	Context context;

	@BindView(R.id.home_statistics_all_gpa_credit)
	TextView allGpaCreditText;
	@BindView(R.id.home_statistics_major_gpa_credit)
	TextView majorGpaCreditText;
	@BindView(R.id.home_statistics_all_gpa_credit_diff)
	TextView allGpaCreditTextDiff;
	@BindView(R.id.home_statistics_major_gpa_credit_diff)
	TextView majorGpaCreditTextDiff;
	@BindView(R.id.home_statistics_all_name)
	TextView allNameText;
	@BindView(R.id.icon_visibility)
	ImageButton visibilityButton;
	@BindView(R.id.icon_chmod)
	ImageButton changeModButton;

	/**
	 * Filled only for non-short accounts, while overviewGrsStatistics is filled only for short
	 * ones; when both are null the figures show "not available".
	 */
	private OverviewStatistics overviewStatistics = null;
	private OverviewGrsStatistics overviewGrsStatistics = null;
	/**
	 * Supplies the four- and hundred-point GPAs; an empty cursor does not reset it.
	 */
	private NativeOverviewStatistics nativeOverviewStatistics = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int layoutRes;

		// Both layouts must contain every view id bound in the binding class, since each one is
		// looked up as required.
		if (!AccountHelper.isActiveAccountShort(getContext())) {
			layoutRes = R.layout.home_statistics;
		}
		else {
			layoutRes = R.layout.home_statistics_grs;
		}

		return inflater.inflate(layoutRes, container, false);
	}

	/**
	 * Clears the view Animation (the diff fade) and ends the ValueAnimator kept in the tag; end()
	 * jumps to the final value, so the text is left showing the end figure. The tag is cleared so
	 * a later call does not end it again.
	 */
	private static void cancelTextAnimation(TextView textView) {
		textView.clearAnimation();
		if (textView.getTag() != null && textView.getTag() instanceof ValueAnimator) {
			final ValueAnimator animator = (ValueAnimator) textView.getTag();
			if (animator.isRunning()) {
				animator.end();
			}
			textView.setTag(null);
		}
	}

	private void refreshGpaCredit(boolean animate) {
		cancelTextAnimation(allGpaCreditText);
		cancelTextAnimation(majorGpaCreditText);

		// Nothing has been loaded yet, or the cursor was empty.
		if (overviewStatistics == null && overviewGrsStatistics == null) {
			allGpaCreditText.setText(R.string.not_available);
			majorGpaCreditText.setText(R.string.not_available);
			return;
		}

		if (!AccountHelper.isActiveAccountShort(context)) {
			// The four- and hundred-point scales need the native statistics; only the five-point
			// GPA comes from the overview object.
			if (nativeOverviewStatistics == null && getGpaType() != 5) {
				allGpaCreditText.setText(R.string.not_available);
			}
			else {
				animateGpaCreditDelta(allGpaCreditText, getCurrentGpa(), getCurrentGpaDiff(),
						overviewStatistics.getCredit(), overviewStatistics.getCreditDiff());
			}
			animateGpaCreditDelta(majorGpaCreditText, overviewStatistics.getMajorGpa(),
					overviewStatistics.getMajorGpaDiff(),
					overviewStatistics.getMajorCredit(), overviewStatistics.getMajorCreditDiff());
		}
		else {
			// For short accounts the first value slot carries earned credit and the second the
			// target, with no delta. For example, total 30, diff 5 and target 40 count from 25/40
			// up to 30/40.
			animateGpaCreditDelta(allGpaCreditText, overviewGrsStatistics.getTotalCredit(),
					overviewGrsStatistics.getTotalCreditDiff(),
					overviewGrsStatistics.getTotalCreditTarget(), 0);
			animateGpaCreditDelta(majorGpaCreditText, overviewGrsStatistics.getMajorCredit(),
					overviewGrsStatistics.getMajorCreditDiff(),
					overviewGrsStatistics.getMajorCreditTarget(), 0);
		}

		// The animators were already started, so ending them at once writes the final text without
		// any visible counting.
		if (!animate) {
			cancelTextAnimation(allGpaCreditText);
			cancelTextAnimation(majorGpaCreditText);
		}

		// The per-row flag is cleared as soon as it is read, so the diff line appears once each
		// time the flag is set to true.
		if (PreferenceHelper.getBooleanPref("pref_key_show_statistic_diff", true, context)) {
			if (PreferenceHelper.getBooleanPref("pref_key_statistics_all_diff_visibility", false, context)) {
				allGpaCreditTextDiff.setVisibility(View.VISIBLE);
				PreferenceHelper.setBooleanPref("pref_key_statistics_all_diff_visibility", false, getContext());
				if (!AccountHelper.isActiveAccountShort(context)) {
					showGpaCreditDiff(allGpaCreditTextDiff, getCurrentGpaDiff(), overviewStatistics.getCreditDiff());
				}
				else {
					showGpaCreditDiff(allGpaCreditTextDiff, overviewGrsStatistics.getTotalCreditDiff(), 0f);
				}
			}
			else {
				allGpaCreditTextDiff.setVisibility(View.INVISIBLE);
			}
		}


		// Same one-shot handling for the major row.
		if (PreferenceHelper.getBooleanPref("pref_key_show_statistic_diff", true, context)) {
			if (PreferenceHelper.getBooleanPref("pref_key_statistics_major_diff_visibility", false, context)) {
				majorGpaCreditTextDiff.setVisibility(View.VISIBLE);
				PreferenceHelper.setBooleanPref("pref_key_statistics_major_diff_visibility", false, getContext());
				if (!AccountHelper.isActiveAccountShort(context)) {
					showGpaCreditDiff(majorGpaCreditTextDiff, overviewStatistics.getMajorGpaDiff(),
							overviewStatistics.getMajorCreditDiff());
				}
				else {
					showGpaCreditDiff(majorGpaCreditTextDiff, overviewGrsStatistics.getMajorCreditDiff(), 0f);
				}
			}
			else {
				majorGpaCreditTextDiff.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * The sign of the GPA diff picks the plus or minus format, and the credit diff decides only
	 * when the GPA diff is zero; both are printed as absolute values. For example, gpaDiff -0.1
	 * with creditDiff 3 shows the minus format with 0.1 and 3 in the minus colour. A zero GPA diff
	 * with a non-positive credit diff leaves the text empty.
	 */
	private void showGpaCreditDiff(final TextView textView, final Float gpaDiff, final Float creditDiff) {
		if (gpaDiff > 0) {
			textView.setText(context.getString(R.string.statistics_gpa_credit_plus_format,
					GradeHelper.formatGpa(Math.abs(gpaDiff)), GradeHelper.formatScore(Math.abs(creditDiff))));
			setDiffTextColor(textView, true);
		}
		else if (gpaDiff < 0) {
			textView.setText(context.getString(R.string.statistics_gpa_credit_minus_format,
					GradeHelper.formatGpa(Math.abs(gpaDiff)), GradeHelper.formatScore(Math.abs(creditDiff))));
			setDiffTextColor(textView, false);
		}
		else if (creditDiff > 0) {
			textView.setText(context.getString(R.string.statistics_gpa_credit_plus_format,
					GradeHelper.formatGpa(Math.abs(gpaDiff)), GradeHelper.formatScore(Math.abs(creditDiff))));
			setDiffTextColor(textView, true);
		}
		else {
			textView.setText("");
		}
		// Fades the diff out over ten seconds and then hides it; cancelTextAnimation's
		// clearAnimation drops this fade.
		AlphaAnimation anim = new AlphaAnimation(1f, 0f);
		anim.setDuration(10000);
		textView.setAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				textView.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	}

	/**
	 * Both branches read the same styleable and differ only in the index. getInt falls back to 0
	 * when the attribute is unset.
	 */
	private void setDiffTextColor(final TextView textView, boolean plus) {
		TypedArray a;
		// indices of the plus and minus colours in the mobile3 styleable
		int colorIndex;
		if(plus) {
			 a = context.obtainStyledAttributes(R.styleable.mobile3);
			 colorIndex = 124;
		}
		else {
			a = context.obtainStyledAttributes(R.styleable.mobile3);
			colorIndex = 101;
		}
		int color = a.getInt(colorIndex, 0);
		a.recycle();
		textView.setTextColor(color);
	}

	/**
	 * The start value is end minus delta, so gpa 3.6 with delta 0.2 counts from 3.4 to 3.6.
	 */
	private void animateGpaCreditDelta(final TextView textView, float gpa, float gpaDelta, float credit, float creditDelta) {
		animateGpaCredit(textView, gpa - gpaDelta, gpa, credit - creditDelta, credit);
	}

	/**
	 * Interpolates both numbers linearly along a 0 to 1 fraction. DecelerateInterpolator(10) maps
	 * t to 1-(1-t)^20, so after 100 ms (t = 0.1) about 88% of the change is already shown.
	 */
	public void animateGpaCredit(final TextView textView, final float startGpa, final float endGpa,
								 final float startCredit, final float endCredit) {
		// Any earlier animation on this view is ended first, so two animators never write to the
		// same text.
		cancelTextAnimation(textView);
		ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
		animator.setDuration(1000);
		animator.setInterpolator(new DecelerateInterpolator(10));
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float fraction = (Float) animation.getAnimatedValue();
				float animatedGpa = startGpa * (1 - fraction) + endGpa * fraction;
				float animatedCredit = startCredit * (1 - fraction) + endCredit * fraction;
				// For short accounts both values are credits, so both use formatScore.
				if (!AccountHelper.isActiveAccountShort(context)) {
					textView.setText(context.getString(R.string.statistics_gpa_credit_format,
							GradeHelper.formatGpa(animatedGpa),
							GradeHelper.formatScore(animatedCredit)));
				}
				else {
					textView.setText(context.getString(R.string.statistics_gpa_credit_format,
							GradeHelper.formatScore(animatedGpa),
							GradeHelper.formatScore(animatedCredit)));
				}
			}
		});
		// Kept in the tag so cancelTextAnimation can find and end it.
		textView.setTag(animator);
		animator.start();
	}

	public void refreshIcons() {
		Resources.Theme theme = context.getTheme();

		int visibilityIcon;
		if (isItemVisible()) {
			visibilityIcon = ThemeHelper.getThemeAttrResId(context, R.attr.homeItemVisibleIcon);
		}
		else {
			visibilityIcon = ThemeHelper.getThemeAttrResId(context, R.attr.homeItemInvisibleIcon);
		}
		int gpaType = getGpaType();
		int gpaIcon = ThemeHelper.getThemeAttrResId(context, gpaTypeIconMap.get(gpaType));

		// The themed getDrawable overload exists only from API 21.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			visibilityButton.setImageDrawable(getResources().getDrawable(visibilityIcon, theme));
			changeModButton.setImageDrawable(getResources().getDrawable(gpaIcon, theme));
		}
		else {
			visibilityButton.setImageDrawable(getResources().getDrawable(visibilityIcon));
			changeModButton.setImageDrawable(getResources().getDrawable(gpaIcon));
		}
	}

	private boolean isChangeButtonShown() {
		return PreferenceHelper.getBooleanPref("pref_key_show_change_button", true, getContext());
	}

	public boolean isItemVisible() {
		return PreferenceHelper.getBooleanPref("pref_key_statistics_item_visibility", true, getContext());
	}

	/**
	 * When the change button is hidden, the stored scale is ignored and the five-point GPA is
	 * always used.
	 */
	public int getGpaType() {
		if (isChangeButtonShown()) {
			return PreferenceHelper.getIntPref("pref_key_statistics_gpa_type_home", 5, getContext());
		}
		else {
			return 5;
		}

	}

	/**
	 * Types 4 and 100 read nativeOverviewStatistics and any other type reads overviewStatistics.
	 * Callers check that the needed object is loaded, whereas getCurrentGpaDiff returns 0 when it
	 * is not.
	 */
	public float getCurrentGpa() {
		switch (getGpaType()) {
			case 4:
				return nativeOverviewStatistics.getGpa4();
			case 100:
				return nativeOverviewStatistics.getGpa100();
			default:
				return overviewStatistics.getGpa();
		}
	}

	private float getCurrentGpaDiff() {
		switch (getGpaType()) {
			case 4:
				if (nativeOverviewStatistics == null) return 0;
				return nativeOverviewStatistics.getGpa4Diff();
			case 100:
				if (nativeOverviewStatistics == null) return 0;
				return nativeOverviewStatistics.getGpa100Diff();
			default:
				if (overviewStatistics == null) return 0;
				return overviewStatistics.getGpaDiff();
		}
	}

	/**
	 * The figures are refreshed first and then, for hidden non-short cards, replaced by a
	 * placeholder.
	 */
	public void refreshItem(boolean animate) {
		boolean itemVisible = isItemVisible();

		refreshGpaCredit(animate);

		if (!itemVisible && !AccountHelper.isActiveAccountShort(context)) {
			// Ending the animators first stops their updates from overwriting the placeholder.
			cancelTextAnimation(allGpaCreditText);
			cancelTextAnimation(majorGpaCreditText);
			allGpaCreditText.setText(R.string.statistics_gpa_credit_invisible);
			majorGpaCreditText.setText(R.string.statistics_gpa_credit_invisible);
		}

		// The scale button exists only for non-short accounts and is hidden when the card is
		// hidden or when the show-change-button preference is off.
		if (!AccountHelper.isActiveAccountShort(context)) {
			changeModButton.setVisibility(itemVisible ? View.VISIBLE : View.GONE);

			if (!isChangeButtonShown()) {
				changeModButton.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		// Each row carries a key and a JSON value. "overview" is parsed into the object that
		// matches the account kind, and other keys are ignored.
		Cursor cursor = (Cursor) data;
		if (cursor.moveToFirst()) {
			cursor.moveToFirst();
			do {
				String value;
				String key;
				value = cursor.getString(cursor.getColumnIndex("value"));
				key = cursor.getString(cursor.getColumnIndex("key"));
				switch (key) {
					case "overview":
						if (!AccountHelper.isActiveAccountShort(context)) {
							overviewStatistics = GsonProvider.getGson().fromJson(value, OverviewStatistics.class);
						}
						else {
							overviewGrsStatistics = GsonProvider.getGson().fromJson(value, OverviewGrsStatistics.class);
						}
						break;
					case "native_overview":
						nativeOverviewStatistics = GsonProvider.getGson().fromJson(value, NativeOverviewStatistics.class);
						break;
					default:
						break;
				}
			} while (cursor.moveToNext());
		}
		else {
			// An empty result clears only the overview objects; the native statistics keep their
			// last value.
			overviewStatistics = null;
			overviewGrsStatistics = null;
		}

		refreshItem(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs this fragment's callbacks, which need the views and context set in onViewCreated.
		getLoaderManager().initLoader(R.id.home_statistics_loader, null, this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ButterKnife.bind(this, view);
		// Must be set before refreshIcons and refreshItem below read it.
		context = getContext();

		// Computed once; tapping anywhere on the card opens the statistics drawer entry.
		final int statisticsDrawerItemIndex =
				DrawerItems.getInstance(context).indexOfId(R.id.statistics_drawer_item);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).selectDrawerItem(statisticsDrawerItemIndex, null, true);
			}
		});

		// First draw without animation; before any data arrives this shows "not available".
		refreshIcons();
		refreshItem(false);

		visibilityButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// toggle item visibility
				PreferenceHelper.setBooleanPref("pref_key_statistics_item_visibility", !isItemVisible(), v.getContext());
				refreshIcons();
				refreshItem(false);
			}
		});

		changeModButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// change gpa type
				float startGpa = 0;
				if (!AccountHelper.isActiveAccountShort(context)
						&& nativeOverviewStatistics != null
						&& overviewStatistics != null) {
					startGpa = getCurrentGpa();
				}
				// Advances the scale first, so refreshIcons and getCurrentGpa below see the new
				// type.
				PreferenceHelper.setIntPref("pref_key_statistics_gpa_type_home", nextGpaTypeMap.get(getGpaType()),
						v.getContext());
				refreshIcons();
				final TextView finallyAllNameText = allNameText;
				// Flashes the label from the accent colour back to the secondary text colour,
				// falling back to red and grey when the attributes are unset. The colours are read
				// before recycle, so recycling before start is fine.
				TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.textColorSecondary});
				ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(),
						ThemeHelper.getThemeColor(context, R.attr.colorAccent, Color.RED),
						a.getColor(0, 0xFF737373));
				colorAnimation.setInterpolator(new DecelerateInterpolator());
				colorAnimation.setDuration(1000);
				colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animator) {
						finallyAllNameText.setTextColor((int) animator.getAnimatedValue());
					}
				});
				a.recycle();
				colorAnimation.start();

				// Availability is checked against the statistics object that matches the account
				// kind.
				if (AccountHelper.isActiveAccountShort(context)
						? overviewGrsStatistics == null : overviewStatistics == null) {
					allGpaCreditText.setText(R.string.not_available);
				}
				else if (!AccountHelper.isActiveAccountShort(context)) {
					if (nativeOverviewStatistics == null && getGpaType() != 5) {
						allGpaCreditText.setText(R.string.not_available);
					}
					else {
						animateGpaCredit(allGpaCreditText, startGpa, getCurrentGpa(),
								overviewStatistics.getCredit(), overviewStatistics.getCredit());
					}
				}
				else {
					// Short accounts show total credit over target directly, without animation.
					allGpaCreditText.setText(context.getString(R.string.statistics_gpa_credit_format,
							GradeHelper.formatScore(overviewGrsStatistics.getTotalCredit()),
							GradeHelper.formatScore(overviewGrsStatistics.getTotalCreditTarget())));
				}
			}
		});

		// Unregistered again in onDetach().
		PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Queries only the rows keyed "overview" or "native_overview".
		return new android.support.v4.content.CursorLoader(
				context,
				ProviderContract.Uris.statisticsUri(context),
				null,
				"statistics.key" + "=? OR " +
						"statistics.key" + "=?",
				new String[]{"overview",
						"native_overview"},
				null
		);
	}

	@Override
	public void onLoaderReset(Loader loader) {

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only this key is handled, because it changes both getGpaType and the scale button's
		// visibility.
		if ("pref_key_show_change_button".equals(key)) {
			refreshIcons();
			refreshItem(false);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Uses the context cached in onViewCreated to match the registration made there.
		PreferenceManager.getDefaultSharedPreferences(context).unregisterOnSharedPreferenceChangeListener(this);
	}
}
