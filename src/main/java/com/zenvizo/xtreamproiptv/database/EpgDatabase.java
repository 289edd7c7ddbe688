/*
 * Stores programme guide entries in one SQLite table, epg, and reads them back by channel. A
 * single process-wide instance is created lazily through the Companion. Each of the three
 * synchronized data methods opens a connection into the shared activeDatabase field, uses it, and
 * closes it before returning. Exceptions are printed and swallowed, so every method returns
 * normally even when the database work fails.
 */
package com.zenvizo.xtreamproiptv.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenvizo.xtreamproiptv.activities.AppActivity;
import com.zenvizo.xtreamproiptv.models.EpgModel;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EpgDatabase extends SQLiteOpenHelper {

    @Nullable
    private static EpgDatabase instance;
    @NotNull
    public static final Companion Companion = new Companion();
    @Nullable
    private SQLiteDatabase activeDatabase;

    /**
     * Column order matters because getProgramsByChannel reads by position: id_epg_auto is index 0,
     * and title through channel_id are 1 to 5. INTEGER PRIMARY KEY makes the id an alias of the
     * rowid, so inserts that leave it out get a fresh id.
     */
    private String createTableSql =
            "CREATE TABLE IF NOT EXISTS epg("
                    + "id_epg_auto"
                    + " INTEGER PRIMARY KEY,"
                    + "title TEXT,"
                    + "start TEXT,"
                    + "stop TEXT,"
                    + "description TEXT,"
                    + "channel_id TEXT)";

    public EpgDatabase(@Nullable Context context) {
        // The schema is at version 1 with no upgrade steps, so onCreate builds the table only when
        // the database file is new.
        super(context, "epgdatabase.db", null, 1);
    }

    @Override
    public void onCreate(@NotNull SQLiteDatabase db) {
        db.execSQL(createTableSql);
    }

    @Override
    public void onUpgrade(@NotNull SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public static final EpgDatabase getInstance() {
        return instance;
    }

    public static final void setInstance(EpgDatabase instance) {
        EpgDatabase.instance = instance;
    }

    public static final class Companion {
        private Companion() {}

        @NotNull
        public final EpgDatabase getOrCreateInstance() {
            if (EpgDatabase.Companion.peekInstance() == null) {
                EpgDatabase.Companion.setInstance(new EpgDatabase(AppActivity.Companion.getContext()));
            }

            return EpgDatabase.Companion.peekInstance();
        }

        @Nullable
        public final EpgDatabase peekInstance() {
            return EpgDatabase.getInstance();
        }

        public final void setInstance(@Nullable EpgDatabase epgDatabase) {
            EpgDatabase.setInstance(epgDatabase);
        }
    }

    @Nullable
    public final synchronized Object insertPrograms(@Nullable List<EpgModel> dataList, @NotNull Continuation<? super Unit> continuation) {
        try {

            // The connection is kept in a shared field and closed in finally; the calls are
            // synchronized, so one call's close never shuts the database another is still using.
            activeDatabase = getWritableDatabase();

            if (activeDatabase != null) {
                activeDatabase.beginTransaction();
            }

            // One ContentValues is reused for every row. Each put overwrites the same five keys,
            // so no value from the previous program carries over, including a null getter result.
            ContentValues values = new ContentValues();

            if (dataList != null && !dataList.isEmpty()) {
                for (EpgModel program : dataList) {
                    if (program != null) {

                        values.put("title", program.getTitle());
                        values.put("start", program.getStart());
                        values.put("stop", program.getStop());
                        values.put("description", program.getDescription());
                        values.put("channel_id", program.getChannelId());

                        if (activeDatabase != null) {
                            activeDatabase.insert("epg", null, values);
                        }


                    }

                }
            }
            // This line is reached only if nothing above threw. Otherwise the transaction is never
            // marked successful, and endTransaction in finally rolls back every row inserted so
            // far.
            if (activeDatabase != null) {
                activeDatabase.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (activeDatabase != null) {
                activeDatabase.endTransaction();
            }

            if (activeDatabase != null) {
                activeDatabase.close();
            }
        }

        return Unit.INSTANCE;
    }

    @Nullable
    public final synchronized Object resetTable(@NotNull Continuation<? super Unit> continuation) {

        try {
            activeDatabase = getWritableDatabase();
            if (activeDatabase != null) {
                activeDatabase.execSQL("DROP TABLE IF EXISTS epg");
            }
            if (activeDatabase != null) {
                this.onCreate(activeDatabase);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (activeDatabase != null) {
                activeDatabase.close();
            }
        }

        return Unit.INSTANCE;
    }

    @NotNull
    public final synchronized ArrayList<EpgModel> getProgramsByChannel(@NotNull String channelID) {
        ArrayList<EpgModel> programsList = new ArrayList<>();
        String selectSql = "SELECT * FROM epg WHERE channel_id=?";
        Cursor cursor = null;
        try {
            activeDatabase = getReadableDatabase();

            if (activeDatabase != null) {
                cursor = activeDatabase.rawQuery(selectSql, new String[]{channelID});
            }

            // moveToFirst is false for an empty result, which skips the do-while so no row is read
            // that does not exist.
            if (cursor != null && (cursor.moveToFirst())) {
                do {
                    EpgModel program = new EpgModel();
                    program.setTitle(cursor.getString(1));
                    program.setStart(cursor.getString(2));
                    program.setStop(cursor.getString(3));
                    program.setDescription(cursor.getString(4));
                    program.setChannelId(cursor.getString(5));
                    programsList.add(program);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            // The cursor is closed before its database, so it is not left open on a connection
            // that has already been closed.
            if (cursor != null) {
                cursor.close();
            }
            if (activeDatabase != null) {
                activeDatabase.close();
            }

        }
        return programsList;
    }
}
