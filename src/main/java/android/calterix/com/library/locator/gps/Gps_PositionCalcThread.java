/*
 * Runs a background loop that checks Gps_ActScanResultProvider once a second. When the provider's
 * tact id differs from the last one handled, the loop takes the latest scan, pairs it with the
 * current orientation and passes the new Gps_Position to Gps_PositionProvider. start() launches a
 * fresh thread and stop() only clears the run flag, so the loop ends after its current sleep.
 */
package android.calterix.com.library.locator.gps;

import android.calterix.com.library.locator.base.GlobalDataLocator;
import android.calterix.com.library.locator.orientation.Orientation_ActScanResultProvider;

/**
 * The Gps_PositionCalcThread runs in a thread context and checks for new gps
 * scan results
 */
public class Gps_PositionCalcThread implements Runnable {

	private volatile Thread threadGpsPos;

	private static Gps_PositionCalcThread instance;

	private volatile boolean doRun = false;

	public static Gps_PositionCalcThread getInstance() {
		if (instance == null) {
			instance = new Gps_PositionCalcThread();
		}
		return instance;
	}

	private final Gps_PositionProvider theGpsPositionProvider;

	private int applyScanResultCount = 0;

	private Gps_PositionCalcThread() {
		theGpsPositionProvider = Gps_PositionProvider.getInstance();
	}

	protected synchronized boolean applyScanResult(Gps_ScanResult actScan) {

		// The counter also goes up for null scans, so it counts calls, not applied positions.
		applyScanResultCount++;
		if (actScan == null) {
			return false;
		}

		double orientationInDegree = Orientation_ActScanResultProvider.getInstance().getOrientation();
		Gps_Position newActPosition = new Gps_Position(actScan, orientationInDegree);
		theGpsPositionProvider.setGpsPosition(newActPosition);

		return true;
	}

	public synchronized void start() {
		threadGpsPos = new Thread(this);
		if (GlobalDataLocator.getInstance().isDebug()) {
			threadGpsPos.setName("GpsCalcPosition");
		}
		doRun = true;
		threadGpsPos.start();
	}

	public synchronized void stop() {
		doRun = false;
	}

	@Override
	public void run() {

		long lastGpsTactID = 0;
		Gps_ActScanResultProvider theGpsActscanProvider = Gps_ActScanResultProvider.getInstance();

		try {
			// The identity check lets an older thread exit once start() has been called again, so
			// only the newest thread keeps polling.
			while (doRun == true && Thread.currentThread() == threadGpsPos) {
				try {
					long actGpsTactID = theGpsActscanProvider.getActTactID();
					if (actGpsTactID == lastGpsTactID) {
						Thread.sleep(1000);
					} else {
						Gps_ScanResult newGpsTactResult = theGpsActscanProvider.getActScanResult();
						applyScanResult(newGpsTactResult);
						// After a reset the provider returns tact id 0 and a null scan. The loop
						// then stores the polled id, so it does not retry every second.
						lastGpsTactID = newGpsTactResult != null ? newGpsTactResult.tactId : actGpsTactID;
						Thread.sleep(1000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
