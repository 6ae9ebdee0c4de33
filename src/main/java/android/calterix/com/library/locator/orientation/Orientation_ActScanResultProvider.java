/*
 * Both heading sources go through store, and store runs only for the source named by
 * activeScanSource, so sensor readings and simulated walk items cannot mix. Each switch method
 * clears the stored reading, changes the source, then registers or unregisters the sensor
 * listener. This work and every getter run under the instance lock. creatXml exports the latest
 * stored reading.
 */
package android.calterix.com.library.locator.orientation;

import android.calterix.com.library.locator.base.AppContextHolder;
import android.calterix.com.library.locator.walksimu.Orientation_WalkItem;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Date;

/**
 * Single instance holding the device's heading (compass azimuth, degrees 0..360, 0 = north) from
 * exactly one source: the rotation-vector sensor or simulated walk items. Readings from the
 * inactive source are ignored.
 */
public class Orientation_ActScanResultProvider implements SensorEventListener {

	public static final int SCAN_SOURCE_SENSOR = 1;
	public static final int SCAN_SOURCE_SIMULATION = 2;

	private static Orientation_ActScanResultProvider instance = null;

	private int activeScanSource = SCAN_SOURCE_SENSOR;
	private SensorManager sensorManager;
	private Sensor rotationSensor;
	/**
	 * Counts the readings stored since the last reset; 0 means there is no reading yet, which
	 * creatXml checks.
	 */
	private int tactID;
	private double orientationInDegree;
	private long timestamp;

	public static synchronized Orientation_ActScanResultProvider getInstance() {
		if (instance == null) {
			instance = new Orientation_ActScanResultProvider();
		}
		return instance;
	}

	private Orientation_ActScanResultProvider() {
		reset();
	}

	/**
	 * Registers for the rotation vector; on a device without one nothing is registered and no
	 * orientation is available.
	 */
	public synchronized void startOrientationScan() {
		// A registered sensor means scanning already runs, so repeated calls never register the
		// listener twice.
		if (rotationSensor != null) {
			return;
		}
		Context appContext = AppContextHolder.getInstance().getAppContext();
		sensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
			if (rotationSensor != null) {
				sensorManager.registerListener(this, rotationSensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		}
	}

	public synchronized void stopOrientationScan() {
		if (sensorManager != null && rotationSensor != null) {
			sensorManager.unregisterListener(this, rotationSensor);
			// Clearing the field lets a later start register again, and makes
			// isOrientationAvailable report false in sensor mode.
			rotationSensor = null;
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] rotation = new float[9];
		float[] angles = new float[3];
		// The conversion runs outside the lock on the sensor callback; only the source check and
		// the store are synchronized.
		SensorManager.getRotationMatrixFromVector(rotation, event.values);
		SensorManager.getOrientation(rotation, angles);
		// angles[0] is the azimuth in radians from -pi to pi, so this gives -180..180 degrees.
		double azimuth = Math.toDegrees(angles[0]);
		synchronized (this) {
			if (activeScanSource == SCAN_SOURCE_SENSOR) {
				// Shifts into 0..360: -90 becomes 270 % 360 = 270, and 90 becomes 450 % 360 = 90.
				store((azimuth + 360.0) % 360.0);
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public synchronized void putServerScan(Orientation_WalkItem walkItem) {
		if (activeScanSource == SCAN_SOURCE_SIMULATION) {
			// The walk item's value is stored as given, without the 0..360 shift that the sensor
			// path applies.
			store(walkItem.getOrientationValue());
		}
	}

	private void store(double degrees) {
		tactID++;
		orientationInDegree = degrees;
		// The time is taken when the reading is stored, not from the sensor event.
		timestamp = new Date().getTime();
	}

	public synchronized void switchToSensorScan() {
		// The old reading is dropped before the source changes, so getOrientation and creatXml
		// never report the previous source's heading.
		reset();
		activeScanSource = SCAN_SOURCE_SENSOR;
		startOrientationScan();
	}

	public synchronized void switchToServerScan() {
		reset();
		activeScanSource = SCAN_SOURCE_SIMULATION;
		stopOrientationScan();
	}

	private void reset() {
		tactID = 0;
		orientationInDegree = 0;
		timestamp = 0;
	}

	/**
	 * Degrees 0..360, 0 while there is no reading.
	 */
	public synchronized double getOrientation() {
		return orientationInDegree;
	}

	/**
	 * Simulated orientation is always available.
	 */
	public synchronized boolean isOrientationAvailable() {
		if (activeScanSource == SCAN_SOURCE_SENSOR) {
			return rotationSensor != null;
		}
		return true;
	}

	/**
	 * The latest reading as an orientation walk item, "" while there is none.
	 */
	public synchronized String creatXml() {
		if (tactID == 0) {
			return "";
		}
		return new Orientation_WalkItem(timestamp, (float) orientationInDegree).toXML();
	}
}
