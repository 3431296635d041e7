/*
 * Builds the homework dialogs: a slider that picks a reminder lead time from a fixed table of
 * minutes, a plain list chooser, and a list of formatted dates with an optional extra entry. The
 * reminder slider works on indexes into remindMinutes. findRemindIndex maps the given minute
 * values to the slider's start and end positions, and the chosen position is turned back into
 * minutes only when OK is pressed.
 */
package com.dorlania.mobile3.homework.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.util.TimeUtils;

import java.util.ArrayList;

import org.threeten.bp.format.DateTimeFormatter;

public final class ChoiceDialogUtil {
	/**
	 * Ascending lead times in minutes. Slider position i stands for remindMinutes[i], and
	 * getRemindText reads the homework_reminds string array with that same index.
	 */
	public final static int[] remindMinutes = {
			-1, 30, 120, 360, 720, 1440, 2880, 4320, 5760, 7200, 8640, 10080,
			20160, 30240, 43200, 86400, 129600, 259200
	};

	/**
	 * Walks forward until the bucket [remindMinutes[i], remindMinutes[i+1]) holds the value,
	 * stopping at the last index. Example: 150 fails at 0 and 1, then 120 <= 150 < 360 gives 2.
	 * Any value of 259200 or more, and any value below -1, matches no bucket and ends at 17.
	 */
	public static int findRemindIndex(int currentMinute) {
		int result = 0;
		while (result < remindMinutes.length - 1 && !(
				remindMinutes[result] <= currentMinute &&
						remindMinutes[result + 1] > currentMinute
		)) {
			result++;
		}
		return result;
	}

	public static void showRemindDialog(
			final Context context,
			final RemindSelectedListener listener,
			final int maxMinute,
			final int currentMinute
	) {
		// maxIndex becomes the slider's maximum, so no lead time beyond maxMinute's bucket can be
		// picked.
		final int maxIndex = findRemindIndex(maxMinute);
		final int currentIndex = findRemindIndex(currentMinute);

		String[] remindTexts = context.getResources().getStringArray(R.array.homework_reminds);
		View view = View.inflate(context, R.layout.dialog_homework_number_input, null);

		final AppCompatSeekBar seekBar = view.findViewById(R.id.homework_number_input);
		final TextView titleView = view.findViewById(R.id.homework_number_input_title);
		// Progress is set first and the max afterwards; if currentIndex exceeds maxIndex, setMax
		// pulls the progress down to maxIndex.
		seekBar.setProgress(currentIndex);
		seekBar.setMax(maxIndex);
		// The change listener is not attached yet, so the title for the starting position is set
		// by hand.
		titleView.setText(getRemindText(currentIndex, context));

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public final void onProgressChanged(SeekBar slider, int progress, boolean fromUser) {
				titleView.setText(getRemindText(progress, context));
			}

			@Override
			public final void onStartTrackingTouch(SeekBar slider) {
			}

			@Override
			public final void onStopTrackingTouch(SeekBar slider) {
			}
		});

		new android.support.v7.app.AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.pref_key_minute_setting_title))
				.setView(view)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(final DialogInterface dialogInterface, int i) {
						// The slider position is an index, so it is mapped back to minutes here;
						// position 0 hands -1 to the listener.
						int progress = seekBar.getProgress();
						listener.onRemindSelected(remindMinutes[progress]);
						dialogInterface.dismiss();
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(final DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				})
				.setCancelable(true).show();
	}

	/**
	 * Index 0 returns its array entry as is; every other index has its entry placed into the
	 * homework_remind_dialog_text format string.
	 */
	private static String getRemindText(int i, Context context) {
		String[] remindTexts = context.getResources().getStringArray(R.array.homework_reminds);
		if (i == 0) {
			return remindTexts[0];
		} else {
			return String.format(context.getString(R.string.homework_remind_dialog_text), remindTexts[i]);
		}
	}

	/**
	 * Receives the chosen lead time in minutes, one of the remindMinutes values.
	 */
	public interface RemindSelectedListener {
		void onRemindSelected(int remindMinute);
	}

	/**
	 * Shows the items as a list; the listener receives the position of the tapped item.
	 */
	public static void showChoiceDialog(
			Context context,
			CharSequence[] items,
			DialogInterface.OnClickListener listener
	) {
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
		builder.setItems(items, listener);
		builder.show();
	}

	/**
	 * Each timestamp becomes one entry, formatted with the weekday-date pattern plus the time
	 * pattern, in the order given. A non-null customText is added last, so its position in the
	 * listener callback equals dates.length.
	 */
	public static void showDateChoiceDialog(
			Context context,
			Long[] dates,
			DialogInterface.OnClickListener listener,
			String customText
	) {
		ArrayList<String> dateString = new ArrayList<>();
		for (Long date : dates) {
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern(
					context.getString(R.string.date_weekday_pattern) + " " + context.getString(R.string.time_pattern));
			dateString.add(TimeUtils.toZonedDateTime(date).format(formatter));
		}
		if (customText != null) {
			dateString.add(customText);
		}
		showChoiceDialog(context, dateString.toArray(new String[0]), listener);
	}
}
