/*
 * One page of comments from a JSON response. Items, PageCount, Start and TotalCount match their
 * keys by field name, and the capitalized Object key reaches object through @SerializedName. No
 * setters exist, so values come from deserialization.
 */
package com.syvatro.ezdo.model;

import com.google.gson.annotations.SerializedName;

public class ResultComments {

    Comments Items;

    @SerializedName("Object")
    Object object;

    int PageCount;
    int Start;
    int TotalCount;

    public Comments getItems() {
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
        // The label reads ResultPlans, not the class name.
        return "ResultPlans{" +
                "Items=" + Items +
                ", object=" + object +
                ", PageCount=" + PageCount +
                ", Start=" + Start +
                ", TotalCount=" + TotalCount +
                '}';
    }
}
