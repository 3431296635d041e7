package com.dorlania.mobile3.ui;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Saved state of a FabAnimator.
 */
public final class FabAnimatorState implements Parcelable {
    public static final Parcelable.Creator<FabAnimatorState> CREATOR = new Parcelable.Creator<FabAnimatorState>() {
        @Override
        public final FabAnimatorState createFromParcel(Parcel in) {
            FabAnimatorState state = new FabAnimatorState();
            state.shown = in.readInt() != 0;
            return state;
        }

        @Override
        public final FabAnimatorState[] newArray(int size) {
            return new FabAnimatorState[size];
        }
    };

    public boolean shown;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(shown ? 1 : 0);
    }
}
