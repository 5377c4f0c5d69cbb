/*
 * Reads and writes the Common keys in the application's default SharedPreferences, with one typed
 * field accessor per key carrying its default. Single reads and writes go through the accessors on
 * Common_, while edit() returns a CommonEditor_ that names the same keys so several puts can chain
 * into one batched write. User_ opens the same default file, so key names across both classes must
 * stay distinct, and the strings here must match between Common_ and its editor.
 */
package com.syvatro.ezdo.util.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class Common_
    extends SharedPreferencesHelper
{

    public Common_(Context context) {
        super(PreferenceManager.getDefaultSharedPreferences(context));
    }

    /**
     * Each call returns a new editor over the same preferences; its changes land only once that
     * editor applies them.
     */
    public Common_.CommonEditor_ edit() {
        return new Common_.CommonEditor_(getSharedPreferences());
    }

    public StringPrefField lastPlanUpdate() {
        // Empty default, which CommonPreferencesHelper reads as null.
        return stringField("lastPlanUpdate", "");
    }

    public StringPrefField beginSleepTime() {
        return stringField("beginSleepTime", "23:00:00Z");
    }

    public StringPrefField endSleepTime() {
        return stringField("endSleepTime", "7:00:00Z");
    }

    public BooleanPrefField explanationShowed() {
        return booleanField("explanationShowed", false);
    }

    public final static class CommonEditor_
        extends EditorHelper<Common_.CommonEditor_>
    {

        /**
         * Package-private, so code outside this package gets an editor only through edit().
         */
        CommonEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public StringPrefEditorField<Common_.CommonEditor_> lastPlanUpdate() {
            return stringField("lastPlanUpdate");
        }

        public StringPrefEditorField<Common_.CommonEditor_> beginSleepTime() {
            return stringField("beginSleepTime");
        }

        public StringPrefEditorField<Common_.CommonEditor_> endSleepTime() {
            return stringField("endSleepTime");
        }

        public BooleanPrefEditorField<Common_.CommonEditor_> explanationShowed() {
            return booleanField("explanationShowed");
        }

    }

}
