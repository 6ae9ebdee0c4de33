package android.calterix.com.library.locator.pressure;

import android.calterix.com.library.locator.walksimu.Pressure_WalkItem;
import android.calterix.com.library.locator.walksimu.SimuWalk;

import java.util.Date;

/**
 * Single instance holding the latest air pressure (hPa) from exactly one source, the barometer
 * (smoothed by Pressure_Scanner) or simulated walk items. Readings from the inactive source are
 * ignored. It owns the level watcher that pairs pressure with known heights.
 */
public class Pressure_ActScanResultProvider {

	public static final int SCAN_SOURCE_SENSOR = 1;
	public static final int SCAN_SOURCE_SIMULATION = 2;

	private static Pressure_ActScanResultProvider instance = null;

	private final Pressure_Scanner thePressureScanner;
	private final Pressure_LevelWatcher thePressureLevelWatcher;
	private int activeScanSource = SCAN_SOURCE_SENSOR;
	private int tactID;
	private float pressure;
	private long timestamp;

	public static synchronized Pressure_ActScanResultProvider getInstance() {
		if (instance == null) {
			instance = new Pressure_ActScanResultProvider();
		}
		return instance;
	}

	private Pressure_ActScanResultProvider() {
		thePressureScanner = new Pressure_Scanner(this);
		thePressureLevelWatcher = new Pressure_LevelWatcher(this);
		reset();
	}

	public void startPressureScan() {
		thePressureScanner.startPressureScan();
	}

	public void stopPressureScan() {
		thePressureScanner.stopPressureScan();
	}

	public synchronized int getActiveScanSource() {
		return activeScanSource;
	}

	public synchronized void setRealScan(float pressureInHPascal) {
		if (activeScanSource == SCAN_SOURCE_SENSOR) {
			store(pressureInHPascal);
		}
	}

	public synchronized void putServerScan(Pressure_WalkItem walkItem) {
		if (activeScanSource == SCAN_SOURCE_SIMULATION) {
			store(walkItem.getPressureValue());
		}
	}

	private void store(float pressureInHPascal) {
		tactID++;
		pressure = pressureInHPascal;
		timestamp = new Date().getTime();
	}

	/**
	 * Switching drops the last reading, so the old source's value is never reported afterwards;
	 * until the new source delivers, getPressure returns 0.
	 */
	public synchronized void switchToSensorScan() {
		reset();
		activeScanSource = SCAN_SOURCE_SENSOR;
		thePressureScanner.startPressureScan();
	}

	public synchronized void switchToServerScan() {
		reset();
		activeScanSource = SCAN_SOURCE_SIMULATION;
		thePressureScanner.stopPressureScan();
	}

	private void reset() {
		tactID = 0;
		pressure = 0;
		timestamp = 0;
	}

	public synchronized int getTactID() {
		return tactID;
	}

	/**
	 * The latest pressure in hPa, 0 while there is none.
	 */
	public synchronized float getPressure() {
		return pressure;
	}

	/**
	 * Simulated pressure is always available.
	 */
	public synchronized boolean isPressureAvailable() {
		if (activeScanSource == SCAN_SOURCE_SENSOR) {
			return thePressureScanner.isPressureAvailable();
		}
		return true;
	}

	/**
	 * The latest reading as a pressure walk item, "" while there is none.
	 */
	public synchronized String creatXml() {
		if (tactID == 0) {
			return "";
		}
		return new Pressure_WalkItem(timestamp, pressure).toXML();
	}

	public SimuWalk createVirtualPressureWalkFromRecorder() {
		return thePressureScanner.createVirtualWalkFromRecorder();
	}

	public Pressure_LevelWatcher getPressureLevelWatcher() {
		return thePressureLevelWatcher;
	}
}
