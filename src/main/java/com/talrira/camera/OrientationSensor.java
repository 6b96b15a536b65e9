/*
 * Listens to the accelerometer between startListening and stopListening and turns each reading
 * into a coarse tilt of -90, 0 or 90 degrees. The tilt is kept in static fields, so other classes
 * read the latest value through getTiltAngle without holding this listener. The owner must pair
 * start and stop, as the activity does in resume and pause.
 */
package com.talrira.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;

public class OrientationSensor implements SensorEventListener {
	private final SensorManager sensorManager;
	private final Sensor accelerometer;
	private Activity activity = null;
	private Display display = null;
	private static int rotationAngle = 0;
	private static int tiltAngle = 0;
	
	public OrientationSensor(Activity activity) {
		this.activity = activity;
		sensorManager = (SensorManager) this.activity.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		display = this.activity.getWindowManager().getDefaultDisplay();
	}
	
	public static int getTiltAngle() {
		return tiltAngle;
	}
	
	protected void stopListening() {
		sensorManager.unregisterListener(this);
	}
	
	protected void startListening() {
		sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
	}
	
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// Remaps x so that it measures sideways tilt relative to the current screen rotation; for
		// example, at ROTATION_90 x becomes -y. An unknown rotation gives tilt 0.
		switch (display.getRotation()) {
			case Surface.ROTATION_0:
				rotationAngle = 0;
				break;
			case Surface.ROTATION_180:
				rotationAngle = 180;
				x = -x;
				y = -y;
				break;
			case Surface.ROTATION_270:
				rotationAngle = 270;
				float rotatedY = -x;
				x = y;
				y = rotatedY;
				break;
			case Surface.ROTATION_90:
				rotationAngle = 90;
				x = -y;
				break;
			default:
				x = 0;
				break;
		}
		// A sideways reading beyond 4.5 m/s², about half of gravity, picks a quarter turn:
		// positive x gives -90 and negative x gives 90.
		if (x > 4.5) {
			tiltAngle = -90;
		} else if (x < -4.5) {
			tiltAngle = 90;
		} else {
			tiltAngle = 0;
		}
	}
}
