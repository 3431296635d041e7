/*
 * Multi-select list preference that refreshes its view only when setValues actually changes the
 * set. Its summary fills the summary pattern with the labels of the selected entries.
 */
package com.dorlania.mobile3.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v14.preference.MultiSelectListPreference;
import android.util.AttributeSet;

import com.dorlania.mobile3.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FriendlyMultiSelectListPreference extends MultiSelectListPreference {
	public FriendlyMultiSelectListPreference(Context context) {
		super(context);
	}

	public FriendlyMultiSelectListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(21)
	public FriendlyMultiSelectListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(21)
	public FriendlyMultiSelectListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public final void setValues(Set<String> values) {
		// Snapshot taken before super.setValues, so the old values are compared even if they are
		// updated in place. notifyChanged runs only on a real change.
		Set<String> saveValues = new HashSet<>(getValues());
		super.setValues(values);
		if (!values.equals(saveValues))
			notifyChanged();
	}

	@Override
	public final CharSequence getSummary() {
		CharSequence summary = super.getSummary();
		// Without a summary there is nothing to format, so null is returned as is.
		if (summary == null)
			return null;

		Set<String> values = getValues();
		CharSequence[] entries = getEntries();

		String valueString;
		if (values.isEmpty()) {
			valueString = getContext().getString(R.string.none);
		} else {
			List<Integer> selectedIndices = new ArrayList<>();
			for (String value : values)
				selectedIndices.add(findIndexOfValue(value));
			// Sorting the indices lists labels in entry order regardless of set iteration order.
			// Values with no matching entry give -1, sort first and are skipped by the loop.
			Collections.sort(selectedIndices);
			StringBuilder builder = new StringBuilder();
			boolean isFirst = true;
			for (int i : selectedIndices) {
				if (i < 0)
					continue;
				if (isFirst)
					isFirst = false;
				else
					builder.append(", ");
				builder.append(entries[i]);
			}
			valueString = builder.toString();
		}

		// For entries A, B, C with the values of C and A selected and summary "Shown: %s", the
		// result is "Shown: A, C".
		return String.format(summary.toString(), valueString);
	}
}
