/*
 * Declares the application-default preference keys read and written through Common_: a last plan
 * update stamp, two sleep bounds with UTC defaults, and a boolean flag.
 */
package com.syvatro.ezdo.util.preferences;

import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(SharedPref.Scope.APPLICATION_DEFAULT)
public interface Common {

    String lastPlanUpdate();

    @DefaultString("23:00:00Z")
    String beginSleepTime();

    @DefaultString("7:00:00Z")
    String endSleepTime();

    boolean explanationShowed();
}
