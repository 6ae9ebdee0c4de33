package android.calterix.com.library.locator.beacon;

/**
 * One beacon scan as handed out by Beacon_ActScanResultProvider, with its time (ms), tact id and
 * source (1 real, 3 simulation).
 */
public class Beacon_ScanResult {

	public final long timeStamp;
	public final long tactId;
	public final int srcType;
	private final Beacon_Scan scan;

	public Beacon_ScanResult(Beacon_Scan scan, long timeStamp, int tactId, int srcType) {
		this.scan = scan;
		this.timeStamp = timeStamp;
		this.tactId = tactId;
		this.srcType = srcType;
	}

	public Beacon_Scan getScan() {
		return scan;
	}
}
