/*
 * Counts steps from accelerometer readings and reports a step length and heading for each step
 * through the callback interface `a`. The constructor looks up the sensors, and `a()` registers
 * listener `n` and starts a timer with a 30 ms period. `n` stores the latest readings in `q` and
 * `r` and switches the motion flag `n`. `l()` copies those readings, keeps a six-sample history of
 * the acceleration magnitude, and counts a step when the magnitude has fallen by more than 1.6
 * within that history and more than 440 ms have passed since the last step. `b()` stops the
 * sensors and the timer.
 */
package com.baidu.location.indoor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

import com.baidu.location.indoor.mapversion.a_2;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;

public class m {

	/**
	 * Orientation values from `n`: `r[0]` eases toward each azimuth reading with factor 0.7, while
	 * `r[1]` and `r[2]` are copied unchanged.
	 */
	double r[];
	/**
	 * Latest raw accelerometer sample, replaced by `n` on every event.
	 */
	float q[];
	/**
	 * Accelerometer and orientation event counts; the first 20 of each are a warm-up during which
	 * results are not used.
	 */
	int v = 0;
	int w = 0;
	private boolean e = false;

	boolean k = true;

	private int f;
	private final long j = 30L;
	/**
	 * Sensor presence string built by `j()`; it stays null if `j()` fails.
	 */
	private String S = null;
	private boolean l = false;
	/**
	 * Makes `k()` run only on the first `a(true)` after each start; `b()` resets it.
	 */
	private boolean m = false;

	private a c;
	SensorManager d;
	Timer a;

	private Sensor g;
	Sensor h;
	private Sensor i;

	public SensorEventListener b = new n(this);

	public interface a {
		void a(double stepLength, double heading,
			double heading2, long timestamp);
	}

	/**
	 * Any exception here leaves the sensors null, so `a()` then registers nothing.
	 */
	private m(Context context, int sensorDelay) {
		q = new float[] { 0, 0, 0 };
		r = new double[] { 0, 0, 0 };
		try {
			d = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
			this.f = sensorDelay;
			g = d.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			h = d.getDefaultSensor(Sensor.TYPE_ORIENTATION);

			if (a_2.b()) {
				i = d.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
			}

			j();
		} catch (Exception e) {
		}
	}

	public m(Context context, a listener) {
		this(context, SensorManager.SENSOR_DELAY_GAME);
		this.c = listener;
	}

	/**
	 * Ring of the last 20 orientation azimuths, with `O` as its write index; `Q` records whether
	 * any of them is nonzero.
	 */
	int N = 20;
	int O = 0;
	double P[] = new double[N];
	boolean Q = false;

	// True if any recent orientation reading is above zero
	final boolean i() {
		double threshold = 1.0E-7D;

		for (int i = 0; i < this.N; i++) {
			if (P[i] > threshold) {
				return true;
			}
		}
		return false;
	}

	// Moves an angle towards a target along the shorter arc
	double a(double current, double target,
									double factor) {
		// Example: current 350, target 10 gives diff -340, which becomes +20; with factor 0.7 the
		// result is 364, which is not wrapped back below 360.
		double diff = target - current;

		if (diff < -180.0D)
			diff += 360.0D;
		else if (diff > 180.0D) {
			diff -= 360.0D;
		}
		return current + factor * diff;
	}

	private double a(double[] values) {
		double sum = 0.0D;

		int n = values.length;

		for (int i = 0; i < n; i++) {
			sum += values[i];
		}
		double mean = sum / n;

		sum = 0.0D;
		for (int i = 0; i < n; i++) {
			sum += (values[i] - mean) * (values[i] - mean);
		}
		// Sample variance with an n-1 divisor; here it is always applied to the 31 values in `t`.
		double variance = sum / (n - 1);

		return variance;
	}

	/**
	 * Ring of 31 magnitudes; each time it fills, its variance decides the motion flag.
	 */
	private int s = 31;
	private double t[] = new double[this.s];
	private int u = 0;

	/**
	 * Six-slot magnitude history read by `b(double)`; `y` is the next slot to write.
	 */
	private double x[] = new double[6];
	private int y = 0;

	/**
	 * Time in milliseconds of the last counted step.
	 */
	private long B = 0L;

	private int C = 0;

	/**
	 * `D` counts samples since the last step, and `F` and `G` hold the maximum and minimum
	 * magnitude seen since then.
	 */
	private int D = 0;

	private double E = 0.0D;

	private double F = 0.0D;

	private double G = 100.0D;

	/**
	 * `H` and `J` bound the step length `I`, and `K` scales it.
	 */
	private double H = 0.5D;
	private double I = this.H;
	private double J = 0.85D;

	private double K = 0.42D;

	/**
	 * Last reported heading; it is -1 until the first step.
	 */
	private double R = -1.0D;

	/**
	 * Minimum magnitude drop for a step (`z`) and minimum gap between steps in milliseconds (`A`).
	 */
	private double z = 1.6D;

	private int A = 440;

	private void a(double value) {
		this.x[(this.y % 6)] = value;
		this.y += 1;
		this.y %= 6;
	}

	private boolean b(double delta) {
		// Compares the newest slot with each of the five older slots; for example, with y=0 the
		// newest slot is 5 and the older ones are 4 down to 0. The method returns true if any
		// older value exceeds the newest by more than `delta`, meaning the magnitude has come down
		// from a peak.
		for (int i = 1; i <= 5; i++) {
			double ago = this.x[((this.y - 1 - i + 6) % 6)];
			double now = this.x[((this.y - 1 + 6) % 6)];
			if (ago - now > delta) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Guarded by `e`, so repeated calls register nothing twice. `e` is set only when an
	 * accelerometer exists. A registration exception clears `k`.
	 */
	public void a() {
		if (!this.e) {
			if (g != null) {
				try {
					d.registerListener(b, g,
						f);
				} catch (Exception e) {
					k = false;
				}

				a = new Timer("UpdateData", false);

				o updateTask = new o(this);
				// The first run is after 500 ms, then every `j` (30) ms.
				a.schedule(updateTask, 500L,
					this.j);

				this.e = true;
			}

			if (h != null)
				try {
					d.registerListener(b,
						h, f);
				} catch (Exception e) {
					k = false;
				}
		}
	}

	public void a(boolean value) {
		l = value;
		// The first true after each start calls `k()`, which clears `k`, switching off the `a_2`
		// feeds in `n` and `l()`.
		if ((value) && (!m)) {
			k();
			m = true;
		}
	}

	private void k() {
		k = false;
	}

	public void b() {
		if (this.e) {
			this.e = false;
			try {
				d.unregisterListener(b);
			} catch (Exception e) {
			}

			a.cancel();
			a.purge();
			a = null;

			// Cleared so that the next `a(true)` after a restart calls `k()` again.
			m = false;
			if (a_2.b())
				a_2.a();
		}
	}

	private int L = -1;

	private float M = 0.0F;

	/**
	 * Motion flag, 1 for moving and 0 for still. It is volatile because both listener `n` and
	 * `l()` write it.
	 */
	volatile int n = 1;

	/**
	 * Accumulates motion flags by OR since the last `f()`. For example, with o=0, `a(0)` leaves 0
	 * and `a(1)` makes it 1.
	 */
	private int o = 1;

	private float p[] = new float[3];

	private synchronized void a(int flag) {
		o |= flag;
	}

	public synchronized int c() {
		// During the accelerometer warm-up the method reports 1 (moving).
		if (v < 20)
			return 1;
		else {
			return o;
		}

	}

	public synchronized void f() {
		o = 0;
	}

	public synchronized int d() {
		if (v < 20) {
			// Returns -1 until 20 accelerometer samples have arrived; after that it returns the
			// step count `C`.
			return -1;
		}
		return C;
	}

	// Low-pass estimate of gravity, returns the remaining linear acceleration
	float[] a(float x, float y, float z) {
		float[] filteredValues = new float[3];

		// Gravity estimate with weight 0.8. For example, p=0 and x=9.8 give p=1.96, and the
		// returned component is 7.84.
		p[0] = (0.8F * p[0] + (1.0F - 0.8F) * x);
		p[1] = (0.8F * p[1] + (1.0F - 0.8F) * y);
		p[2] = (0.8F * p[2] + (1.0F - 0.8F) * z);

		filteredValues[0] = (x - p[0]);
		filteredValues[1] = (y - p[1]);
		filteredValues[2] = (z - p[2]);

		return filteredValues;
	}

	// Detects steps from the acceleration magnitude and reports step length and heading
	final void l() {
		if (v < 20)
			return;
		if (!this.e)
			return;

		long timestamp = System.currentTimeMillis();

		float[] fCurrentAccel = new float[3];

		// Copies the shared arrays, because the listener may replace `q` and `r` while this method
		// runs.
		System.arraycopy(this.q, 0, fCurrentAccel, 0, 3);
		double[] magCurrent = new double[3];

		System.arraycopy(this.r, 0, magCurrent, 0, 3);

		double magnitude = Math.sqrt(fCurrentAccel[0] * fCurrentAccel[0] + fCurrentAccel[1] * fCurrentAccel[1] + fCurrentAccel[2] * fCurrentAccel[2]);

		t[u] = magnitude;

		a(magnitude);

		D += 1;

		// The minimum is only updated when the sample is not a new maximum.
		if (magnitude > F) {
			F = magnitude;
		} else if (magnitude < G) {
			G = magnitude;
		}
		u += 1;

		if (u == s) {
			u = 0;
			double variance = a(t);

			// Stays still only if it was already still and the magnitude variance is below 0.3;
			// otherwise it sets moving.
			if ((n == 0) && (variance < 0.3D)) {
				a(0);
				n = 0;
			} else {
				a(1);
				n = 1;
			}
		}
		// A step needs more than `A` ms since the last step and a drop greater than `z`.
		if ((timestamp - B > A)
			&& (b(z))) {
			C += 1;
			B = timestamp;

			boolean from_sensor = false;
			double mag_head = magCurrent[0];
			double sensor_head = mag_head;

			// Uses the `a_2` heading only when `k`, `l` and `a_2.b()` all hold. A NaN or negative
			// heading falls back to the orientation azimuth.
			if ((k) && (l) && (a_2.b())) {
				from_sensor = true;
				mag_head = a_2.c()[0];

				if ((Double.isNaN(mag_head)) || (mag_head < 0.0D)) {
					mag_head = magCurrent[0];
				}
			}

			if ((D < 40) && (D > 0)) {
				// The length is `K` times the fourth root of the peak-to-trough range, clamped to
				// 0.5..0.85. For example, F-G=4 gives 0.42×1.414≈0.594. If 40 or more samples have
				// passed since the last step, 0.5 is used.
				I = (K * Math.sqrt(Math.sqrt(F - G)));

				if (I > J)
					I = J;
				else if (I < H)
					I = H;
			} else {
				I = H;
			}

			// Adds the offset `M`, then wraps once into the range 0..360.
			mag_head += M;

			if (mag_head > 360.0D)
				mag_head -= 360.0D;
			else if (mag_head < 0.0D) {
				mag_head += 360.0D;
			}

			// Starts the next step window from the current sample.
			D = 1;
			F = magnitude;
			G = magnitude;
			R = mag_head;

			// Reports the raw azimuth and the adjusted heading. A report is made only if recent
			// orientation readings are nonzero or the heading came from `a_2`.
			if ((Q) || (from_sensor)) {
				c
					.a(I, sensor_head, mag_head, timestamp);
			}
		}
	}

	// Builds a string of '0'/'1' flags telling which sensor types are present
	private void j() {
		try {
			List<Sensor> sensorList = d.getSensorList(Sensor.TYPE_ALL);
			HashMap<Integer, Integer> sensorTypes = new HashMap();

			sensorTypes.put(Integer.valueOf(Sensor.TYPE_ACCELEROMETER), Integer.valueOf(0));
			sensorTypes.put(Integer.valueOf(Sensor.TYPE_LINEAR_ACCELERATION), Integer.valueOf(1));
			sensorTypes.put(Integer.valueOf(Sensor.TYPE_GRAVITY), Integer.valueOf(2));
			sensorTypes.put(Integer.valueOf(Sensor.TYPE_GYROSCOPE), Integer.valueOf(3));
			sensorTypes.put(Integer.valueOf(Sensor.TYPE_MAGNETIC_FIELD), Integer.valueOf(4));
			sensorTypes.put(Integer.valueOf(Sensor.TYPE_ROTATION_VECTOR), Integer.valueOf(5));
			sensorTypes.put(Integer.valueOf(Sensor.TYPE_PRESSURE), Integer.valueOf(6));

			// The two uncalibrated types need API 18, so the string is 7 or 9 characters long;
			// character i is '1' when the type mapped to i is present.
			if (Build.VERSION.SDK_INT >= 18) {
				sensorTypes.put(Integer.valueOf(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED), Integer.valueOf(7));

				sensorTypes.put(Integer.valueOf(Sensor.TYPE_GYROSCOPE_UNCALIBRATED), Integer.valueOf(8));
			}

			int size = sensorTypes.size();
			char[] mask = new char[size];

			for (int i = 0; i < size; i++) {
				mask[i] = '0';
			}

			for (Sensor s : sensorList) {
				int t = s.getType();
				if (sensorTypes.get(Integer.valueOf(t)) == null) {
					continue;
				}
				int mValue = ((Integer) sensorTypes.get(Integer.valueOf(t)));

				// Skips any index beyond the mask.
				if (mValue >= size)
					continue;
				mask[mValue] = '1';
			}

			S = new String(mask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public double e() {
		// Last heading reported by `l()`, or -1 before the first step.
		return R;
	}

	public boolean g() {
		return l;
	}

	protected String h() {
		return S;
	}
}
