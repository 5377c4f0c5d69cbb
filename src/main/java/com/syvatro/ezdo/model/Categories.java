/*
 * A list of Category whose clone keeps the subclass type; the copy is shallow and shares the
 * elements.
 */
package com.syvatro.ezdo.model;

import java.util.ArrayList;

public class Categories extends ArrayList<Category> {

    public Categories clone() {
        return (Categories) super.clone();
    }

}
