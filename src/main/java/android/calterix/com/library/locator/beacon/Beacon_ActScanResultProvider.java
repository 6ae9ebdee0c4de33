/*
 * Process-wide holder of the latest beacon scan result. It is fed either by the real scanner
 * through setRealScan or by simulated walk items through putSimulationScan, and input from the
 * inactive source is ignored. Each stored result gets the next tact ID. Switching the source
 * clears the result and restarts IDs at 0, so a changed getActTactID value signals a new result.
 */
package android.calterix.com.library.locator.beacon;

import android.calterix.com.library.locator.base.MacAddress;
import android.calterix.com.library.locator.math.MathLocator;
import android.calterix.com.library.locator.walksimu.Beacon_WalkItem;
import android.os.Build;

import java.util.Date;

public class Beacon_ActScanResultProvider {

  public static final int SCAN_SOURCE_REAL = 1, SCAN_SOURCE_SIMULATION = 2;

  private Beacon_ScanResult actScan;
  private static Beacon_ActScanResultProvider instance = null;
  private Beacon_Scanner2 beaconScanner;
  private int activeScanSource = SCAN_SOURCE_REAL;
  
private int tactID = 0;

  public int getActiveScanSource() {
    return activeScanSource;
  }

  public static Beacon_ActScanResultProvider getInstance() {
    // Below Android API 18 (JELLY_BEAN_MR2) no instance is made, and callers get null.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && instance == null) {
      instance = new Beacon_ActScanResultProvider();
    }
    return instance;
  }

  private Beacon_ActScanResultProvider() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      beaconScanner = new Beacon_Scanner2();
    }
  }

  public void startBeaconScan() {
    beaconScanner.startScan();
  }

  public void stopBeaconScan() {
    beaconScanner.stopScan();
  }

  /**
   * Null until a scan from the active source arrives, and null again after each switch of source.
   */
  public synchronized Beacon_ScanResult getActScanResult() {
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

  public synchronized void putSimulationScan(Beacon_WalkItem simuWalkItem) {
    if (activeScanSource != SCAN_SOURCE_SIMULATION) {
      return;
    }
    final Beacon_MyScanResult[] list = simuWalkItem.getScanResults();

    Beacon_Scan scans = new Beacon_Scan();
    final int n = list.length;
    final BeaconInfo[] infolist = new BeaconInfo[n];
    // Each simulated result becomes a BeaconInfo with rssi, derived strength, name, and the BSSID
    // as its MAC. A result that addBeaconInfo rejects with an exception is left out of the scan.
    for (int i = 0; i < n; i++) {
      final Beacon_MyScanResult src = list[i];
      BeaconInfo dst = new BeaconInfo();
      dst.setSignalStrength(MathLocator.transformBeaconSignalStrengthToPercentage(src.rssi));
      dst.setName(src.NAME);
      int rssiAsInt = src.rssi;
      dst.setRssi(rssiAsInt);
      dst.setSignalStrength(MathLocator.transformBeaconSignalStrengthToPercentage(rssiAsInt));
      final MacAddress macAdress = new MacAddress(src.BSSID);
      dst.setMacAddress(macAdress);
      infolist[i] = dst;
      try {
    	  scans.addBeaconInfo(dst);
      } catch(Exception ex) {
    	  ex.getMessage();
      }
    }
    
    final long actTime = new Date().getTime();
    // The pre-increment makes the first result after a reset carry ID 1, so 0 means no result yet.
    final int actTactID = ++tactID;
    actScan = new Beacon_ScanResult(scans, actTime, actTactID, 3);
  }

  public synchronized void setRealScan(Beacon_Scan scans) {
    if (activeScanSource != SCAN_SOURCE_REAL) {
      return;
    }
    final long actTime = new Date().getTime();
    final int actTactID = ++tactID;
    actScan = new Beacon_ScanResult(scans, actTime, actTactID, 1);
  }

}
