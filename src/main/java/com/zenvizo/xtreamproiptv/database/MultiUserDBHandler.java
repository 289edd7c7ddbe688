/*
 * Stores and looks up login profiles in the profiles table of the shared app database. Two
 * profiles count as the same account when both url and username match; name, password, type and
 * activation code play no part in that test. addProfile does not run that test itself, so a caller
 * that wants one row per account calls isProfileExist first.
 */
package com.zenvizo.xtreamproiptv.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenvizo.xtreamproiptv.activities.AppActivity;
import com.zenvizo.xtreamproiptv.models.MultiUserDBModel;

import static com.zenvizo.xtreamproiptv.database.ContentRepository.orEmpty;

/** The saved login profiles. */
public final class MultiUserDBHandler {
    /**
     * Created eagerly when the class loads and shared by every caller; the object holds no state
     * of its own.
     */
    private static final MultiUserDBHandler INSTANCE = new MultiUserDBHandler();

    private MultiUserDBHandler() {}

    public static MultiUserDBHandler getInstance() {
        return INSTANCE;
    }

    /** A profile exists when one holds the same account (username) on the same server URL. */
    public boolean isProfileExist(MultiUserDBModel m) {
        // The database is fetched through the app-wide context on each call. Try-with-resources
        // closes the cursor, and moveToFirst is true exactly when the query returned a row.
        try (Cursor c = ContentRepository.Store.db(AppActivity.Companion.getContext()).rawQuery(
                "SELECT 1 FROM profiles WHERE url=? AND username=? LIMIT 1", new String[]{orEmpty(m.getUrl()), orEmpty(m.getUsername())})) {
            return c.moveToFirst();
        }
    }

    public void addProfile(MultiUserDBModel m) {
        ContentValues v = new ContentValues();
        v.put("name", orEmpty(m.getName()));
        v.put("username", orEmpty(m.getUsername()));
        v.put("password", orEmpty(m.getPassword()));
        v.put("url", orEmpty(m.getUrl()));
        v.put("type", orEmpty(m.getType()));
        // activationCode is a non-null Kotlin String, so it goes in without orEmpty.
        v.put("activation_code", m.getActivationCode());
        ContentRepository.Store.db(AppActivity.Companion.getContext()).insert("profiles", null, v);
    }
}
