/*
 * Maps each content URI path to a table by index and passes queries, inserts, updates and deletes
 * straight to the matching table of MadDatabase.
 */
package com.mad.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import unnamed.VersionTableNames;

/**
 * Serves the script tables behind the content URIs of {@link unnamed.BannerContract}: one path
 * segment a table. An update of a table that has no row yet inserts it.
 */
public class MadProvider extends ContentProvider implements VersionTableNames {

    public static final String AUTHORITY = "com.mad.provider";

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    private static final String[] PATH_TABLES = { BUILDER_VERSIONS, EVENT_REPORTER_VERSIONS,
            MRAID_VERSIONS, ORMMA_VERSIONS, ORMMA_BRIDGE_VERSIONS };

    static {
        // Each path's code is its index, which table() uses to pick from PATH_TABLES, so both
        // arrays must keep the same order: "mraid" gets code 2, which gives MRAID_VERSIONS.
        String[] paths = { "builder", "event_reporter", "mraid", "ormma", "ormma_bridge" };
        for (int i = 0; i < paths.length; i++) {
            MATCHER.addURI(AUTHORITY, paths[i], i);
        }
    }

    private MadDatabase mDatabase;

    @Override
    public boolean onCreate() {
        mDatabase = new MadDatabase(getContext());
        return true;
    }

    /**
     * An unregistered URI makes match return NO_MATCH, which is -1, and throws here; a path with
     * an extra segment such as an id does not match either.
     */
    private static String table(Uri uri) {
        int match = MATCHER.match(uri);
        if (match < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return PATH_TABLES[match];
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return mDatabase.getReadableDatabase().query(table(uri), projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rows = mDatabase.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        // When no row matched, the values are inserted as a new row and one row is reported, so a
        // caller can write to a table that is still empty.
        if (rows == 0) {
            insert(uri, values);
            rows = 1;
        }
        return rows;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mDatabase.getWritableDatabase().insert(table(uri), null, values);
        // The new row id is appended to the given URI.
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mDatabase.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // The type ends with the last path segment: .../mraid gives
        // vnd.android.cursor.dir/vnd.mad.madsdk.mraid.
        return "vnd.android.cursor.dir/vnd.mad.madsdk." + uri.getLastPathSegment();
    }
}
