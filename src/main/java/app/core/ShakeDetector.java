/*
 * Turns sensor readings into shake callbacks: each event's three-axis magnitude is measured in g,
 * and the listener fires whenever it exceeds 2.3 g.
 */
package app.core;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {
    public ShakeListener listener;

    public interface ShakeListener {
        void onShake();
    }

    public void setListener(ShakeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (listener == null) return;

        // Acceleration on each axis in units of g
        double ax = event.values[0] / SensorManager.GRAVITY_EARTH;
        double ay = event.values[1] / SensorManager.GRAVITY_EARTH;
        double az = event.values[2] / SensorManager.GRAVITY_EARTH;

        // At rest gravity alone gives about 1 g, since (0, 0, 9.81) yields 1.0. Each event above
        // the threshold fires again.
        double g = Math.sqrt(ax * ax + ay * ay + az * az);

        if (g > 2.3f) {
            listener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}
}
