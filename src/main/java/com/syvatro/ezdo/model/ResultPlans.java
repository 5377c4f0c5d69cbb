/*
 * Carries one paged result of plans: Items is the list, and PageCount, Start and TotalCount
 * describe the paging. The class offers only getters.
 */
package com.syvatro.ezdo.model;

import com.google.gson.annotations.SerializedName;

public class ResultPlans<T> {
    Plans Items;
    /**
     * Gson fills this field from the capitalised JSON key Object, because its Java name is lower
     * case.
     */
    @SerializedName("Object")
    Object object;
    int PageCount;
    int Start;
    int TotalCount;

    public Plans getItems() {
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
