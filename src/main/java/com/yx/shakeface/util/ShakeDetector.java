/*
 * Classifies device tilt from accelerometer readings into the public field shakeDirection, which
 * callers read directly. Each reading overwrites the previous value, so the field reflects the
 * latest sample: 1 for x at or past the positive threshold, 2 for x at or past the negative one, 3
 * for y at or past the negative one, and 0 otherwise. When z carries most of gravity, the smaller
 * half-gravity threshold is enough; otherwise the larger one is needed.
 */
package com.yx.shakeface.util;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {
	
	private SensorManager sensorManager;
	private Sensor accelerometer;
	
	public int shakeDirection = 0;
	
	public ShakeDetector(Activity activity) {
		sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Listening starts as soon as the detector is constructed and lasts until release.
		sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
	}

    @Override
    public void onSensorChanged(SensorEvent event) {
    	if (event.sensor == null) {
            return;
    	}
    	
    	if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
    		float x = event.values[0];
    		float y = event.values[1];
    		float z = event.values[2];
    		
    		// 6.93672028188116 ≈ 9.81 × √2/2，4.905 = 9.81 × 0.5
    		if (z >= 6.93672028188116) {
    			// The checks run in order, so x wins over y: x=5, y=-6, z=8 gives 1.
    			if (x >= 4.905) {
    				shakeDirection = 1;
    			} else if (x <= -4.905) {
    				shakeDirection = 2;
    			} else if (y <= -4.905) {
    				shakeDirection = 3;
    			} else {
    				shakeDirection = 0;
    			}
    		} else {
    			if (x >= 6.93672028188116) {
    				shakeDirection = 1;
    			} else if (x <= -6.93672028188116) {
    				shakeDirection = 2;
    			} else if (y <= -6.93672028188116) {
    				shakeDirection = 3;
    			} else {
    				shakeDirection = 0;
    			}
    		}
    	}

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * Stops listening; the owner calls it when it is destroyed.
	 */
	public void release() {
		sensorManager.unregisterListener(this);
	}
	
}
