/*
 * Stores watch history in two tables of the shared Store database. The "recent" table holds
 * streams with a type, and the "episodes" table holds episodes keyed by id. Each row stores the
 * model as GSON JSON beside watch_time and an updated time. Reads parse the JSON back, put the
 * column's watch time into the model, and sort newest first. The private watchTime and update
 * helpers serve both tables through a table name and a key name, and a null id is looked up as "".
 */
package com.zenvizo.xtreamproiptv.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvizo.xtreamproiptv.activities.AppActivity;
import com.zenvizo.xtreamproiptv.models.EpisodeSeasonModel;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;

import java.util.ArrayList;

import static com.zenvizo.xtreamproiptv.database.ContentRepository.GSON;
import static com.zenvizo.xtreamproiptv.database.ContentRepository.orEmpty;

/**
 * Watch history: the recently watched streams by type ("live", "movie") with their watch time,
 * and the watched episodes with theirs. Newest first.
 */
public final class AppDatabase {
    private final Context context;

    public AppDatabase(Context context) {
        this.context = context;
    }

    /**
     * Builds a new wrapper on every call; all wrappers share Store's single database.
     */
    public static AppDatabase getInstance() {
        return new AppDatabase(AppActivity.Companion.getContext());
    }

    private SQLiteDatabase db() {
        return ContentRepository.Store.db(context);
    }

    public int getRecentWatchCount(String type) {
        try (Cursor c = db().rawQuery("SELECT COUNT(*) FROM recent WHERE type=?", new String[]{orEmpty(type)})) {
            // COUNT(*) always returns one row, so an empty type gives 0.
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    public boolean hasMovieWatchTime(String id) {
        // True whenever a row exists, even one whose watch time is 0.
        return watchTime("recent", "stream_id", id) != null;
    }

    public long getMovieWatchTime(String id) {
        Long t = watchTime("recent", "stream_id", id);
        // A missing row reads as 0, so only hasMovieWatchTime separates "never watched" from 0.
        return t == null ? 0 : t;
    }

    public void updateMovieWatchTime(String id, long time) {
        // Changes an existing row only; when no row matches the id, nothing is written.
        update("recent", "stream_id", id, time);
    }

    /** Adds the stream to the front of the type's recent list, with the model's watch time. */
    public void insertRecentWatch(StreamDataModel model, String type) {
        // Deletes by stream_id under every type, so the stream appears once and moves to the front
        // with a fresh updated time.
        removeMovieWatchTime(model.getStreamId());
        ContentValues v = new ContentValues();
        v.put("stream_id", orEmpty(model.getStreamId()));
        v.put("type", type);
        // The watch time is a string: " 1200 " gives 1200, and null or "abc" gives 0.
        v.put("watch_time", toLong(model.getWatchTime()));
        v.put("updated", System.currentTimeMillis());
        v.put("json", GSON.toJson(model));
        db().insert("recent", null, v);
    }

    public void removeMovieWatchTime(String id) {
        db().delete("recent", "stream_id=?", new String[]{orEmpty(id)});
    }

    public ArrayList<StreamDataModel> getRecentWatchStreams(String type) {
        ArrayList<StreamDataModel> out = new ArrayList<>();
        // Rows with the same updated millisecond are ordered by rowid, so the later insert comes
        // first.
        try (Cursor c = db().rawQuery("SELECT json, watch_time FROM recent WHERE type=? ORDER BY updated DESC, rowid DESC", new String[]{orEmpty(type)})) {
            while (c.moveToNext()) {
                StreamDataModel m = GSON.fromJson(c.getString(0), StreamDataModel.class);
                // The column value overrides the JSON copy, because update changes only the
                // watch_time and updated columns.
                m.setWatchTime(String.valueOf(c.getLong(1)));
                out.add(m);
            }
        }
        return out;
    }

    public boolean hasEpisodeWatchTime(String id) {
        return watchTime("episodes", "id", id) != null;
    }

    public long getEpisodeWatchTime(String id) {
        Long t = watchTime("episodes", "id", id);
        return t == null ? 0 : t;
    }

    public void updateEpisodeWatchTime(String id, long time) {
        update("episodes", "id", id, time);
    }

    public void removeEpisodeWatchTime(String id) {
        db().delete("episodes", "id=?", new String[]{orEmpty(id)});
    }

    public void insertEpisodeWatch(EpisodeSeasonModel model) {
        ContentValues v = new ContentValues();
        v.put("id", orEmpty(model.getId()));
        v.put("watch_time", model.getWatchTime());
        v.put("updated", System.currentTimeMillis());
        v.put("json", GSON.toJson(model));
        // The primary key on id makes a repeat insert replace the episode's earlier row.
        db().insertWithOnConflict("episodes", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public ArrayList<EpisodeSeasonModel> getRecentWatchEpisodes() {
        ArrayList<EpisodeSeasonModel> out = new ArrayList<>();
        try (Cursor c = db().rawQuery("SELECT json, watch_time FROM episodes ORDER BY updated DESC, rowid DESC", null)) {
            while (c.moveToNext()) {
                EpisodeSeasonModel m = GSON.fromJson(c.getString(0), EpisodeSeasonModel.class);
                m.setWatchTime(c.getLong(1));
                out.add(m);
            }
        }
        return out;
    }

    private Long watchTime(String table, String key, String id) {
        // Table and key names go straight into the SQL, so only fixed names may be passed in.
        try (Cursor c = db().rawQuery("SELECT watch_time FROM " + table + " WHERE " + key + "=? LIMIT 1", new String[]{orEmpty(id)})) {
            // Null means no row, as distinct from a stored 0.
            return c.moveToFirst() ? c.getLong(0) : null;
        }
    }

    private void update(String table, String key, String id, long time) {
        ContentValues v = new ContentValues();
        v.put("watch_time", time);
        // Refreshing updated moves the entry to the front of the recent lists.
        v.put("updated", System.currentTimeMillis());
        db().update(table, v, key + "=?", new String[]{orEmpty(id)});
    }

    private static long toLong(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
