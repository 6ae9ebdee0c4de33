package android.calterix.com.library.locator.wifi;

import java.util.UUID;

/**
 * Referenzpunkte in der komprimierten Variante.
 */
public class Wifi_RefPointCompact {
	/**
	 * Kompakte Variante des Wifi-Scans.
	 */
	private Wifi_ScanCompact refScan;
	/**
	 * Ebene auf der sich der Referenzpunkt befindet(z-Koordinate)
	 */
	private int plane;
	/**
	 * Referenzpunkt - ID
	 */
	private UUID uid;

	/**
	 * Konstruktor.
	 * 
	 * @param refPoint
	 */
	public Wifi_RefPointCompact(Wifi_RefPoint refPoint) {
		// Any exception, such as a missing refScan, is swallowed. Fields assigned before the
		// failure keep their values, and the rest stay null or 0. uid is assigned first, so it
		// survives a missing scan.
		try {
			uid = refPoint.getUid();
			refScan = refPoint.getRefScan().getScanCompcact();
			// Taken from z, not displayLevel, and truncated toward zero: 2.7 becomes 2, -0.5
			// becomes 0.
			plane = (int) refPoint.z;
		} catch (Exception e) {
			String err = e.getMessage();
		}
	}

	/**
	 * Ermittelt den Level
	 * 
	 * @return int
	 */
	public int getPlane() {
		return this.plane;
	}

	/**
	 * Ermittelt ID des Referenzpunkt.
	 * 
	 * @return uid
	 */
	public UUID getUid() {
		return this.uid;
	}

	/**
	 * Setzt die ID des Refenzpunkt.
	 * 
	 * @param uid
	 */
	public void setUid(UUID uid) {
		this.uid = uid;
	}

	/**
	 * Ermittelt das Wifi - Scanergebnis.
	 * 
	 * @return refScan
	 */
	public Wifi_ScanCompact getRefScan() {
		return this.refScan;
	}

	/**
	 * Setzt das Wifi - Scanergebnis.
	 * 
	 * @param refScan
	 */
	public void setRefScan(Wifi_ScanCompact refScan) {
		this.refScan = refScan;
	}
}
