/*
 * Carries one paged result of friend requests: a UserFriendRequests list, which is an ArrayList of
 * UserFriendRequest, with PageCount, Start and TotalCount. It is exposed only through getters.
 */
package com.syvatro.ezdo.model;

import com.google.gson.annotations.SerializedName;

public class ResultUserFriendRequests {
    UserFriendRequests Items;
    /**
     * The annotation binds this field to the JSON key Object, whose content is left untyped as a
     * plain Object.
     */
    @SerializedName("Object")
    Object object;
    int PageCount;
    int Start;
    int TotalCount;

    public UserFriendRequests getItems() {
        return Items;
    }

    public Object getObject() {
        return object;
    }

    public int getPageCount() {
        return PageCount;
    }

    public int getStart() {
        return Start;
    }

    public int getTotalCount() {
        return TotalCount;
    }

    @Override
    public String toString() {
        return "ResultPlans{" +
                "Items=" + Items +
                ", object=" + object +
                ", PageCount=" + PageCount +
                ", Start=" + Start +
                ", TotalCount=" + TotalCount +
                '}';
    }
}
