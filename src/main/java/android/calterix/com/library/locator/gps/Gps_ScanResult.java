package android.calterix.com.library.locator.gps;

import android.location.Location;

/**
 * Immutable holder for one location fix, its tact id, its source type and the time it was stored.
 */
class Gps_ScanResult {

	/**
	 * use this source type if you have an undefined scan data
	 */
	public final static int SRC_UNDEF_SCAN = 0;

	/**
	 * use this source type if you realy have a hardware gps sensor scan source
	 */
	public final static int SRC_REAL_SCAN = 1;

	/**
	 * use this source type if you have a virtual scan from a virtual gps walker
	 */
	public final static int SRC_VIRTUAL_SCAN = 2;

	/**
	 * use this source type if you are using a scan from the server (location
	 * process gps pos)
	 */
	public final static int SRC_SERVER_SCAN = 3;

	/**
	 * Tact id of the scan result
	 */
	public final long tactId;

	/**
	 * Stored by reference. Its own fix time can differ from timestamp.
	 */
	public final Location scan;

	/**
	 * source type of the scan result
	 */
	public final int srcType;

	/**
	 * The time in milliseconds since January 1, 1970.
	 */
	public final long timestamp;

	/**
	 * constructor takes a location and some infos about the scan type (scan
	 * data)
	 * 
	 * @param loc
	 * @param scanID
	 * @param srcType
	 * @param timestamp
	 */
	public Gps_ScanResult(Location loc, long scanID, int srcType, long timestamp) {
		// loc may be null. Gps_ActScanResultProvider.getLocation checks for that.
		scan = loc;
		tactId = scanID;
		this.srcType = srcType;
		this.timestamp = timestamp;
	}

	/**
	 * returns {@link Location}.
	 */
	public Location getScan() {
		return scan;
	}
}
