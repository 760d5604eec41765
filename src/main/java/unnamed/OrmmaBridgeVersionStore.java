/*
 * Keeps version and blob rows in the ormma_bridge_versions SQLite table of a MadDatabase. Each
 * synchronized method opens its own handle. Writes run in a transaction that commits only after
 * setTransactionSuccessful, so an exception rolls them back and propagates to the caller.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mad.provider.MadDatabase;

public final class OrmmaBridgeVersionStore {
    private String tableName = "ormma_bridge_versions";
    private MadDatabase database;

    private OrmmaBridgeVersionStore(MadDatabase database) {
        this.database = database;
    }

    /**
     * Adds a row without removing earlier ones, so several versions can coexist; an insert failure
     * throws out of the method after rollback.
     */
    protected final synchronized void insertBlob(String blob, String version) {
        ContentValues values = new ContentValues();
        values.put("version", version);
        values.put("blob", blob);

        SQLiteDatabase sqlDatabase = database.getWritableDatabase();
        sqlDatabase.beginTransaction();

        try {
            sqlDatabase.insertOrThrow(tableName, null, values);
            sqlDatabase.setTransactionSuccessful();
        } finally {
            sqlDatabase.endTransaction();
            sqlDatabase.close();
        }
    }

    /**
     * Deletes every row, since a null where clause matches all rows.
     */
    protected final synchronized void clearTable() {
        SQLiteDatabase sqlDatabase = database.getWritableDatabase();
        sqlDatabase.beginTransaction();

        try {
            sqlDatabase.delete(tableName, null, null);
            sqlDatabase.setTransactionSuccessful();
        } finally {
            sqlDatabase.endTransaction();
            sqlDatabase.close();
        }
    }

    /**
     * Delete and insert share one transaction: the table goes from its old rows to exactly one new
     * row, or stays unchanged if either step throws.
     */
    protected final synchronized void replaceBlob(String blob, String version) {
        ContentValues values = new ContentValues();
        values.put("version", version);
        values.put("blob", blob);

        SQLiteDatabase sqlDatabase = database.getWritableDatabase();
        sqlDatabase.beginTransaction();

        try {
            sqlDatabase.delete(tableName, null, null);
            sqlDatabase.insertOrThrow(tableName, null, values);
            sqlDatabase.setTransactionSuccessful();
        } finally {
            sqlDatabase.endTransaction();
            sqlDatabase.close();
        }
    }

    /**
     * projection[0] decides which column is returned, e.g. {"blob"} gives the blob of the first
     * row in cursor order; an empty table yields null.
     */
    protected final synchronized String queryBlob(String[] projection) {
        SQLiteDatabase sqlDatabase = database.getReadableDatabase();
        Cursor cursor = sqlDatabase.query(tableName, projection, null, null, null, null, null);

        String result = null;

        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            result = cursor.getString(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        database.close();

        return result;
    }

}
