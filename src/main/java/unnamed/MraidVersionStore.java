/*
 * Keeps version and blob rows in the mraid_versions SQLite table of a MadDatabase. Every method is
 * synchronized on the store, opens its own database handle and closes it afterwards. Writes run in
 * a transaction that commits only once setTransactionSuccessful is reached.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mad.provider.MadDatabase;

public final class MraidVersionStore {
    private String tableName = "mraid_versions";
    private MadDatabase database;

    private MraidVersionStore(MadDatabase database) {
        this.database = database;
    }

    /**
     * Failures from insertOrThrow are caught and printed, so the transaction rolls back and the
     * caller sees no error, unlike the other write methods.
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
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqlDatabase.endTransaction();
            sqlDatabase.close();
        }
    }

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
     * Delete and insert share one transaction, so if the insert throws, the old rows survive and
     * the table is not left empty.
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
     * Returns the first column of the first row, or null when the table is empty; rows carry no
     * ordering, so with several stored rows the one returned follows SQLite's scan order.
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
