package android.calterix.com.library.locator.base;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Date;

/**
 * KLASSE, die den Accelerometer kapselt. Nutzt diesen, um herauszufinden, ob
 * der User seit einiger Zeit in Bewegung war.
 *
 *
 */
class Sensor_WatchMove implements SensorEventListener {

	/**
	 * Null both before start and after stop, and passiveTimeInSeconds returns -1 while it is null.
	 */
	private Sensor mSensorAccel;
	private SensorManager mSensorManager;
	private long lastPassiveTimeInMilliSec;
	private Context appContext = null;

	/**
	 * Gibt an, wie lange es her ist, dass der Accelerometer auf eine
	 * signifikante Bewegung reagiert hat.
	 *
	 * @return Passiv-Zeit in Sekunden, -1 ohne Sensor
	 */
	public long passiveTimeInSeconds() {
		if (mSensorAccel == null) {
			return -1;
		}
		Date currentTime = new Date();
		// Integer division truncates, e.g. 1999 ms gives 1 s. In the first 30 s after start the
		// timestamp lies in the future, so delta is negative and is clamped to 0.
		long delta = (currentTime.getTime() - this.lastPassiveTimeInMilliSec)/1000;
		if (delta<1){
			delta = 0;
		}
		return delta;

	}

	/**
	 * Abweichung von der Erdbeschleunigung, ab der eine Bewegung erkannt wird
	 */
	final static double ACCEL_THRESHOLD = 1;
	
	/**
	 * Sekunden, die nach dem Start als aktive Zeit gelten, damit beim Start
	 * nicht erst auf ein Signal gewartet werden muss.
	 */
     static final int START_ACTIVE_SCAN_TIME = 30;

	private void onSensorAccel(SensorEvent event) {
		float mAccX = event.values[0];
		float mAccY = event.values[1];
		float mAccZ = event.values[2];

		// At rest the magnitude is about 9.81. For example, (5, 0, 9.81) gives about 11.01, which
		// deviates by 1.2 > 1 and counts as movement. (3, 0, 9.81) gives about 10.26, which
		// deviates by 0.45 and does not count.
		double magnitude = Math.sqrt(((mAccX * mAccX) + (mAccY * mAccY) + (mAccZ * mAccZ)));
		double delta = magnitude - 9.81;
		if (Math.abs(delta) > ACCEL_THRESHOLD) {
			 // Accelerometer found movement! False Pos is ok
			 // (so we can better detect the standing status)
            Date currentTime = new Date();
			lastPassiveTimeInMilliSec = currentTime.getTime();
		}
	}
	
	/**
	 * SensorCallback
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		// TYPE_ACCELEROMETER - neuer Beschleunigungswert vorhanden
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			this.onSensorAccel(event);
		}
	}

	/**
	 * SensorCallback
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// not used
	}
	
	public synchronized void start() {
		
		
		// Beobachte Accelerometer
		
		if (appContext==null){
			// Precondition: AppContextHolder must already hold a context, because getSystemService
			// is called on it below.
			AppContextHolder appHolder = AppContextHolder.getInstance();
			this.appContext = appHolder.getAppContext();
		}

		mSensorManager = (SensorManager) appContext
				.getSystemService(Context.SENSOR_SERVICE);
		if (mSensorManager != null) {
			if (mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
				mSensorAccel = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				if (mSensorAccel != null) {
					mSensorManager.registerListener(this, mSensorAccel,
							SensorManager.SENSOR_DELAY_NORMAL);
				}
			}
		}
		Date currentTime = new Date();
        // Pushes the timestamp 30 s into the future, so passive time reads 0 until then, e.g.
        // start at t gives 0 until t + 30 s.
        lastPassiveTimeInMilliSec = currentTime.getTime() + START_ACTIVE_SCAN_TIME * 1000L;
		
	}
	
	public void stop() {
		// unregister wenn noch nicht geschehen
		if (mSensorAccel != null) {
			// Setting mSensorAccel to null makes a repeated stop a no-op.
			mSensorManager.unregisterListener(this, mSensorAccel);
			mSensorAccel = null;
		}
	}
}
