/*
 * Holds a friend request (a user, a FriendState and a plan id). It implements Parcelable so
 * Android can pass it between components.
 */
package com.syvatro.ezdo.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserFriendRequest implements Parcelable {
    /**
     * The public no-argument constructor leaves every field at its default for callers that fill
     * it through setters.
     */
    public UserFriendRequest() {}

    BaseUser User;
    FriendState State;
    long UserPlanId;

    public BaseUser getUser() {
        return User;
    }

    public void setUser(BaseUser user) {
        User = user;
    }

    public FriendState getState() {
        return State;
    }

    public void setState(FriendState state) {
        State = state;
    }

    public long getUserPlanId() {
        return UserPlanId;
    }

    public void setUserPlanId(long userPlanId) {
        UserPlanId = userPlanId;
    }

    @Override
    public String toString() {
        return "UserFriendRequest{" +
                "UserPlanId=" + UserPlanId +
                ", State=" + State +
                ", User=" + User +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero: the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is User, State, UserPlanId. The Parcel constructor must read in exactly
        // that order, or the values land in the wrong fields.
        dest.writeParcelable(User, flags);
        dest.writeParcelable(State, flags);
        dest.writeLong(UserPlanId);
    }

    /**
     * Android looks up this static CREATOR to rebuild instances from a parcel.
     */
    public static Creator<UserFriendRequest> CREATOR = new Creator<UserFriendRequest>() {
        @Override
        public UserFriendRequest createFromParcel(Parcel source) {
            return new UserFriendRequest(source);
        }

        @Override
        public UserFriendRequest[] newArray(int size) {
            return new UserFriendRequest[size];
        }
    };

    private UserFriendRequest(Parcel in) {
        User = in.readParcelable(BaseUser.class.getClassLoader());
        State = in.readParcelable(FriendState.class.getClassLoader());
        UserPlanId = in.readLong();
    }
}
