/*
 * Runs as a started service that listens to the accelerometer and magnetometer, keeps the latest
 * three values from each, and on every event where a rotation matrix can be formed computes the
 * device orientation in degrees. Roll and pitch (getOrientation indexes 2 and 1) are broadcast
 * with MY_ACTION as the float extras "x" and "y" and as a "roll,pitch" string in "measurement".
 * Listeners are registered in onCreate and removed in onDestroy.
 */
package com.gartaro.folhinha.widgets;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.util.Log;
import android.widget.TextView;

import java.util.List;

public class SimpleService extends Service implements SensorEventListener {
	static final String LOG_TAG = "SimpleService";
	static Context staticContext;
	static final String MY_ACTION = "com.gartaro.folhinha.MY_ACTION";

	private String reading;
	private List<Sensor> sensorList;
	private SensorManager mgr;
	private TextView output;

	float[] valuesResult = new float[3];
	float[] valuesResult2 = new float[3];
	float[] valuesAccel = new float[3];
	float[] valuesMagnet = new float[3];

	/**
	 * One Intent is reused for every broadcast, so each event overwrites the extras of the last
	 * one.
	 */
	Intent intent = new Intent(MY_ACTION);

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public void onCreate() {
		Log.d(LOG_TAG, "onStartCommand");

		valuesAccel[0] = 0;
		valuesAccel[1] = 0;
		valuesAccel[2] = 0;
		valuesMagnet[0] = 0;
		valuesMagnet[1] = 0;
		valuesMagnet[2] = 0;
		mgr = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		Sensor accel = mgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		Sensor magnet = mgr.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		// Both sensors report to this same listener, and onSensorChanged tells them apart by
		// sensor type.
		mgr.registerListener(this, accel, SensorManager.SENSOR_DELAY_NORMAL);
		mgr.registerListener(this, magnet, SensorManager.SENSOR_DELAY_NORMAL);

	}

	@Override
	public void onDestroy() {
		Log.d(LOG_TAG, "onDestroy");
		mgr.unregisterListener(this);
		super.onDestroy();
	}

	// The sensor event is run when the sensor changes
	public void onSensorChanged(SensorEvent event) {

		float[] rotationMatrix = new float[9];

		// Only the sensor that fired is refreshed; the other array keeps its last reading, so each
		// rotation matrix pairs the newest value of one sensor with the latest of the other.
		switch (event.sensor.getType()) {
		case Sensor.TYPE_ACCELEROMETER:
			for (int i = 0; i < 3; i++) {
				valuesAccel[i] = event.values[i];
			}
			break;

		case Sensor.TYPE_MAGNETIC_FIELD:
			for (int i = 0; i < 3; i++) {
				valuesMagnet[i] = event.values[i];
			}
			break;
		}

		// Both arrays start at zero, so the first events come before the other sensor has
		// reported; nothing is sent until the rotation matrix can be computed.
		if (!SensorManager.getRotationMatrix(rotationMatrix, null,
				valuesAccel, valuesMagnet)) {
			return;
		}

		SensorManager.getOrientation(rotationMatrix, valuesResult);

		// getOrientation returns radians, so a roll of pi/2 becomes 90.
		valuesResult[0] = (float) Math.toDegrees(valuesResult[0]);
		valuesResult[1] = (float) Math.toDegrees(valuesResult[1]);
		valuesResult[2] = (float) Math.toDegrees(valuesResult[2]);

		//Data received from the sensors:
		float[] accel = valuesAccel;
		float[] magnet = valuesMagnet;
		//Put the sensors data to a simple string:
		StringBuilder readingBuilder = new StringBuilder();
		for(int i=0;i<accel.length;i++){
			readingBuilder.append(accel[i]+((i>0)?",":""));
		}
		readingBuilder.append('|');
		for(int i=0;i<magnet.length;i++){
			readingBuilder.append(magnet[i]+((i>0)?",":""));
		}
		reading = readingBuilder.toString();

		// Roll comes first and pitch second, matching the "x" and "y" extras below.
		intent.putExtra("measurement", valuesResult[2] + "," + valuesResult[1]);

		intent.putExtra("x", valuesResult[2]);
		intent.putExtra("y", valuesResult[1]);

		sendBroadcast(intent);

	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// Ignore this event
	}

}
