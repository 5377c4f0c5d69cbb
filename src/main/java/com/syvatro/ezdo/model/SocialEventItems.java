/*
 * A concrete list of SocialEventItem whose element type stays readable at runtime through its
 * generic superclass.
 */
package com.syvatro.ezdo.model;

import java.util.ArrayList;

public class SocialEventItems extends ArrayList<SocialEventItem> {
}
