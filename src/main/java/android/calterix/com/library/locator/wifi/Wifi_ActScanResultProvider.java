/*
 * Device scans arrive through setRealScan and simulated ones through putSimulationScan, which
 * turns a walk item's results into AccessPointInfo entries. Both wrap the scan in a
 * Wifi_ScanResult with the store time, tact id and source tag, replacing the previous result.
 * Readers poll getActScanResult and getActTactID under the same lock. The switch methods only
 * change the source and clear the state; starting and stopping the scanner stay separate calls.
 */
package android.calterix.com.library.locator.wifi;

import android.calterix.com.library.locator.base.MacAddress;
import android.calterix.com.library.locator.math.MathLocator;
import android.calterix.com.library.locator.walksimu.SimuWalk;
import android.calterix.com.library.locator.walksimu.Wifi_WalkItem;
import android.content.Context;

import java.util.Date;

/**
 * Holds the latest Wi-Fi scan from exactly one source, the device's scans (through Wifi_Scanner)
 * or simulated walk items. Scans from the inactive source are dropped; each stored scan gets the
 * next tact id.
 */
public class Wifi_ActScanResultProvider {

	public static final int SCAN_SOURCE_REAL = 1, SCAN_SOURCE_SIMULATION = 2;

	private static Wifi_ActScanResultProvider instance = null;

	private final Wifi_Scanner theWifiScanner;
	/**
	 * Null until the active source delivers its first scan, and null again after each switch.
	 */
	private Wifi_ScanResult actScan;
	private int activeScanSource = SCAN_SOURCE_REAL;
	/**
	 * Pre-incremented for each stored scan, so the first scan after a reset gets 1 and 0 means
	 * there is none.
	 */
	private int tactID = 0;

	public static synchronized Wifi_ActScanResultProvider getInstance() {
		if (instance == null) {
			instance = new Wifi_ActScanResultProvider();
		}
		return instance;
	}

	private Wifi_ActScanResultProvider() {
		theWifiScanner = new Wifi_Scanner(this);
	}

	public void startWifiScan(Context context) {
		theWifiScanner.startWifiScan(context);
	}

	public void stopWifiScan(Context context) {
		theWifiScanner.stopWifiScan(context);
	}

	public void triggerScanWatchdog(int aliveCount) {
		theWifiScanner.triggerScanWatchdog(aliveCount);
	}

	/**
	 * True only while the scanner's alive count is positive.
	 */
	public boolean isAlive() {
		return theWifiScanner.getAliveCount() > 0;
	}

	public SimuWalk createVirtualWifiWalkFromRecorder() {
		return theWifiScanner.createVirtualWalkFromRecorder();
	}

	public synchronized int getActiveScanSource() {
		return activeScanSource;
	}

	public synchronized Wifi_ScanResult getActScanResult() {
		return actScan;
	}

	public synchronized int getActTactID() {
		return tactID;
	}

	private synchronized void reset() {
		tactID = 0;
		actScan = null;
	}

	public synchronized void switchToRealScan() {
		reset();
		activeScanSource = SCAN_SOURCE_REAL;
	}

	public synchronized void switchToSimulation() {
		reset();
		activeScanSource = SCAN_SOURCE_SIMULATION;
	}

	public synchronized void setRealScan(Wifi_Scan scan) {
		// Device scans that arrive while simulating are dropped without touching the tact id.
		if (activeScanSource != SCAN_SOURCE_REAL) {
			return;
		}
		actScan = new Wifi_ScanResult(scan, new Date().getTime(), ++tactID, Wifi_ScanResult.SRC_REAL_SCAN);
	}

	public synchronized void putSimulationScan(Wifi_WalkItem walkItem) {
		if (activeScanSource != SCAN_SOURCE_SIMULATION) {
			return;
		}
		Wifi_Scan scan = new Wifi_Scan();
		for (Wifi_MyScanResult src : walkItem.getScanResults()) {
			AccessPointInfo info = new AccessPointInfo();
			// The walk item gives a frequency, which is converted to a channel number.
			info.setChannel(MathLocator.frequToChannel(src.frequency));
			info.setApMode(AccessPointInfo.ApMode.INFRASTRUCTURE.getCode());
			info.setSsid(src.SSID);
			info.setRssi(src.rssi);
			// a walk item without a level keeps -1 there (Wifi_MyScanResult())
			info.setSignalStrength(src.levelPercent >= 0 ? src.levelPercent
					: MathLocator.transformWifiSignalStrengthToPercentage(src.rssi));
			info.setMacAddress(new MacAddress(src.BSSID));
			scan.addAP(info);
		}
		// Tagged SRC_SERVER_SCAN so that consumers can tell simulated scans from device scans.
		actScan = new Wifi_ScanResult(scan, new Date().getTime(), ++tactID, Wifi_ScanResult.SRC_SERVER_SCAN);
	}
}
