/*
 * Carries one paged result of social plan entries: a SocialPlanItems list with PageCount, Start
 * and TotalCount. Its values can only be read, through getters.
 */
package com.syvatro.ezdo.model;

import com.google.gson.annotations.SerializedName;

public class ResultSocialFeedPlan {
    SocialPlanItems Items;
    /**
     * Gson binds the JSON key Object to this lower-case field through the annotation, keeping its
     * content as a plain Object.
     */
    @SerializedName("Object")
    Object object;
    int PageCount;
    int Start;
    int TotalCount;

    public SocialPlanItems getItems() {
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
