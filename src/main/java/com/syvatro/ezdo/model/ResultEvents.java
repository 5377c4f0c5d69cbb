/*
 * Same paged shape as ResultComments but holding Events. Plan's events field has this type and is
 * filled from the JSON Events key.
 */
package com.syvatro.ezdo.model;

import com.google.gson.annotations.SerializedName;

public class ResultEvents {

    Events Items;

    @SerializedName("Object")
    Object object;

    int PageCount;
    int Start;
    int TotalCount;

    public Events getItems() {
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
}
