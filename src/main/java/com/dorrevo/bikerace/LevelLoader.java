package com.dorrevo.bikerace;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import com.dorrevo.engine.a.Vector3;

/**
 * Reads the device's tilt from the accelerometer for steering. The reading is turned to the
 * screen's axes and scaled by gravity, so x is the tilt along the screen's width: 0 held level,
 * 1 on its side.
 */
public class LevelLoader implements SensorEventListener {
	private final SensorManager sensorManager;
	private final WindowManager windowManager;
	private final float[] values = new float[3];

	public LevelLoader(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * Starts listening; a second start while listening changes nothing.
	 */
	public void start() {
		if (sensorManager == null)
			return;
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null)
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	public void stop() {
		if (sensorManager != null)
			sensorManager.unregisterListener(this);
	}

	/**
	 * Writes the latest reading into tilt; all zero before the first one.
	 */
	public void readTilt(Vector3 tilt) {
		float x;
		float y;
		synchronized (values) {
			x = values[0];
			y = values[1];
			tilt.z = values[2] / SensorManager.GRAVITY_EARTH;
		}
		// The sensor's axes are the device's natural ones; the screen's turn with the display.
		int rotation = windowManager != null ? windowManager.getDefaultDisplay().getRotation() : Surface.ROTATION_0;
		switch (rotation) {
			case Surface.ROTATION_90:
				tilt.x = -y;
				tilt.y = x;
				break;
			case Surface.ROTATION_180:
				tilt.x = -x;
				tilt.y = -y;
				break;
			case Surface.ROTATION_270:
				tilt.x = y;
				tilt.y = -x;
				break;
			default:
				tilt.x = x;
				tilt.y = y;
				break;
		}
		tilt.x /= SensorManager.GRAVITY_EARTH;
		tilt.y /= SensorManager.GRAVITY_EARTH;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		synchronized (values) {
			System.arraycopy(event.values, 0, values, 0, 3);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
