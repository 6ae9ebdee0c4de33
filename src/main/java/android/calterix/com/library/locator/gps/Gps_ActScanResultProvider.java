package android.calterix.com.library.locator.gps;

import android.calterix.com.library.locator.math.Gps_Pos;
import android.calterix.com.library.locator.walksimu.Gps_WalkItem;
import android.calterix.com.library.locator.walksimu.SimuWalk;
import android.location.Location;

import java.util.Date;

/**
 * The Gps_ActScanResultProvider holds the current scan result (based on real sensor or
 * virtual walks). All accesses are synchronized so several threads can
 * access the latest result
 */
public class Gps_ActScanResultProvider {

	/**
	 * switch scan mode to gps signal
	 */
	public final static int SCAN_SOURCE_GPS_SIGNAL = 1;

	/**
	 * switch scan mode to server virtual scan
	 */
	public final static int SCAN_SOURCE_SIMULATION = 2;

	private static Gps_ActScanResultProvider instance;

	public static Gps_ActScanResultProvider getInstance() {
		if (instance == null) {
			instance = new Gps_ActScanResultProvider();
		}
		return instance;
	}

	/**
	 * This scanner starts its watchdog timer as soon as it is constructed, so creating the
	 * provider starts the timer.
	 */
	private final Gps_Scanner theGpsScanner;
	private int tactID = 0;
	private Gps_ScanResult actScan;
	private int activeScanSource = SCAN_SOURCE_GPS_SIGNAL;
	private Gps_Pos fixPoint;



	private Gps_ActScanResultProvider() {
		theGpsScanner = new Gps_Scanner(this);
		reset();
		activeScanSource = SCAN_SOURCE_GPS_SIGNAL;
	}

	public Gps_Pos getFixPoint() {
		return fixPoint;
	}

	/**
	 * Returns a copy of the stored Location, so callers cannot alter the current result. Returns
	 * null when there is no scan yet or the scan holds no location.
	 */
	public synchronized Location getLocation() {
		if (actScan == null) {
			return null;
		} else {
			if (actScan.getScan() == null) {
				return null;
			}
			return new Location(actScan.getScan());
		}
	}

	public synchronized void triggerScanWatchDog(int aliveCount) {
		theGpsScanner.triggerScanWatchdog(aliveCount);

	}

	/**
	 * depending on the scan source configurations it should set the Gps scan as
	 * the actual one
	 * 
	 * @param location
	 */
	public synchronized void setRealScan(Location location) {
		// GPS fixes are ignored while simulated server scans are the source.
		if (activeScanSource != SCAN_SOURCE_GPS_SIGNAL) {
			return;
		}

		boolean isRunning = theGpsScanner.isRunning();
		// Fixes that arrive after the scanner stopped are dropped. tactID only grows on accepted
		// fixes, and the calc thread compares it to detect a new result.
		if (isRunning) {
			tactID++;
			long timestamp = new Date().getTime();
			actScan = new Gps_ScanResult(location, tactID, Gps_ScanResult.SRC_REAL_SCAN,
					timestamp);
		}
	}

	public synchronized void startGpsScan() {
		theGpsScanner.startGpsScan();
	}

	public void stopGpsScan() {
		theGpsScanner.stopGpsScan();
	}

	/**
	 * switch scan mode to server virtual scan
	 */
	public synchronized void switchToServerScan() {
		// Clearing tactID and actScan before switching keeps the old source's result from being
		// served under the new mode.
		reset();
		activeScanSource = SCAN_SOURCE_SIMULATION;

	}

	public synchronized void switchToGpsSignalScan() {
		reset();
		activeScanSource = SCAN_SOURCE_GPS_SIGNAL;
	}

	private synchronized void reset() {
		tactID = 0;
		actScan = null;
	}

	/**
	 * depending on the scan source configurations it should set the {@link Gps_WalkItem} as
	 * the actual {@link Gps_ScanResult} one
	 * 
	 * @param actServerWalkItem
	 */
	public synchronized void putServerScan(Gps_WalkItem actServerWalkItem) {
		// Server walk items are ignored unless simulation is the active source.
		if (activeScanSource != SCAN_SOURCE_SIMULATION) {
			return;
		}

		tactID++;
		Location location = actServerWalkItem.getLocation();
		long timestamp = new Date().getTime();
		actScan = new Gps_ScanResult(location, tactID, Gps_ScanResult.SRC_SERVER_SCAN, timestamp);
	}

	public synchronized Gps_ScanResult getActScanResult() {
		return actScan;

	}

	public synchronized int getActTactID() {
		return tactID;
	}

	public SimuWalk createVirtualGpsWalkFromRecorder() {
		return theGpsScanner.createVirtualWalkFromRecorder();
	}

}
