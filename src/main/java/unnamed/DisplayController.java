/*
 * Answers the banner's queries about its own size, the largest size it may take, the screen size
 * and the rotation. Sizes are in density-independent pixels, formatted as "{ width: w, height: h
 * }" script text. Once setMaxSize is called, its values replace the screen size as the maximum.
 * While the configuration listener runs, each configuration change pushes the orientation and
 * screen size to the banner's script.
 */
package unnamed;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

import com.mad.view.OrmmaController;
import com.mad.view.OrmmaView;

/**
 * Tells the banner its size, the largest size it may take, the screen size and the orientation,
 * and reports orientation changes while asked to.
 */
final class DisplayController extends OrmmaController implements ComponentCallbacks {

    /**
     * -1 means no maximum has been set, so getMaxSize falls back to the screen size.
     */
    private int maxWidth = -1;

    private int maxHeight = -1;

    private boolean listening;

    DisplayController(OrmmaView ormmaView, Context context) {
        super(ormmaView, context);
    }

    private float density() {
        return context.getResources().getDisplayMetrics().density;
    }

    private static String size(int width, int height) {
        return "{ width: " + width + ", height: " + height + " }";
    }

    String getSize() {
        // Pixels are divided by density and truncated; for example, 480 px at density 1.5 gives
        // 320.
        return size((int) (ormmaView.getWidth() / density()), (int) (ormmaView.getHeight() / density()));
    }

    String getScreenSize() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return size((int) (metrics.widthPixels / metrics.density), (int) (metrics.heightPixels / metrics.density));
    }

    /**
     * The size set by the publisher, or the screen's.
     */
    String getMaxSize() {
        // Only the width is tested, so any negative width restores the screen-size fallback,
        // whatever the height.
        return maxWidth < 0 ? getScreenSize() : size(maxWidth, maxHeight);
    }

    void setMaxSize(int w, int h) {
        maxWidth = w;
        maxHeight = h;
    }

    /**
     * The screen's rotation in degrees.
     */
    int getOrientation() {
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getRotation();
        switch (rotation) {
        case Surface.ROTATION_90:
            return 90;
        case Surface.ROTATION_180:
            return 180;
        case Surface.ROTATION_270:
            return 270;
        default:
            return 0;
        }
    }

    void startConfigurationListener() {
        // The flag ensures that repeated starts register only once and that a stop does nothing
        // while nothing is registered.
        if (!listening) {
            listening = true;
            context.getApplicationContext().registerComponentCallbacks(this);
        }
    }

    void stopConfigurationListener() {
        if (listening) {
            listening = false;
            context.getApplicationContext().unregisterComponentCallbacks(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Android calls this for every configuration change, not only rotations, and the current
        // values are sent each time.
        ormmaView.injectJavaScript("window.ormmaview.fireChangeEvent({ orientation: " + getOrientation()
                + ", screenSize: " + getScreenSize() + " });");
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void stopAllListeners() {
        stopConfigurationListener();
    }
}
