/*
 * Reads and writes the User keys in the application's default SharedPreferences, the same file
 * Common_ uses, so key names must not collide. Each accessor builds a typed field for one key with
 * its default, and edit() returns a UserEditor_ whose same-named fields chain puts into one
 * batched write.
 */
package com.syvatro.ezdo.util.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class User_
    extends SharedPreferencesHelper
{

    public User_(Context context) {
        super(PreferenceManager.getDefaultSharedPreferences(context));
    }

    public User_.UserEditor_ edit() {
        return new User_.UserEditor_(getSharedPreferences());
    }

    public StringPrefField name() {
        return stringField("name", "");
    }

    public LongPrefField id() {
        // An absent id reads back as 0L, which cannot be told apart from a stored 0.
        return longField("id", 0L);
    }

    public StringPrefField Token() {
        // The key is "Token" with a capital T; every reader and editor must use this exact
        // spelling.
        return stringField("Token", "");
    }

    public StringPrefField gcmRegistrationId() {
        return stringField("gcmRegistrationId", "");
    }

    public final static class UserEditor_
        extends EditorHelper<User_.UserEditor_>
    {

        UserEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public StringPrefEditorField<User_.UserEditor_> name() {
            return stringField("name");
        }

        public LongPrefEditorField<User_.UserEditor_> id() {
            return longField("id");
        }

        public StringPrefEditorField<User_.UserEditor_> Token() {
            return stringField("Token");
        }

        public StringPrefEditorField<User_.UserEditor_> gcmRegistrationId() {
            return stringField("gcmRegistrationId");
        }

    }

}
