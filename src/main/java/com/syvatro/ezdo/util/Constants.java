/*
 * Shared constants: two delays, 10000 for dialog actions and 500 for starting a service, plus an
 * alert-message key.
 */
package com.syvatro.ezdo.util;

public final class Constants {

    private Constants() {
        // Constant class
    }

    public static final int DIALOG_ACTION_DELAY = 10 * 1000;

    public static final int START_SERVICE_DELAY = 500;

    public static final String ALERT_MESSAGE = "alertMessage";
}
