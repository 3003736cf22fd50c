/*
 * Registers for the orientation sensor on start and unregisters on stop. Each event whose first
 * value differs from the last reported value by more than 1 is passed to the optional listener.
 */
package com.solmeza.mfqq.service.jinlai;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 方向传感器监听：手机朝向（顺时针0-360度）变化超过1度时回调
 */
public class MyOrientationListener implements SensorEventListener {
	private final SensorManager sensorManager;
	private OnOrientationListener onOrientationListener;
	private float lastX;

	public MyOrientationListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void start() {
		// With no sensor manager or no orientation sensor, start does nothing and no callbacks
		// arrive.
		Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
		}
	}

	public void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[SensorManager.DATA_X];
		// lastX starts at 0, so the first reading above 1 in size is reported. After 90, for
		// example, 91 is ignored and 91.5 is reported.
		if (Math.abs(x - lastX) > 1.0) {
			lastX = x;
			if (onOrientationListener != null) {
				onOrientationListener.onOrientationChanged(x);
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void setOnOrientationListener(OnOrientationListener onOrientationListener) {
		this.onOrientationListener = onOrientationListener;
	}

	public interface OnOrientationListener {
		void onOrientationChanged(float x);
	}
}
