/*
 * Carries a user's id, name and avatar URL and can be passed between Android components as a
 * Parcelable.
 */
package com.syvatro.ezdo.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseUser implements Parcelable {

    long UserId;
    String Name, AbsoluteAvatarUrl;

    @Override
    public String toString() {
        return "BaseUser{" +
                "UserId=" + UserId +
                ", Name='" + Name + '\'' +
                ", AbsoluteAvatarUrl='" + AbsoluteAvatarUrl + '\'' +
                '}';
    }

    public BaseUser() {
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getAbsoluteAvatarUrl() {
        return AbsoluteAvatarUrl;
    }

    public void setAbsoluteAvatarUrl(String absoluteAvatarUrl) {
        AbsoluteAvatarUrl = absoluteAvatarUrl;
    }

    public long getUserId() {
        return UserId;
    }

    public void setUserId(long userId) {
        UserId = userId;
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order of id, name and avatar URL must match the read order in
        // BaseUser(Parcel), so a new field must be added to both in the same position.
        dest.writeLong(UserId);
        dest.writeString(Name);
        dest.writeString(AbsoluteAvatarUrl);
    }

    /**
     * Android calls this creator to rebuild instances from a Parcel and to allocate typed arrays
     * of them.
     */
    public static Creator<BaseUser> CREATOR = new Creator<BaseUser>() {
        @Override
        public BaseUser createFromParcel(Parcel source) {
            return new BaseUser(source);
        }

        @Override
        public BaseUser[] newArray(int size) {
            return new BaseUser[size];
        }
    };

    /**
     * This constructor is protected rather than private, so subclasses can read the base fields
     * before reading their own.
     */
    protected BaseUser(Parcel in) {
        UserId = in.readLong();
        Name = in.readString();
        AbsoluteAvatarUrl = in.readString();
    }
}
