/*
 * Routes sensor events into the fields of `m`. Acceleration samples are stored, passed through the
 * gravity filter, and used to switch the motion flag with hysteresis. Orientation samples fill the
 * azimuth ring and ease `r[0]`, and they stop orientation updates when the last 20 azimuths are
 * all zero. Gyroscope samples are only forwarded to `a_2`.
 */
package com.baidu.location.indoor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.baidu.location.indoor.mapversion.a_2;

class n
	implements SensorEventListener {
	final m a;

	n(m manager) {
		a = manager;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		switch (event.sensor.getType()) {
			case Sensor.TYPE_ACCELEROMETER:
				// Cloned because the event's values array is not kept by the stored copy.
				float[] output = (float[]) event.values.clone();

				a.q = ((float[]) output.clone());

				if ((a.k) && (a_2.b())) {
					a_2.a(1, output, event.timestamp);
				}

				float[] afterFilter = a.a(output[0], output[1], output[2]);

				a.v += 1;

				// No motion decision is made during the first 20 accelerometer samples.
				if (a.v < 20)
					break;
				// Squared linear acceleration. Still switches to moving above 4, and moving
				// switches to still below 0.01; values in between keep the current state.
				double energy = afterFilter[0] * afterFilter[0] + afterFilter[1] * afterFilter[1] + afterFilter[2] * afterFilter[2];

				if (a.n == 0) {
					if (energy > 4.0D) {
						a.n = 1;
					}
				} else if (energy < 0.01F)
					a.n = 0;
				break;
			case Sensor.TYPE_ORIENTATION:
				float[] temp = (float[]) event.values.clone();

				if ((a.k) && (a_2.b())) {
					a_2.a(5, temp, event.timestamp);
				}

				a.P[a.O] = temp[0];
				a.O += 1;
				if (a.O == a.N) {
					a.O = 0;
				}

				a.w += 1;

				if (a.w < 20)
					break;
				// If all of the last 20 azimuths are zero, orientation updates stop and `l()`
				// reports only headings from `a_2`.
				a.Q = a.i();
				if (!a.Q) {
					a.d.unregisterListener(a.b, a.h);
				}

				a.r[0] = a.a(a.r[0], temp[0], 0.7D);

				a.r[1] = temp[1];
				a.r[2] = temp[2];
				break;
			case Sensor.TYPE_GYROSCOPE:
				float[] gyVals = (float[]) event.values.clone();

				if ((a.k) && (a_2.b())) {
					a_2.a(4, gyVals, event.timestamp);
				}
				break;
		}
	}
}
