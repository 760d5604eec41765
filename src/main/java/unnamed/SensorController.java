/*
 * Shares one sensor listener among three banner features: shake, tilt and heading, each switched
 * by its own flag. Every start or stop changes a flag and then re-registers from scratch, adding
 * the accelerometer when shake or tilt is on and the orientation sensor when heading is on.
 * Incoming readings become change or shake events in the banner's script.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.mad.view.OrmmaController;
import com.mad.view.OrmmaView;

/**
 * Reports shakes, tilt and heading to the banner from the device's sensors while asked to.
 */
final class SensorController extends OrmmaController implements SensorEventListener {

    /**
     * The limit is 2.5 times earth gravity, about 24.5 m/s². A device at rest reads about 9.8, so
     * it stays below the limit.
     */
    private static final float SHAKE_ACCELERATION = 2.5f * SensorManager.GRAVITY_EARTH;

    private boolean shake;

    private boolean tilt;

    private boolean heading;

    SensorController(OrmmaView ormmaView, Context context) {
        super(ormmaView, context);
    }

    private SensorManager manager() {
        return (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    private void listen() {
        SensorManager manager = manager();
        // Unregistering first prevents double registration and drops any sensor that no flag still
        // needs.
        manager.unregisterListener(this);
        if (shake || tilt) {
            Sensor accelerometer = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // A device without this sensor simply sends no events for it.
            if (accelerometer != null) {
                manager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
            }
        }
        if (heading) {
            Sensor compass = manager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            if (compass != null) {
                manager.registerListener(this, compass, SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    void startShakeListener() {
        shake = true;
        listen();
    }

    void stopShakeListener() {
        shake = false;
        listen();
    }

    void startTiltListener() {
        tilt = true;
        listen();
    }

    void stopTiltListener() {
        tilt = false;
        listen();
    }

    void startHeadingListener() {
        heading = true;
        listen();
    }

    void stopHeadingListener() {
        heading = false;
        listen();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] v = event.values;
        // For orientation readings, only the first value, the azimuth in degrees, is sent,
        // truncated to a whole number.
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            ormmaView.injectJavaScript("window.ormmaview.fireChangeEvent({ heading: " + (int) v[0] + " });");
            return;
        }
        if (tilt) {
            ormmaView.injectJavaScript("window.ormmaview.fireChangeEvent({ tilt: { x: " + v[0] + ", y: " + v[1]
                    + ", z: " + v[2] + " } });");
        }
        // The length of the acceleration vector is compared; for example, (20, 15, 0) has length
        // 25, which is above 24.5. One shake event is sent for each reading over the limit.
        if (shake && Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]) > SHAKE_ACCELERATION) {
            ormmaView.injectJavaScript("window.ormmaview.fireShakeEvent();");
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void stopAllListeners() {
        // The flags are cleared so that a later start registers only the sensor it needs.
        shake = false;
        tilt = false;
        heading = false;
        manager().unregisterListener(this);
    }
}
