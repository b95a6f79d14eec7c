/*
 * Detects a shake from accelerometer readings, shows a toast, then notifies java.util.Observable
 * observers. One shared instance is kept. init records whether detection is on and, if so,
 * registers the listener and seeds the readings at standard gravity; register and unRegister later
 * attach and detach the listener and do nothing while disabled. The listener keeps a decaying sum
 * of changes in acceleration magnitude, reports a shake when the sum passes 12, and then ignores
 * readings for five seconds.
 */
package com.renvolia.framework.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.Toast;

import java.util.Observable;

public class AimShakeDetector extends Observable {
	// ------------------------------------------------------------------------------------------------
	private static final int MIN_TIME_BETWEEN_SHAKES_MILLISECS = 5000;
	
	private static AimShakeDetector instance;
	
	private SensorManager mSensorManager;
	/**
	 * Zero until the first shake, so the first event always passes the time check.
	 */
	private long mLastShakeTime;
	private float mAccel; // acceleration apart from gravity
	private float mAccelCurrent; // current acceleration including gravity
	private float mAccelLast; // last acceleration including gravity
	
	private Context context;
	
	private boolean isEnabled = false;

	// ------------------------------------------------------------------------------------------------
	protected AimShakeDetector(Context context) {
		this.context = context;
	}

	// ------------------------------------------------------------------------------------------------
	public static AimShakeDetector getInstance(Context _context) {
		// The context is taken only on the first call; later calls return the existing instance
		// and ignore their argument.
		if (instance == null) {
			instance = new AimShakeDetector(_context);
		}
		return instance;
	}

	// ------------------------------------------------------------------------------------------------
	public void init(boolean _isEnabled) {
		isEnabled = _isEnabled;

		if (isEnabled) {
			try {
				mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
				mSensorManager.registerListener(mSensorListener, mSensorManager
						.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
						SensorManager.SENSOR_DELAY_NORMAL);

				mAccel = 0.00f;
				// Both readings start at standard gravity, about 9.81, so a phone lying still
				// gives a delta near 0 instead of a jump up from 0 on the first event.
				mAccelCurrent = SensorManager.GRAVITY_EARTH;
				mAccelLast = SensorManager.GRAVITY_EARTH;
			} catch (Exception e) {
			}
		}
	}

	// ------------------------------------------------------------------------------------------------
	public void register() {
		try {
			if (isEnabled) {
				mSensorManager.registerListener(mSensorListener, mSensorManager
						.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
						SensorManager.SENSOR_DELAY_NORMAL);
			}
		} catch (Exception e) {
			android.util.Log.e("IMDC", e.getMessage());
			android.util.Log.e("IMDC", android.util.Log.getStackTraceString(e));
		}
	}

	// ------------------------------------------------------------------------------------------------
	public void unRegister() {
		try {
			if (isEnabled) {
				mSensorManager.unregisterListener(mSensorListener);
			}
		} catch (Exception e) {
			android.util.Log.e("IMDC", "Exception: " + e.getMessage());
			android.util.Log.e("IMDC", android.util.Log.getStackTraceString(e));
		}
	}

	// ------------------------------------------------------------------------------------------------
	private final SensorEventListener mSensorListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent se) {
			long now = System.currentTimeMillis();
			if ((now - mLastShakeTime) > MIN_TIME_BETWEEN_SHAKES_MILLISECS) {

				float x = se.values[0];
				float y = se.values[1];
				float z = se.values[2];
				mAccelLast = mAccelCurrent;
				// Magnitude of the acceleration vector, gravity included.
				mAccelCurrent = (float) Math.sqrt((double) (x * x + y * y + z * z));
				float delta = mAccelCurrent - mAccelLast;
				// Each event keeps 60% of the previous sum and adds the new change. Example: at
				// rest the sum stays near 0; a jolt from 9.8 to 25 gives delta 15.2 and sum 15.2,
				// which is above 12, so a shake fires. Two steps of +5 give 5, then 5*0.6+5 = 8,
				// which stays below 12.
				mAccel = mAccel * 0.6f + delta;

				if (mAccel > 12) {
					mLastShakeTime = now;

					// Toast and Notify observers
					try {
						Toast.makeText(context, "Generating Debug Report...", Toast.LENGTH_LONG).show();
						// Observable.notifyObservers reaches observers only after setChanged, so
						// this order is required.
						setChanged();
						AimShakeDetector.this.notifyObservers();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			// required for implementing SensorEventListener
		}
	};
}
