/*
 * An empty type with no state; Categories holds lists of its instances.
 */
package com.syvatro.ezdo.model;

public class Category {
}
