/*
 * Stores streamed banner files in an "ad" folder inside the app's private files directory and
 * empties that folder on request. writeToDisk creates the folder when needed, copies the stream
 * into the named file and returns the file's absolute path. deleteOldAds removes what the folder
 * holds. No listeners are held, so stopping them does nothing.
 */
package unnamed;

import android.content.Context;

import com.mad.view.OrmmaController;
import com.mad.view.OrmmaView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps the files a banner stores in the application's own "ad" folder.
 */
final class AssetsController extends OrmmaController {

    private static final String AD_DIR = "ad";

    AssetsController(OrmmaView ormmaView, Context context) {
        super(ormmaView, context);
    }

    private File adDir() {
        return new File(context.getFilesDir(), AD_DIR);
    }

    /**
     * Writes the stream to the ad folder and returns the path of the file.
     */
    String writeToDisk(InputStream source, String tempFileName, boolean isImage) throws IOException {
        File dir = adDir();
        // If the folder cannot be made, opening the file below fails with an IOException for the
        // caller.
        dir.mkdirs();
        File file = new File(dir, tempFileName);
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = source.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } finally {
            out.close();
            // The caller's source stream is closed here too, so it cannot be read again after this
            // call.
            source.close();
        }
        return file.getAbsolutePath();
    }

    void deleteOldAds() {
        File[] files = adDir().listFiles();
        if (files != null) {
            for (File file : files) {
                // Only the folder's direct entries go; File.delete leaves a subfolder that still
                // has content.
                file.delete();
            }
        }
    }

    @Override
    public void stopAllListeners() {
    }
}
