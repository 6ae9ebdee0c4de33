package android.calterix.com.library.locator.wifi;

import android.calterix.com.library.locator.base.RouteKind;

import java.util.UUID;

/**
 * Referenzpunkte für die kommenden Berechnung.
 */
public class Wifi_RefPoint {
	/**
	 * x-Koordinate des Referenzpunkts.
	 */
	public final float x;
	/**
	 * y-Koordinate des Referenzpunkts.
	 */
	public final float y;
	/**
	 * z-Koordinate des Referenzpunkts.
	 */
	public final float z;
	/**
	 * Z - Qualität. Kann gesetzt werden.
	 */
	public float zQuality = (float)-1;
	/**
	 * Level, auf welchem sich der Referenzpunkt befindet.
	 */
	public final int displayLevel;
    /**
     * ID des Gebäudes.
     *
     */
	private UUID buildingID = null;
	/**
	 * Referenzpunkt - ID.
	 */
	private UUID uid;
	/**
	 * Wifi - Scan, das am Referenzpunkt aufgenommen wird.
	 */
	private Wifi_Scan refScan;
	/**
	 * Aufnahme - Route, aus der der Referenzpunkt gegebenenfalls stammt.
	 */
	private UUID linkedCalibRoute;
	/**
	 * Aus welchem "Typ" ist der Referenzpunkt.
	 */
	private RouteKind refPointKind;

	/**
	 * Konstruktor.
	 * 
	 * @param x
	 *            x-Koordinate des Referenzpunkts
	 * @param y
	 *            y-Koordinate des Referenzpunkts
	 * @param z
	 *            z-Koordinate des Referenzpunkts
	 * @param displayLevel
	 *            Level auf dem sich der Referenzpunkt befindet.
     * @param buildingID
     *            ID des Gebäudes auf dem sich der Referenzpunkt befindet.
	 */
	public Wifi_RefPoint(float x, float y, float z, int displayLevel, UUID buildingID) {
		// x, y, z and displayLevel are final after construction. buildingID may be null. uid,
		// refScan, linkedCalibRoute and refPointKind stay null until their setters are called.
		this.x = x;
		this.y = y;
		this.z = z;

        this.displayLevel = displayLevel;
        this.buildingID = buildingID;
	}

	/**
	 * Ermittelt die Referenzpunkt - ID.
	 * 
	 * @return uid
	 */
	public UUID getUid() {
		return this.uid;
	}

	/**
	 * Setzt die Referenzpunkt - ID.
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
	public Wifi_Scan getRefScan() {
		// May be null until setRefScan is called. Wifi_RefPointCompact dereferences it.
		return this.refScan;
	}

	/**
	 * Setzt die Aufnahme - Route, aus der der Referenzpunkt gegebenenfalls
	 * stammt.
	 * 
	 * @param uid
	 */
	public void setLinkedCalibRoute(UUID uid) {
		linkedCalibRoute = uid;
	}

	/**
	 * Ermittelt die Aufnahme - Route, aus der der Referenzpunkt gegebenenfalls
	 * stammt.
	 * 
	 * @return linkedCalibRoute
	 */

	public UUID getLinkedCalibRoute() {
		return linkedCalibRoute;
	}

	/**
	 * Setzt das Wifi - Scanergebnis.
	 * 
	 * @param refScan
	 */
	public void setRefScan(Wifi_Scan refScan) {
		this.refScan = refScan;
	}

	/**
	 * Ermittelt den "Typ" des Referenzpunkt.
	 * 
	 * @return refPointKind
	 */
	public RouteKind getRefPointKind() {
		return refPointKind;
	}

	/**
	 * Setzt den "Typ" des Referenzpunkt.
	 * 
	 * @param refPointKind
	 */
	public void setRefPointKind(RouteKind refPointKind) {
		this.refPointKind = refPointKind;
	}

	/**
	 * Setzt die Z - Qualität.
	 * 
	 * @param zQuality
	 */
	public void setZQuality(float zQuality) {
		// -1, the initial value, means no Z quality has been set.
		this.zQuality = zQuality;
	}

	/**
	 * Ermittelt die Z-Quaalität.
	 * 
	 * @return zQuality
	 */
	public float getZQuality() {
		return this.zQuality;
	}

    /**
     * Setzt die Building ID.
     *
     * @param buildingID
     */
    public void setBuildingID(UUID buildingID) {
        // Wifi_Position copies this ID in setRefPoint, so a change here does not reach positions
        // created earlier.
        this.buildingID = buildingID;
    }

    /**
     * Ermittelt die Gebäude - ID
     *
     * @return buildingID
     */
    public UUID getBuildingID() {
        return this.buildingID;
    }
}
