/*
 * Opens the SQLite file behind the script provider and creates the same five-column table under
 * each of the five names in TABLES.
 */
package com.mad.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import unnamed.VersionTableNames;

/**
 * Database of the script versions: one table for each script kind, with the columns of
 * {@link unnamed.BannerContract}.
 */
public class MadDatabase extends SQLiteOpenHelper implements VersionTableNames {

    private static final String DATABASE_NAME = "mad.db";

    private static final int DATABASE_VERSION = 1;

    /**
     * These tables are made on create and dropped on upgrade; a name added here gets its table
     * only on a fresh database or after a version bump.
     */
    static final String[] TABLES = { BUILDER_VERSIONS, EVENT_REPORTER_VERSIONS, MRAID_VERSIONS,
            ORMMA_VERSIONS, ORMMA_BRIDGE_VERSIONS };

    public MadDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : TABLES) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, version TEXT, "
                    + "blob TEXT, timestamp INTEGER, updated INTEGER)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade keeps no data: every table is dropped and created again empty, so the scripts
        // must be written again.
        for (String table : TABLES) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }
}
