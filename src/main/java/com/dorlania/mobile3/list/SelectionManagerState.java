package com.dorlania.mobile3.list;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Set;
import java.util.TreeSet;

/**
 * A SelectionManager's mode and checked positions, kept in saved instance state.
 */
public final class SelectionManagerState implements Parcelable {
	public SelectionMode selectionMode;
	public Set<Integer> selectedPositions = new TreeSet<>();

	public SelectionManagerState() {
	}

	private SelectionManagerState(final Parcel in) {
		final int mode = in.readInt();
		selectionMode = mode < 0 ? null : SelectionMode.values()[mode];
		for (final int position : in.createIntArray()) {
			selectedPositions.add(position);
		}
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeInt(selectionMode == null ? -1 : selectionMode.ordinal());
		final int[] positions = new int[selectedPositions.size()];
		int i = 0;
		for (final int position : selectedPositions) {
			positions[i++] = position;
		}
		dest.writeIntArray(positions);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<SelectionManagerState> CREATOR = new Creator<SelectionManagerState>() {
		@Override
		public SelectionManagerState createFromParcel(final Parcel in) {
			return new SelectionManagerState(in);
		}

		@Override
		public SelectionManagerState[] newArray(final int size) {
			return new SelectionManagerState[size];
		}
	};
}
