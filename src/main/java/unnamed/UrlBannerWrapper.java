/*
 * Fetches a URL banner's content over HTTP GET and hands it to FullPageAssembler, and also offers
 * synchronized blob writes and reads on the ormma_bridge_versions table of a MadDatabase. The
 * fetch path is static and needs no instance. The table methods need an instance made with a
 * database, because the no-argument constructor leaves tableName and database null.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.mad.provider.MadDatabase;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlBannerWrapper {
    public String tableName;
    public MadDatabase database;
    private static final String TAG = "UrlBannerWrapper";

    private UrlBannerWrapper(MadDatabase database) {
        tableName = "ormma_bridge_versions";
        this.database = database;
    }

    UrlBannerWrapper() {
    }

    /**
     * Adds a row in a transaction; an insert failure rolls back and propagates.
     */
    protected synchronized void insertBlob(String blob, String version) {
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
     * The fetched content replaces the URL as the banner's source, so the component is changed and
     * the URL is lost.
     */
    static String loadBanner(AdComponent banner, Context context) {
        String url = banner.getSource();
        String rawBanner = null;
        String wrappedBanner = null;

        try {
            // An IOException from the connection or the read is logged and swallowed, leaving
            // rawBanner null so the method returns null.
            rawBanner = fetchUrl(url);
        } catch (IOException e) {
            Log.e(TAG, "Cant get banner content: " + e.getMessage());
        }

        if (rawBanner != null) {
            // The page is built from the fetched body only when a response arrived.
            banner.setSource(rawBanner);
            wrappedBanner = FullPageAssembler.buildHtml(banner, context);
        }

        return wrappedBanner;
    }

    protected synchronized void clearTable() {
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
     * Delete and insert commit together, so the table ends with exactly the one new row or is left
     * as it was.
     */
    protected synchronized void replaceBlob(String blob, String version) {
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
     * Opens a fresh uncached GET connection; getInputStream throws IOException for HTTP error
     * statuses, and DeviceUtil.readStream turns the body into the returned string.
     */
    private static String fetchUrl(String url) throws IOException {
        String output;

        URL urlCon = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) urlCon.openConnection();

        conn.setRequestMethod("GET");
        conn.setUseCaches(false);
        conn.setDoInput(true);

        InputStream inputStream = conn.getInputStream();

        output = DeviceUtil.readStream(inputStream);

        return output;
    }

    /**
     * Returns the first column of the first row, or null when the query yields no rows.
     */
    protected synchronized String queryBlob(String[] projection) {
        SQLiteDatabase sqlDatabase = database.getReadableDatabase();
        Cursor cursor = sqlDatabase.query(tableName, projection, null, null, null, null, null);

        String result = null;

        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            result = cursor.getString(0);
            database.close();
        }

        return result;
    }
}
