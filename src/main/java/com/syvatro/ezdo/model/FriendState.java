/*
 * Friendship state that parcels itself as its ordinal and is rebuilt by indexing values() with the
 * int read back.
 */
package com.syvatro.ezdo.model;

import android.os.Parcel;
import android.os.Parcelable;

public enum FriendState implements Parcelable {
    Pending, Allowed, Denied;

    public static final Parcelable.Creator<FriendState> CREATOR = new Parcelable.Creator<FriendState>() {
        @Override
        public FriendState createFromParcel(Parcel source) {
            return getFriendState(source);
        }

        @Override
        public FriendState[] newArray(int size) {
            return new FriendState[size];
        }
    };

    /**
     * Reordering or inserting constants changes what already parcelled ints mean; an int outside
     * 0..2 throws ArrayIndexOutOfBoundsException.
     */
    private static FriendState getFriendState(Parcel in) {
        FriendState[] values = FriendState.values();
        return values[in.readInt()];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ordinal());
    }
}
