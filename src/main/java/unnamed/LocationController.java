/*
 * Lets the banner follow the device's position through the network location provider.
 * allowLocationServices reports whether the coarse or the fine location permission is granted.
 * startLocationListener subscribes this object at most once, and each fix is injected into the
 * banner's script as latitude, longitude and accuracy in metres. stopAllListeners unsubscribes.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.mad.view.OrmmaController;
import com.mad.view.OrmmaView;

/**
 * Reports the device's location to the banner while asked to, where the application allows it.
 */
final class LocationController extends OrmmaController implements LocationListener {

    private boolean listening;

    LocationController(OrmmaView ormmaView, Context context) {
        super(ormmaView, context);
    }

    /**
     * Location is only offered when the application holds a location permission.
     */
    boolean allowLocationServices() {
        // Either permission alone is enough for location to be offered.
        return context.checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED
                || context.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED;
    }

    void startLocationListener() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!listening && manager != null) {
            try {
                // Updates are requested at least one minute (60000 ms) apart and after moves of at
                // least 100 metres. The flag is set only once the request has gone through.
                manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 100, this);
                listening = true;
            } catch (RuntimeException e) {
                // If the request is refused, for example with a SecurityException when the
                // permission is absent, the banner gets an error for "locationChange" and
                // listening stays off.
                ormmaView.raiseError("Location not available", "locationChange");
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        ormmaView.injectJavaScript("window.ormmaview.fireChangeEvent({ location: { lat: "
                + location.getLatitude() + ", lon: " + location.getLongitude() + ", acc: "
                + location.getAccuracy() + " } });");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void stopAllListeners() {
        if (listening) {
            listening = false;
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        }
    }
}
