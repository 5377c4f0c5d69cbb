/*
 * Named list of boxed Long values; it adds nothing to ArrayList.
 */
package com.syvatro.ezdo.model;

import java.util.ArrayList;

public class ListOfLong extends ArrayList<Long>{
}
