/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package com.syvatro.ezdo;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.syvatro.ezdo.permission.C2D_MESSAGE";
    }
}
