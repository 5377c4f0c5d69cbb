/*
 * Carries one paged result of social feed events: a SocialEventItems list plus PageCount, Start
 * and TotalCount. It has the same shape as the other Result classes and is read through getters
 * only.
 */
package com.syvatro.ezdo.model;

import com.google.gson.annotations.SerializedName;

public class ResultSocialFeedEvent {
    SocialEventItems Items;
    /**
     * The annotation maps the JSON key Object onto this lower-case field, and its content is left
     * untyped.
     */
    @SerializedName("Object")
    Object object;
    int PageCount;
    int Start;
    int TotalCount;

    public SocialEventItems getItems() {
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
