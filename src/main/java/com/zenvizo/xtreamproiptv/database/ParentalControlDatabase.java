/*
 * Keeps parental-control data in two tables of the shared app database: locked, with rows pairing
 * a category_id with a stream_type, and pin, whose value lives in the row with id 1. Lock and
 * unlock act on an exact pair, while isCategoryLocked can also ignore the stream type. getInstance
 * builds a new object on each call, bound to the app-wide context; all state lives in the
 * database, so separate instances see the same data.
 */
package com.zenvizo.xtreamproiptv.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvizo.xtreamproiptv.activities.AppActivity;

import java.util.ArrayList;

import static com.zenvizo.xtreamproiptv.database.ContentRepository.orEmpty;

/** Parental control: the locked categories (by category id and stream type) and the PIN. */
public final class ParentalControlDatabase {
    private final Context context;

    public ParentalControlDatabase(Context context) {
        this.context = context;
    }

    public static ParentalControlDatabase getInstance() {
        return new ParentalControlDatabase(AppActivity.Companion.getContext());
    }

    private SQLiteDatabase db() {
        return ContentRepository.Store.db(context);
    }

    /** Whether the category is locked for the stream type; with anyType, for any stream type. */
    public boolean isCategoryLocked(String categoryId, String streamType, boolean anyType) {
        // A null or empty id answers false without touching the database.
        if (categoryId == null || categoryId.isEmpty()) return false;
        // With anyType the stream_type condition is left out, so the argument array has one entry
        // instead of two. Example: after lockCategory("12", "live"), isCategoryLocked("12",
        // "movie", true) is true, but with false it is false.
        String sql = "SELECT 1 FROM locked WHERE category_id=?" + (anyType ? "" : " AND stream_type=?") + " LIMIT 1";
        try (Cursor c = db().rawQuery(sql, anyType ? new String[]{categoryId} : new String[]{categoryId, orEmpty(streamType)})) {
            return c.moveToFirst();
        }
    }

    public void lockCategory(String categoryId, String streamType) {
        ContentValues v = new ContentValues();
        v.put("category_id", orEmpty(categoryId));
        v.put("stream_type", orEmpty(streamType));
        // With CONFLICT_IGNORE, a row that breaks a table constraint is skipped instead of raising
        // an error.
        db().insertWithOnConflict("locked", null, v, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void unlockCategory(String categoryId, String streamType) {
        // Removes only the exact pair; a category locked under another stream type stays locked.
        db().delete("locked", "category_id=? AND stream_type=?", new String[]{orEmpty(categoryId), orEmpty(streamType)});
    }

    /** The ids of the categories locked for the stream type. */
    public ArrayList<String> getLockedCategories(String streamType) {
        ArrayList<String> out = new ArrayList<>();
        try (Cursor c = db().rawQuery("SELECT category_id FROM locked WHERE stream_type=?", new String[]{orEmpty(streamType)})) {
            while (c.moveToNext()) out.add(c.getString(0));
        }
        return out;
    }

    /** The stored PIN, or def when none is set. */
    public String getPin(String def) {
        try (Cursor c = db().rawQuery("SELECT value FROM pin WHERE id=1", null)) {
            // No row with id 1 yields def.
            return c.moveToFirst() ? c.getString(0) : def;
        }
    }

    public void setPin(String pin) {
        ContentValues v = new ContentValues();
        v.put("id", 1);
        v.put("value", pin);
        // Always writes id 1, the row getPin reads; CONFLICT_REPLACE deletes a conflicting row
        // before inserting the new one.
        db().insertWithOnConflict("pin", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
