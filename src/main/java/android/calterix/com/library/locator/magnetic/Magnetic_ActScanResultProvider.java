/*
 * Singleton holding the latest magnetic field reading from one of two sources: the device sensor,
 * through the Magnetic_Scanner it owns, which calls back setRealScan, or simulated walk data
 * passed to putServerScan. A reading is accepted only when its source is the active one, and it
 * replaces actScan with a new result numbered by tactID. Switching source clears the reading and
 * the counter and starts or stops the sensor. The constructor selects the sensor source without
 * starting it, so startMagneticScan or switchToSensorScan must be called first.
 */
package android.calterix.com.library.locator.magnetic;

import android.calterix.com.library.locator.walksimu.Magnetic_WalkItem;

import java.util.Date;

public class Magnetic_ActScanResultProvider {
	private final Magnetic_Scanner theMagneticScanner;
	/**
	 * Counts accepted readings since the last reset, so the first reading after a reset or switch
	 * gets 1.
	 */
	private int tactID;
	private Magnetic_ScanResult actScan;
	private static Magnetic_ActScanResultProvider instance = null;

	public static final int SCAN_SOURCE_SENSOR    = 1;
	public static final int SCAN_SOURCE_SIMULATION   = 2;
	
	// Siehe Magnetic_ScanResult!
	private int activeScanSource = SCAN_SOURCE_SENSOR; 
	
	private Magnetic_ActScanResultProvider() {
		this.tactID = 0;
		this.theMagneticScanner = new Magnetic_Scanner(this);
		reset();
		activeScanSource = SCAN_SOURCE_SENSOR;
	}
	
	// Erzeuge neue Instanz, falls nicht vorhanden und gebe deren Referenz zurück,
	// ansonsten gebe eine Referenz auf bestehende Instanz zurück
	public static Magnetic_ActScanResultProvider getInstance() {
		if(instance == null) {
			instance = new Magnetic_ActScanResultProvider();
		}
		return instance;
	}
	
	public void startMagneticScan() {
		theMagneticScanner.startMagneticScan();
	}
	
	public void stopMagneticScan() {
		theMagneticScanner.stopMagneticScan();
	}
    public synchronized int getActiveScanSource() {
		return activeScanSource;
    }
	public synchronized void setRealScan(float absFieldStrengthInMicroTesla) {
		if (this.activeScanSource == SCAN_SOURCE_SENSOR){
			long tim = (new Date()).getTime();
			tactID++;
			actScan = new Magnetic_ScanResult(absFieldStrengthInMicroTesla, tim, this.tactID, Magnetic_ScanResult.SRC_REAL_SCAN);
		}
	}

	public synchronized void putServerScan( Magnetic_WalkItem walkItem) {
		if (this.activeScanSource == SCAN_SOURCE_SIMULATION){
			long tim = (new Date()).getTime();
			tactID++;
			actScan = new Magnetic_ScanResult(walkItem.getMagneticValue(), tim, this.tactID, Magnetic_ScanResult.SRC_SERVER_SCAN);			
		}
	}
	
	public synchronized void switchToSensorScan() {
		reset();
		activeScanSource = SCAN_SOURCE_SENSOR;
		theMagneticScanner.startMagneticScan();		
	}	
	public synchronized void switchToServerScan() {
		reset();
		activeScanSource = SCAN_SOURCE_SIMULATION;
		theMagneticScanner.stopMagneticScan();
	}
	
	/**
	 * Returns 0.0 until a reading from the active source has been accepted, so here a zero field
	 * cannot be told apart from no reading.
	 */
	public synchronized float getMagneticFieldStrength() {
		if (actScan != null) {
			return actScan.getAbsFieldStrengthInMicroTesla();
		} else {
			return 0.0f;
		}
	}
	
	public synchronized boolean isMagneticFieldAvailable() {
		if (activeScanSource == SCAN_SOURCE_SENSOR) {
			return theMagneticScanner.isMagneticFieldAvailable();
		}else{ // bei ServerScanning ist das simulierte Sensordaten immer verfuegbar...
			return true;
		}
	}
	
	private void reset() {
		this.tactID = 0;
		actScan = null;
	}	
	
	/**
	 * Returns an empty string while no reading exists.
	 */
	public synchronized String creatXml() {
		String result="";
		if (actScan != null) {
			result = actScan.createXML();
		}
		return result;
	}
}
