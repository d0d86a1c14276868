/*
 * Saves a user name and password for each module in private shared preferences, keyed by the
 * session's module id. For module 2 the keys are "username_2" and "password_2". The getters return
 * null when nothing is saved.
 */
package com.wellaren.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.model.forum.ForumSession;

/** The user name and password saved for each module; setting null removes them. */
public class CredentialStore {
    private final SharedPreferences preferences;

    public CredentialStore(Context context) {
        preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
    }

    public String getUsername(ForumSession session) {
        return preferences.getString("username_" + session.moduleId, null);
    }

    public String getPassword(ForumSession session) {
        return preferences.getString("password_" + session.moduleId, null);
    }

    public void setUsername(ForumSession session, String username) {
        // apply updates the in-memory preferences at once and writes to disk later, so a get right
        // after sees the new value.
        preferences.edit().putString("username_" + session.moduleId, username).apply();
    }

    public void setPassword(ForumSession session, String password) {
        preferences.edit().putString("password_" + session.moduleId, password).apply();
    }
}
