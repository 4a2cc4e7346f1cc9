/*
 * Hands hand-built accelerometer events straight to ShakeDetector under Robolectric and checks
 * shakeDirection after each one: x 5 gives 1, y -5 gives 3, and with z 2, x -5 gives 0 while x -7
 * gives 2.
 */
package com.yx.shakeface.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.yx.shakeface.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ShakeDetectorTest {

    /**
     * Only the sensor and the x, y, z values are set; the timestamp and accuracy keep the
     * builder's defaults.
     */
    private static SensorEvent event(Sensor sensor, float x, float y, float z) {
        return SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{x, y, z}).build();
    }

    @Test
    public void directionFollowsTheTiltOfTheLatestReading() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the pinned resources are the ones the committed R names
        assertEquals("ShakeFace", activity.getString(R.string.app_name));
        SensorManager manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // Robolectric's SensorManager lists no sensors until one is added, so the accelerometer is
        // registered before the detector is built and before getDefaultSensor looks it up.
        Shadows.shadowOf(manager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ShakeDetector detector = new ShakeDetector(activity);
        Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        detector.onSensorChanged(event(sensor, 5f, 0f, 8f));
        assertEquals(1, detector.shakeDirection);
        detector.onSensorChanged(event(sensor, 0f, -5f, 8f));
        assertEquals(3, detector.shakeDirection);
        // lying less flat, a stronger tilt is needed
        detector.onSensorChanged(event(sensor, -5f, 0f, 2f));
        assertEquals(0, detector.shakeDirection);
        // The same z with x at -7 gives 2, the side opposite the +x reading that gave 1.
        detector.onSensorChanged(event(sensor, -7f, 0f, 2f));
        assertEquals(2, detector.shakeDirection);
    }
}
