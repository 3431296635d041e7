package com.dorlania.mobile3.list;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Whether a ModalSelectionManager's action mode was open, kept in saved instance state.
 */
public final class ModalSelectionManagerState implements Parcelable {
	public boolean actionModeStarted;

	public ModalSelectionManagerState() {
	}

	private ModalSelectionManagerState(final Parcel in) {
		actionModeStarted = in.readInt() != 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeInt(actionModeStarted ? 1 : 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<ModalSelectionManagerState> CREATOR = new Creator<ModalSelectionManagerState>() {
		@Override
		public ModalSelectionManagerState createFromParcel(final Parcel in) {
			return new ModalSelectionManagerState(in);
		}

		@Override
		public ModalSelectionManagerState[] newArray(final int size) {
			return new ModalSelectionManagerState[size];
		}
	};
}
