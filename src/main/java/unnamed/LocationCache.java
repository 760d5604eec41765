/*
 * Caches the device location, combining one-shot updates from the network and GPS providers with
 * each provider's last known fix and a latitude/longitude pair saved in SharedPreferences. Callers
 * get the singleton through getInstance, call requestLocationUpdates to start a round, and read
 * getBestLocation at any time. A round asks each permitted, enabled provider for a single update
 * on the main looper and marks that provider's listener in pendingRequests. The listener's
 * callback, or a 20-second timer, clears the mark. When the last mark clears, the cached fields
 * are refreshed and the chosen fix is written back to preferences. New rounds are refused while
 * any request is pending or within 30 minutes of the last received fix.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A cache of location information, kept up to date through the platform location API.
 */
public final class LocationCache
{

  private static LocationCache instance = null;

  private static final String latitudeKey = "persisted_latitude";

  private static final String longitudeKey = "persisted_longitude";

  /**
   * 1800000 ms is 30 minutes, the window in which a received fix suppresses new requests.
   */
  private static final Long staleThreshold = 1800000L;

  /**
   * 20000 ms is 20 seconds, after which unanswered requests are abandoned.
   */
  private static final Long retryDelay = 20000L;

  /**
   * Only the first call uses its context argument. Later calls return the existing instance and
   * ignore the context they pass in.
   */
  public static LocationCache getInstance(final Context context)
  {
    if (instance == null)
    {
      instance = new LocationCache();
      instance.context = context;
      instance.locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

      // Permissions are checked once, here, so a permission granted later is not seen by this
      // instance.
      instance.hasCoarseLocation = context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
      instance.hasFineLocation = context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

      instance.networkListener = new NetworkListener(instance);
      instance.gpsListener = new GpsListener(instance);

      // Both listeners are entered as not pending, so pendingRequests.put in finishPendingRequests
      // always returns a non-null Boolean that is safe to unbox.
      instance.pendingRequests.put(instance.gpsListener, false);
      instance.pendingRequests.put(instance.networkListener, false);
    }
    return instance;
  }

  private Context context;

  private NetworkListener networkListener;

  private GpsListener gpsListener;

  private LocationManager locationManager;

  private boolean hasCoarseLocation;

  private boolean hasFineLocation;

  /**
   * Backdating by exactly staleThreshold makes the first isRecentFix check false. For example, a
   * difference of 1800000 is not less than 1800000, so the first request goes through.
   */
  private Date lastFixTime = new Date(new Date().getTime() - staleThreshold);

  private Location persistedLocation = null;

  private Location lastKnownLocation = null;


  private Location bestLocation = null;

  /**
   * Set only by NetworkListener before it stops; chooseBetterLocation treats it as the current
   * best candidate.
   */
  protected Location networkLocation = null;

  // latest location updates from the network listener and the GPS listener, kept separately.
  protected Location gpsLocation = null;

  /**
   * Maps each listener to whether its single update is still outstanding. It is written from
   * main-looper callbacks and from the timeout's Timer thread.
   */
  HashMap<LocationListenerBase, Boolean> pendingRequests = new HashMap<LocationListenerBase, Boolean>();

  private LocationCache()
  {
  }

  /**
   * Requests a location update from all supported providers.
   *
   * Does nothing if a location fix arrived within the past {@link #staleThreshold}
   * milliseconds or if a request is currently pending.
   */
  public final void requestLocationUpdates()
  {
    // Both guards must pass. A round already in flight or a fix less than 30 minutes old makes
    // this call do nothing.
    if (!hasPendingRequests() && !isRecentFix())
    {
      requestNetworkUpdates();
      requestGpsUpdates();

      // If no provider was permitted and enabled, nothing is pending and no timer is started.
      if (hasPendingRequests())
      {
        scheduleTimeout();
      }
    }
  }

  private void requestNetworkUpdates()
  {
    // Coarse or fine permission is enough for the network provider.
    if ((hasCoarseLocation || hasFineLocation) && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
    {
      locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, networkListener, Looper.getMainLooper());
      pendingRequests.put(networkListener, true);
    }
  }

  private void requestGpsUpdates()
  {
    // GPS requires fine permission specifically.
    if (hasFineLocation && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
    {
      locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, gpsListener, Looper.getMainLooper());
      pendingRequests.put(gpsListener, true);
    }
  }

  /**
   * Determines whether any location update request is pending.
   */
  final boolean hasPendingRequests()
  {
    boolean result = false;
    for (Map.Entry<LocationListenerBase, Boolean> entry : pendingRequests.entrySet())
    {
      // ORs every value, so a single true entry makes the result true.
      result |= entry.getValue();
    }
    return result;
  }

  /**
   * Determines whether the last location fix is within staleThreshold milliseconds.
   */
  private boolean isRecentFix()
  {
    return (new Date().getTime() - lastFixTime.getTime()) < staleThreshold;
  }

  private void scheduleTimeout()
  {
    // Each timeout gets its own Timer thread. The task cancels it after firing, so the thread does
    // not linger.
    final Timer timer = new Timer();
    timer.schedule(new TimerTask()
    {
      @Override
      public final void run()
      {
        timer.cancel();
        // If every listener already answered within 20 seconds, nothing is pending and the timeout
        // does nothing.
        if (hasPendingRequests())
        {
          finishPendingRequests();
        }
      }
    }, retryDelay);
  }

  private void onListenerStopped(LocationListenerBase listener)
  {
    // Unregistering before clearing the mark means a late callback from this listener is not
    // expected once the mark is cleared.
    locationManager.removeUpdates(listener);

    pendingRequests.put(listener, false);

    // The refresh runs only when the last outstanding listener stops. For example, with both
    // pending, the first stop skips this block and the second runs it.
    if (!hasPendingRequests())
    {
      // once we have no pending requests, start updating last known locations and persisted locations.
      SharedPreferences persist = context.getSharedPreferences(SyncKeys.syncName, Context.MODE_PRIVATE);

      float persistedLatitude = persist.getFloat(latitudeKey, Float.NaN);
      float persistedLongitude = persist.getFloat(longitudeKey, Float.NaN);

      // A missing key yields the NaN default, so both coordinates must be present to rebuild a
      // persisted location.
      persistedLocation = (!Float.isNaN(persistedLatitude) && !Float.isNaN(persistedLongitude)) ? getPersistedLocation(persistedLatitude,
                                                                                                                     persistedLongitude) : null;

      Location lastGpsLocation = null;

      if (hasFineLocation)
      {
        // if GPS permissions are enabled, favor GPS last known location.
        lastGpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
      }

      // if no GPS location exists and the user is permitting the use of network location, update our last known network location.
      lastKnownLocation = (lastGpsLocation != null || (!hasFineLocation && !hasCoarseLocation)) ? lastGpsLocation
          : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

      // pick the more accurate of the network and GPS updates.
      bestLocation = chooseBetterLocation(networkLocation, gpsLocation);

      // Only a fresh fix from this round (or an earlier one still held in the fields) is saved;
      // last known and persisted values are never written back.
      if (bestLocation != null)
        persistLocation(bestLocation);
    }
  }

  private void finishPendingRequests()
  {
    for (LocationListenerBase listener : pendingRequests.keySet())
    {
      // put returns the previous value; replacing a value for an existing key is not a structural
      // change, so iterating keySet here does not fail.
      boolean wasPending = pendingRequests.put(listener, false);
      if (wasPending)
      {
        // Because the mark is cleared before this call, the block inside onListenerStopped runs on
        // the last still-pending listener in iteration order.
        onListenerStopped(listener);
      }
    }
  }

  private static Location chooseBetterLocation(Location currentBestLocation, Location location)
  {
    if (location != null)
    {
      // The first argument is kept unless the second wins. Calls pass networkLocation first, so
      // the network fix wins ties.
      if (currentBestLocation == null)
      {
        // a location is better than no location at all.
        currentBestLocation = location;
      }
      else if (currentBestLocation.getAccuracy() == 0f)
      {
        // any location is better than no accuracy.
        currentBestLocation = location;
      }
      else if (location.getAccuracy() != 0f && !(currentBestLocation.getAccuracy() <= location.getAccuracy()))
      {
        // a smaller accuracy radius means a more precise fix.
        currentBestLocation = location;
      }
    }
    // Example: network accuracy 50 and GPS accuracy 10 returns GPS. Network 10 and GPS 0 returns
    // network, since a zero accuracy (no accuracy reported) never replaces a known one. Network 0
    // returns GPS whatever its accuracy.
    return currentBestLocation;
  }

  /**
   * Repeats the refresh from onListenerStopped without touching pendingRequests.
   */
  private void updateBestLocation()
  {
    SharedPreferences persist = context.getSharedPreferences(SyncKeys.syncName, Context.MODE_PRIVATE);

    float persistedLatitude = persist.getFloat(latitudeKey, Float.NaN);
    float persistedLongitude = persist.getFloat(longitudeKey, Float.NaN);

    persistedLocation = (!Float.isNaN(persistedLatitude) && !Float.isNaN(persistedLongitude)) ? getPersistedLocation(persistedLatitude,
                                                                                                                   persistedLongitude) : null;
    Location lastGpsLocation = null;

    if (hasFineLocation)
    {
      lastGpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    // This has the same result as the condition in onListenerStopped, written inverted. A GPS fix
    // is used if present; otherwise the network fix is used if either permission is held; with no
    // permissions the result is null.
    lastKnownLocation = (lastGpsLocation == null && (hasFineLocation || hasCoarseLocation)) ? locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        : lastGpsLocation;

    bestLocation = chooseBetterLocation(networkLocation, gpsLocation);

    if (bestLocation != null)
      persistLocation(bestLocation);
  }

  /**
   * Gets the best location update, else the last known location, else the persisted location.
   *
   * @return {@code null} if no location data is present
   */
  public final Location getBestLocation()
  {
    // Precedence is a fresh fix from a finished round, then the provider's last known fix, then
    // the coordinates saved in preferences.
    if (bestLocation != null)
      return bestLocation;
    else if (lastKnownLocation != null)
      return lastKnownLocation;
    else
      return persistedLocation;
  }

  private Location fetchLastKnownLocation()
  {
    // if GPS permissions are enabled, favor GPS last known location.
    Location location = hasFineLocation ? locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;

    // Falls back to the network provider only when GPS gave nothing and some location permission
    // is held.
    if (location == null && (hasFineLocation || hasCoarseLocation))
      location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

    return location;
  }

  private void persistLocation(Location location)
  {
    SharedPreferences persist = context.getSharedPreferences(SyncKeys.syncName, Context.MODE_PRIVATE);
    // Narrowing to float keeps about seven significant digits. For example, 37.4219983 is stored
    // only to roughly the sixth decimal place.
    float latitude = (float)location.getLatitude();
    float longitude = (float)location.getLongitude();

    SharedPreferences.Editor newEntry = persist.edit();

    newEntry.putFloat(latitudeKey, latitude);
    newEntry.putFloat(longitudeKey, longitude);
    // commit writes synchronously on the calling thread, which is the main looper or the timeout's
    // Timer thread.
    newEntry.commit();
  }

  private static Location getPersistedLocation(Context context)
  {
    SharedPreferences persist = context.getSharedPreferences(SyncKeys.syncName, Context.MODE_PRIVATE);
    float persistedLatitude = persist.getFloat(latitudeKey, Float.NaN);
    float persistedLongitude = persist.getFloat(longitudeKey, Float.NaN);

    // Returns null unless both coordinates were saved, matching the NaN check used in
    // onListenerStopped.
    return (!Float.isNaN(persistedLatitude) && !Float.isNaN(persistedLongitude)) ? getPersistedLocation(persistedLatitude, persistedLongitude) : null;
  }

  private static Location getPersistedLocation(float persistedLatitude, float persistedLongitude)
  {
    // Only latitude and longitude are restored. Accuracy stays unset (0), so chooseBetterLocation
    // would prefer any other candidate over this one.
    Location persistedLocation = new Location("AdPersistedLocationManager");
    persistedLocation.setLatitude(persistedLatitude);
    persistedLocation.setLongitude(persistedLongitude);
    return persistedLocation;
  }

  /**
   * Shared listener behaviour. Subclasses record the location into their own owner field, then
   * call this class's onLocationChanged to stamp the fix time and stop.
   */
  abstract static class LocationListenerBase implements LocationListener
  {

    protected LocationCache owner;

    public LocationListenerBase(LocationCache owner)
    {
      this.owner = owner;
    }

    @Override
    public void onLocationChanged(Location location)
    {
      // Stamping the time here is what makes isRecentFix suppress new rounds for the next 30
      // minutes. Timeouts do not stamp it.
      owner.lastFixTime = new Date();

      // stop this listener and refresh the cached locations once nothing is pending.
      owner.onListenerStopped(this);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
      // not used
    }

    /**
     * Goes through the usual guards, so an enabled provider only triggers a round if none is
     * pending and no recent fix exists.
     */
    @Override
    public void onProviderEnabled(String provider)
    {
      // retry now that a provider is available
      owner.requestLocationUpdates();
    }

    @Override
    public void onProviderDisabled(String provider)
    {
      // not used
    }

  }

  final static class NetworkListener extends LocationListenerBase
  {
    public NetworkListener(LocationCache owner)
    {
      super(owner);
    }

    @Override
    public final void onLocationChanged(Location location)
    {
      // Stored before calling super so the refresh in onListenerStopped sees this fix.
      owner.networkLocation = location;
      super.onLocationChanged(location);
    }
  }

  static final class GpsListener extends LocationListenerBase
  {
    public GpsListener(LocationCache owner)
    {
      super(owner);
    }

    @Override
    public final void onLocationChanged(Location location)
    {
      // Stored before calling super, for the same reason as in NetworkListener.
      owner.gpsLocation = location;
      super.onLocationChanged(location);
    }
  }

}
