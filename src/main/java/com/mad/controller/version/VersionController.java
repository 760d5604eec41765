/*
 * For each of the three rich-media script tables, asks the provider whether a row is stored. When
 * none is, it reads the script from the app's assets and writes it with a fixed version. A table
 * that already has any row is left alone, whatever its version.
 */
package com.mad.controller.version;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import unnamed.BannerContract;
import unnamed.BannerParser;
import unnamed.DeviceUtil;

/**
 * Puts the rich-media scripts that ship with the SDK into the provider where it has none yet, so
 * that banner pages can have them injected.
 */
public class VersionController {

    private static final String TAG = "VersionController";

    private static final String SCRIPT_DIR = "native_sdk/";

    private static final String SHIPPED_VERSION = "1";

    private final Context context;

    public VersionController(Context context) {
        this.context = context;
    }

    public void checkVersion() {
        checkScript(BannerContract.MraidTable.CONTENT_URI, BannerParser.Constants.mraidScript);
        checkScript(BannerContract.OrmmaTable.CONTENT_URI, BannerParser.Constants.ormmaScript);
        checkScript(BannerContract.OrmmaBridgeTable.CONTENT_URI, BannerParser.Constants.ormmaBridgeScript);
    }

    private void checkScript(Uri uri, String script) {
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        // A null cursor counts as nothing stored, so the script is written in that case too.
        boolean stored = cursor != null && cursor.getCount() > 0;
        if (cursor != null) {
            cursor.close();
        }
        if (stored) {
            return;
        }
        try {
            InputStream in = context.getAssets().open(SCRIPT_DIR + script);
            ContentValues values = new ContentValues();
            values.put("version", SHIPPED_VERSION);
            // The whole asset goes into the blob column; the provider's update inserts a row when
            // none matched. An IOException is only logged, and that table stays empty until the
            // next check.
            values.put("blob", DeviceUtil.readStream(in));
            context.getContentResolver().update(uri, values, null, null);
        } catch (IOException e) {
            Log.e(TAG, "Can't read " + script, e);
        }
    }
}
