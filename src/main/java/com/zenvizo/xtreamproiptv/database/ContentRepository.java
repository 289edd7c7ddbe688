package com.zenvizo.xtreamproiptv.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.zenvizo.xtreamproiptv.activities.AppActivity;
import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.utils.cache.BackdropCache;
import com.zenvizo.xtreamproiptv.utils.cache.LiveCategoryCache;
import com.zenvizo.xtreamproiptv.utils.cache.MovieCategoryCache;
import com.zenvizo.xtreamproiptv.utils.cache.SeriesCategoryCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Categories and streams by kind ("live", "movie", "series", "backdrop", "favourite", "playlist",
 * "playlist_category"). Every instance works on the one SQLite file of {@link Store}; a stream
 * row keeps the whole model as JSON beside the columns it is looked up by.
 */
public final class ContentRepository {
    /**
     * The shared-instance access for Java callers.
     */
    public static final ContentRepositoryCompanion companion = new ContentRepositoryCompanion();
    static final Gson GSON = new Gson();
    /** getStreamsByType results by kind, shared by all instances; any write clears it. */
    private static final HashMap<String, ArrayList<StreamDataModel>> CACHE = new HashMap<>();
    private final Context context;

    public ContentRepository(Context context) {
        // Keeps the application context, not an activity. Falls back to the given context when
        // there is none.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static final class ContentRepositoryCompanion {
        private ContentRepository shared;

        private ContentRepositoryCompanion() {}

        public synchronized ContentRepository getInstance() {
            Context c = AppActivity.Companion.getContext();
            // Rebuilt when the application context has changed since the last call.
            if (shared == null || shared.context != c.getApplicationContext()) shared = new ContentRepository(c);
            return shared;
        }
    }

    private SQLiteDatabase db() {
        return Store.db(context);
    }

    /** EpgDatabase's shared instance, for Kotlin (there its Java field Companion is hidden by the nested class). */
    public static EpgDatabase epgDatabase() {
        return EpgDatabase.Companion.getOrCreateInstance();
    }

    public void deleteCategories(String type) {
        db().delete("categories", "type=?", new String[]{type});
        changed();
    }

    /** Stores the categories under type; with clearFirst the type's old rows go first. A category id already stored for the type is replaced. */
    public long insertCategories(ArrayList<CategoryModel> list, String type, boolean clearFirst) {
        SQLiteDatabase db = db();
        long n = 0;
        db.beginTransaction();
        try {
            // Inside the same transaction, so if a later step fails the old rows stay.
            if (clearFirst) db.delete("categories", "type=?", new String[]{type});
            for (CategoryModel c : list) {
                // Null entries are skipped and not counted.
                if (c == null) continue;
                // Delete then insert keeps one row per type and id; the replaced category moves to
                // the end of the id order.
                db.delete("categories", "type=? AND category_id=?", new String[]{type, orEmpty(c.getCategoryId())});
                ContentValues v = new ContentValues();
                v.put("category_id", orEmpty(c.getCategoryId()));
                v.put("category_name", orEmpty(c.getCategoryName()));
                v.put("type", type);
                // Only rows that were inserted are counted, so a failed insert is left out.
                if (db.insert("categories", null, v) != -1) n++;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // Runs even when the transaction was rolled back.
            changed();
        }
        return n;
    }

    /** The categories stored under type; "tv_archive" gives the live ones, "playlist" the playlists ("playlist_category"). */
    public ArrayList<CategoryModel> getCategories(String type) {
        ArrayList<CategoryModel> out = new ArrayList<>();
        // E.g. "tv_archive" reads the "live" rows but tags each model "tv_archive".
        String stored = "tv_archive".equals(type) ? "live" : "playlist".equals(type) ? "playlist_category" : type;
        try (Cursor c = db().rawQuery("SELECT category_id, category_name FROM categories WHERE type=? ORDER BY id", new String[]{stored})) {
            while (c.moveToNext()) {
                CategoryModel m = new CategoryModel();
                m.setCategoryId(c.getString(0));
                m.setCategoryName(c.getString(1));
                m.setCategoryType(type);
                out.add(m);
            }
        }
        return out;
    }

    public void deleteStreams(String type) {
        db().delete("streams", "kind=?", new String[]{type});
        changed();
    }

    /**
     * Stores the streams as kind type. A live, movie or series stream without a stream type gets
     * the type; a row with the same kind, id, stream type and playlist is replaced.
     */
    public long insertStreams(ArrayList<StreamDataModel> list, String type, boolean clearFirst) {
        SQLiteDatabase db = db();
        long n = 0;
        db.beginTransaction();
        try {
            if (clearFirst) db.delete("streams", "kind=?", new String[]{type});
            for (StreamDataModel m : list) {
                if (m == null) continue;
                // This sets the caller's own model. Under any other kind, such as "favourite", an
                // empty stream type stays empty.
                if (orEmpty(m.getStreamType()).isEmpty() && isStreamType(type)) m.setStreamType(type);
                // The order matches both the delete's WHERE and the columns set below.
                String[] key = {type, idOf(m), orEmpty(m.getStreamType()), orEmpty(m.getPlaylistCategoryId())};
                db.delete("streams", "kind=? AND stream_id=? AND stream_type=? AND playlist_category_id=?", key);
                ContentValues v = new ContentValues();
                v.put("kind", type);
                v.put("stream_id", key[1]);
                v.put("stream_type", key[2]);
                v.put("playlist_category_id", key[3]);
                v.put("category_id", orEmpty(m.getCategoryId()));
                v.put("num", m.getNum());
                v.put("archive", orEmpty(m.getTvArchive()));
                v.put("json", GSON.toJson(m));
                if (db.insert("streams", null, v) != -1) n++;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            changed();
        }
        return n;
    }

    public void clearStreamCache() {
        synchronized (CACHE) {
            CACHE.clear();
        }
    }

    public ArrayList<StreamDataModel> getStreamsByType(String type) {
        synchronized (CACHE) {
            ArrayList<StreamDataModel> cached = CACHE.get(type);
            // Loaded on the first read of a type. The list is copied for the caller, but the
            // models in it are shared with the cache.
            if (cached == null) CACHE.put(type, cached = getStreams("-1", type, type));
            return new ArrayList<>(cached);
        }
    }

    /**
     * Streams of kind type in a category: "-1" (or none) all, "-2" those whose category is empty or
     * not among the type's categories, "-3" (or type "favourite") the favourites whose stream type
     * is categoryType, "-4" the recently watched. Type "playlist" goes by playlist category,
     * "tv_archive" gives the live streams with an archive, "backdrop" ignores the category.
     */
    public ArrayList<StreamDataModel> getStreams(String categoryId, String type, String categoryType) {
        // A limit of -1 means no limit.
        return getStreamsByCategory(categoryId, type, -1, categoryType);
    }

    /** As getStreams, at most limit rows (all when limit is below 0). */
    public ArrayList<StreamDataModel> getStreamsByCategory(String catId, String type, int limit, String streamType) {
        if ("-4".equals(catId)) {
            // Recent rows are looked up by type when it is live, movie or series, else by
            // streamType.
            ArrayList<StreamDataModel> recent = new AppDatabase(context).getRecentWatchStreams(isStreamType(type) ? type : streamType);
            return limit < 0 || recent.size() <= limit ? recent : new ArrayList<>(recent.subList(0, limit));
        }
        ArrayList<String> args = new ArrayList<>();
        String where = filter(catId, type, streamType, args);
        // Bound last, to match the "LIMIT ?" at the end of the SQL.
        if (limit >= 0) args.add(String.valueOf(limit));
        return read("SELECT json FROM streams WHERE " + where + " ORDER BY id" + (limit >= 0 ? " LIMIT ?" : ""), args);
    }

    /** The number of rows getStreams gives for the same arguments. */
    public int countStreams(String categoryId, String type, String categoryType) {
        // The same "-4" rule as getStreamsByCategory, with no limit.
        if ("-4".equals(categoryId)) return new AppDatabase(context).getRecentWatchCount(isStreamType(type) ? type : categoryType);
        ArrayList<String> args = new ArrayList<>();
        String where = filter(categoryId, type, categoryType, args);
        try (Cursor c = db().rawQuery("SELECT COUNT(*) FROM streams WHERE " + where, args.toArray(new String[0]))) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    /** kind "favourite": the same stream (id and stream type) is stored as a favourite. */
    public boolean checkStreamExists(StreamDataModel model, String kind) {
        if (model == null) return false;
        // The playlist category is not compared, so a match in any playlist counts.
        try (Cursor c = db().rawQuery("SELECT 1 FROM streams WHERE kind=? AND stream_id=? AND stream_type=? LIMIT 1",
                new String[]{kind, idOf(model), orEmpty(model.getStreamType())})) {
            return c.moveToFirst();
        }
    }

    public void addStream(StreamDataModel model, String kind) {
        ArrayList<StreamDataModel> one = new ArrayList<>();
        one.add(model);
        // Adds without clearing; a stored row with the same key is replaced.
        insertStreams(one, kind, false);
    }

    /** Removes the stream from kind; from a playlist only when its playlistCategoryId matches. */
    public void removeStream(StreamDataModel model, String kind) {
        if (model == null) return;
        if ("playlist".equals(kind)) {
            db().delete("streams", "kind=? AND stream_id=? AND stream_type=? AND playlist_category_id=?",
                    new String[]{kind, idOf(model), orEmpty(model.getStreamType()), orEmpty(model.getPlaylistCategoryId())});
        } else {
            db().delete("streams", "kind=? AND stream_id=? AND stream_type=?", new String[]{kind, idOf(model), orEmpty(model.getStreamType())});
        }
        changed();
    }

    /** The live channel with this number, or null. */
    public StreamDataModel getStreamByNumber(String num) {
        ArrayList<String> args = new ArrayList<>();
        args.add(num);
        ArrayList<StreamDataModel> found = read("SELECT json FROM streams WHERE kind='live' AND num=? ORDER BY id LIMIT 1", args);
        return found.isEmpty() ? null : found.get(0);
    }

    private String filter(String catId, String type, String categoryType, List<String> args) {
        // Favourites are checked first, so the category id is ignored for them. A category type
        // other than live, movie or series gives every favourite.
        if ("-3".equals(catId) || "favourite".equals(type)) {
            args.add("favourite");
            if (!isStreamType(categoryType)) return "kind=?";
            args.add(categoryType);
            return "kind=? AND stream_type=?";
        }
        boolean playlist = "playlist".equals(type), archive = "tv_archive".equals(type);
        String kind = archive ? "live" : type;
        String where = "kind=?";
        args.add(kind);
        if (archive) {
            where += " AND archive=?";
            args.add("1");
        }
        String col = playlist ? "playlist_category_id" : "category_id";
        // With no category, "-1" or "backdrop", the stream's category does not filter.
        if (catId == null || catId.isEmpty() || "-1".equals(catId) || "backdrop".equals(type)) return where;
        if ("-2".equals(catId)) {
            // Playlist streams are compared against the "playlist_category" categories.
            args.add(playlist ? "playlist_category" : kind);
            // Category ids are stored through orEmpty, so the subquery holds no NULL (NOT IN with
            // a NULL would match nothing). Streams with an empty category are included.
            return where + " AND " + col + " NOT IN (SELECT category_id FROM categories WHERE type=? AND category_id<>'')";
        }
        args.add(catId);
        return where + " AND " + col + "=?";
    }

    private ArrayList<StreamDataModel> read(String sql, List<String> args) {
        ArrayList<StreamDataModel> out = new ArrayList<>();
        try (Cursor c = db().rawQuery(sql, args.toArray(new String[0]))) {
            while (c.moveToNext()) out.add(GSON.fromJson(c.getString(0), StreamDataModel.class));
        }
        return out;
    }

    private void changed() {
        clearStreamCache();
        // Every write also drops the in-memory backdrop and category lists.
        BackdropCache.getInstance().setBackdrops(null);
        LiveCategoryCache.getInstance().setCategories(null);
        MovieCategoryCache.getInstance().setCategories(null);
        SeriesCategoryCache.getInstance().setCategories(null);
    }

    static boolean isStreamType(String t) {
        return "live".equals(t) || "movie".equals(t) || "series".equals(t);
    }

    /** The stream id, or the series id for a series (which has none). */
    static String idOf(StreamDataModel m) {
        String id = orEmpty(m.getStreamId());
        // E.g. a series with no stream id and series id "77" is stored under "77".
        return id.isEmpty() ? orEmpty(m.getSeriesId()) : id;
    }

    static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    /** The one SQLite file behind ContentRepository, AppDatabase, ParentalControlDatabase and MultiUserDBHandler. */
    static final class Store extends SQLiteOpenHelper {
        private static Store store;
        private static Context owner;

        private Store(Context context) {
            // The schema is built only in onCreate and onUpgrade does nothing, so a changed schema
            // reaches only a new file.
            super(context, "content.db", null, 1);
        }

        /** Reopened when the application context changes (a new app under test). */
        static synchronized SQLiteDatabase db(Context context) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            // A new application context opens a new helper; the old one is not closed here.
            if (store == null || owner != app) {
                store = new Store(app);
                owner = app;
            }
            // SQLiteOpenHelper hands back its open database on repeat calls.
            return store.getWritableDatabase();
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE categories(id INTEGER PRIMARY KEY AUTOINCREMENT, category_id TEXT, category_name TEXT, type TEXT)");
            db.execSQL("CREATE TABLE streams(id INTEGER PRIMARY KEY AUTOINCREMENT, kind TEXT, stream_id TEXT, category_id TEXT,"
                    + " stream_type TEXT, num INTEGER, archive TEXT, playlist_category_id TEXT, json TEXT)");
            // These serve the lookups by kind with stream id and by kind with category.
            db.execSQL("CREATE INDEX streams_kind ON streams(kind, stream_id)");
            db.execSQL("CREATE INDEX streams_category ON streams(kind, category_id)");
            // No key: insertRecentWatch deletes a stream's old rows before adding, which keeps one
            // row per stream.
            db.execSQL("CREATE TABLE recent(stream_id TEXT, type TEXT, watch_time INTEGER, updated INTEGER, json TEXT)");
            // The primary key is what lets insertEpisodeWatch replace an episode's row.
            db.execSQL("CREATE TABLE episodes(id TEXT PRIMARY KEY, watch_time INTEGER, updated INTEGER, json TEXT)");
            // One row per category and stream type.
            db.execSQL("CREATE TABLE locked(category_id TEXT, stream_type TEXT, PRIMARY KEY(category_id, stream_type))");
            db.execSQL("CREATE TABLE pin(id INTEGER PRIMARY KEY, value TEXT)");
            db.execSQL("CREATE TABLE profiles(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, username TEXT, password TEXT,"
                    + " url TEXT, type TEXT, activation_code TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
