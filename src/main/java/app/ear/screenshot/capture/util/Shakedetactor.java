/*
 * Reads accelerometer events and turns each strong reading into a numbered shake for
 * OnShakeListener. mShakeTimestamp and mShakeCount carry over between events; that is how a
 * reading is dropped as part of the same shake, or how the count starts again after a pause. With
 * no listener set, every reading is ignored.
 */
package app.ear.screenshot.capture.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Counts shakes of the accelerometer: a shake is a reading above 2.7 g, at most one per 500 ms,
 * and the count starts again after 3 s without a shake.
 */
public class Shakedetactor implements SensorEventListener {

    private static final float SHAKE_THRESHOLD_GRAVITY = 2.7f;
    private static final int SHAKE_SLOP_TIME_MS = 500;
    private static final int SHAKE_COUNT_RESET_TIME_MS = 3000;

    private OnShakeListener mListener;
    private long mShakeTimestamp;
    private int mShakeCount;

    public void setOnShakeListener(OnShakeListener listener) {
        this.mListener = listener;
    }

    public interface OnShakeListener {
        void onShake(int count);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (mListener == null) {
            return;
        }
        // Dividing by standard gravity makes a device at rest read about 1 g. A reading of (0,
        // 9.81, 26.0) gives sqrt(1 + 2.65²) ≈ 2.83 g, which is above 2.7 and counts.
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        float gForce = (float) Math.sqrt(gX * gX + gY * gY + gZ * gZ);
        if (gForce > SHAKE_THRESHOLD_GRAVITY) {
            long now = System.currentTimeMillis();
            // Ignores readings of the same shake.
            if (mShakeCount > 0 && mShakeTimestamp + SHAKE_SLOP_TIME_MS > now) {
                // A dropped reading does not move the timestamp, so the 500 ms window is measured
                // from the shake that was counted.
                return;
            }
            // Shakes at 0, 600 and 1200 ms report 1, 2 and 3. One at 5000 ms comes more than 3000
            // ms after 1200, so it reports 1 again.
            if (mShakeTimestamp + SHAKE_COUNT_RESET_TIME_MS < now) {
                mShakeCount = 0;
            }
            mShakeTimestamp = now;
            mShakeCount++;
            mListener.onShake(mShakeCount);
        }
    }
}
