/*
 * Reports the device's connection type to the banner. getNetwork reads the active network from
 * ConnectivityManager. startNetworkListener registers one receiver for connectivity broadcasts,
 * which pushes the current value into the banner's script. The receiver field also serves as the
 * registration flag and is cleared by stopNetworkListener and stopAllListeners.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mad.view.OrmmaController;
import com.mad.view.OrmmaView;

/**
 * Tells the banner the kind of network the device is on, and its changes while asked to.
 */
final class NetworkController extends OrmmaController {

    private BroadcastReceiver receiver;

    NetworkController(OrmmaView ormmaView, Context context) {
        super(ormmaView, context);
    }

    /**
     * "wifi", "cell", "unknown" or "offline".
     */
    String getNetwork() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as "offline" before its type
        // is checked.
        if (info == null || !info.isConnected()) {
            return "offline";
        }
        switch (info.getType()) {
        case ConnectivityManager.TYPE_WIFI:
            return "wifi";
        case ConnectivityManager.TYPE_MOBILE:
            return "cell";
        default:
            // Any other type, such as Ethernet or Bluetooth, reads as "unknown".
            return "unknown";
        }
    }

    void startNetworkListener() {
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The value is read again when each broadcast arrives rather than taken from
                    // the intent.
                    ormmaView.injectJavaScript("window.ormmaview.fireChangeEvent({ network: '" + getNetwork() + "' });");
                }
            };
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    void stopNetworkListener() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void stopAllListeners() {
        stopNetworkListener();
    }
}
