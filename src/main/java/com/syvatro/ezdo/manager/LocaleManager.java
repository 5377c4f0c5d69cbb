/*
 * Supplies the app locale, which stays Locale.US because nothing reassigns it.
 */
package com.syvatro.ezdo.manager;

import java.util.Locale;

public class LocaleManager {

    private static Locale mLocale = Locale.US;

    public static Locale getLocale() {
        return mLocale;
    }
}
