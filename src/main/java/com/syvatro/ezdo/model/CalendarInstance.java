/*
 * Describes one calendar with its id, account name, display name and owner account. It is sent
 * between Android components as a Parcelable, and the parcel layout is fixed by the field order.
 */
package com.syvatro.ezdo.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CalendarInstance implements Parcelable {

    /**
     * Defaults to 0 for an instance built with the no-argument constructor until setId is called.
     */
    long mId;

    String mAccountName;

    String mDisplayName;

    String mOwnerAccount;

    public CalendarInstance() {
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getAccountName() {
        return mAccountName;
    }

    public void setAccountName(String accountName) {
        mAccountName = accountName;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    public String getOwnerAccount() {
        return mOwnerAccount;
    }

    public void setOwnerAccount(String ownerAccount) {
        mOwnerAccount = ownerAccount;
    }

    @Override
    public String toString() {
        return "CalendarInstance{" +
                "mId=" + mId +
                ", mAccountName='" + mAccountName + '\'' +
                ", mDisplayName='" + mDisplayName + '\'' +
                ", mOwnerAccount='" + mOwnerAccount + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the long id followed by three strings, and the private parcel constructor reads
        // them back in exactly this order. Reordering only one side would shift every string into
        // the wrong field.
        dest.writeLong(this.mId);
        dest.writeString(this.mAccountName);
        dest.writeString(this.mDisplayName);
        dest.writeString(this.mOwnerAccount);
    }

    /**
     * Android uses this creator to rebuild instances, and through it the private parcel
     * constructor, which is otherwise unreachable from outside the class.
     */
    public static Creator<CalendarInstance> CREATOR = new Creator<CalendarInstance>() {
        @Override
        public CalendarInstance createFromParcel(Parcel source) {
            return new CalendarInstance(source);
        }

        @Override
        public CalendarInstance[] newArray(int size) {
            return new CalendarInstance[size];
        }
    };

    /**
     * A null string that was written comes back as null, so unset names survive the round trip.
     */
    private CalendarInstance(Parcel in) {
        this.mId = in.readLong();
        this.mAccountName = in.readString();
        this.mDisplayName = in.readString();
        this.mOwnerAccount = in.readString();
    }
}
