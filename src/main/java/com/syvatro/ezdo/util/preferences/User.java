/*
 * Declares the user keys name, id, Token and gcmRegistrationId, stored by User_ in the default
 * preferences.
 */
package com.syvatro.ezdo.util.preferences;

import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(SharedPref.Scope.APPLICATION_DEFAULT)
public interface User {
    String name();

    long id();

    String Token();

    String gcmRegistrationId();
}
