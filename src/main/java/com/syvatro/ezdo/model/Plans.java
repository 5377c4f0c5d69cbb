/*
 * Typed list of Plan; clone returns a shallow Plans copy sharing the same elements.
 */
package com.syvatro.ezdo.model;

import java.util.ArrayList;

public class Plans extends ArrayList<Plan> {
    @Override public Plans clone() {
        return (Plans) super.clone();
    }
}
