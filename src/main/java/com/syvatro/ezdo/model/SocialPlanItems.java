/*
 * A concrete list of SocialPlanItem, whose element type remains readable at runtime from its
 * generic superclass.
 */
package com.syvatro.ezdo.model;

import java.util.ArrayList;

public class SocialPlanItems extends ArrayList<SocialPlanItem> {
}
