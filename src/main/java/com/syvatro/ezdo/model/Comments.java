/*
 * A list of Comment whose clone keeps the subclass type; the copy is shallow and shares the
 * elements.
 */
package com.syvatro.ezdo.model;

import java.util.ArrayList;

public class Comments extends ArrayList<Comment> {

    public Comments clone() {
        return (Comments) super.clone();
    }
}
