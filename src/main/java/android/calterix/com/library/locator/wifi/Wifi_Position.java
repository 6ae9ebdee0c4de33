package android.calterix.com.library.locator.wifi;

import com.calterix.geoitems.Pos2D;
import android.calterix.com.library.locator.math.Pos3D;

import java.util.UUID;

/**
 * Unter dieser Klasse wird das Ergebnis im Wifi-Lokationsverfahren
 * zurückgegeben.
 * 
 * 
 * @see Wifi_PositionCalcThread
 * @see Wifi_PositionProvider
 */
public class Wifi_Position {
	/**
	 * Wifi - Qualität
	 */
	private float wifiQuality;
	/**
	 * Level - Qualität
	 */
	private float levelQuality;

	/**
	 * x-Koordinate
	 */
	private float x;
	/**
	 * y-Koordinate
	 */
	private float y;
	/**
	 * z-Koordinate
	 */
	private float z;
	/**
	 * Level, auf welchem sich der Benutzer befindet.
	 */
	private int displayLevel = 0;
	/**
	 * optionale Aktuelle Accuracy
	 */
	private double currentAccuracy;
	/**
	 * optionale Id der Location mit der die Position berechnet wurde.
	 */
	private int locationID;
	/**
	 * ID des Gebäudes auf dem sich der Positionssuchende befindet.
	 */
	private UUID buildingID;
	/**
	 * Affinity zur GPS - Position.
	 */
	@SuppressWarnings({ "unused", "FieldCanBeLocal" })
	private double gpsAffinity;
	/**
	 * Auf welcher ScanResult wurde die Position ermittelt (TactId)
	 */
	private long tactID;
	/**
	 * Utc - Time, in der Position ermittelt wurde.
	 */
	private long timeStamp;
	/**
	 * Enthält den den Referenzpunkt, gegen den die Position gerechnet wurde.
	 */
	private Wifi_RefPoint refPoint;
	/**
	 * Ergebnis der Berechnung
	 */
	private double result = 0.0;

	/**
	 * Konstruktor.
	 * 
	 */
	public Wifi_Position() {
		// currentAccuracy -1 means no accuracy was set. buildingID stays null until a reference
		// point sets it or getBuildingID fills it in.
		gpsAffinity = 0.0d;
		locationID = 0;
		buildingID = null;
		currentAccuracy = -1.0d;
		wifiQuality = 0.5f;
		levelQuality = 0.0f;
	}

	/**
	 * Ermittelt die Wifi - Qualität.
	 * 
	 * @return the wifiQuality
	 */
	public float getWifiQuality() {
		return wifiQuality;
	}

	/**
	 * Setzt die Wifi - Qualität.
	 * 
	 * @param wifiQuality
	 *            the wifiQuality to set
	 */
	public void setWifiQuality(float wifiQuality) {
		this.wifiQuality = wifiQuality;
	}

	/**
	 * Ermittelt die Level - Qualität.
	 * 
	 * @return the levelQuality
	 */
	public float getLevelQuality() {
		return levelQuality;
	}

	/**
	 * Setzt die Level - Qualität.
	 * 
	 * @param levelQuality
	 *            the levelQuality to set
	 */
	public void setLevelQuality(float levelQuality) {
		this.levelQuality = levelQuality;
	}

	/**
	 * Ermittelt die ID des Gebäudes.
	 * 
	 * @return the buildingID
	 */
	public UUID getBuildingID() {
		// Never returns null. A missing ID is replaced by new UUID(0, 0) and stored, so later
		// calls return that same object.
		if (buildingID == null) {
			buildingID = new UUID(0, 0);
		}

		return buildingID;
	}

	/**
	 * Ermittelt die aktuelle Genauigkeit (Accuracy).
	 * 
	 * @return the currentAccuracy
	 */
	public double getCurrentAccuracy() {
		return currentAccuracy;
	}

	/**
	 * Ermittelt die ID der Location.
	 * 
	 * @return int
	 */
	public int getLocationID() {
		return locationID;
	}

	/**
	 * Setzt die ID der Location.
	 * 
	 * @param locationID
	 *            The locationID to set
	 */
	public void setLocationID(int locationID) {
		this.locationID = locationID;
	}

	/**
	 * Setzt die aktuelle Genauigkeit (Accuracy).
	 * 
	 * @param currentAccuracy
	 *            The currentAccuracy to set
	 */
	public void setCurrentAccuracy(double currentAccuracy) {
		this.currentAccuracy = currentAccuracy;
	}

	/**
	 * Ermittelt Wifi - Referenzpunkt.
	 * 
	 * @return refPoint
	 */
	public Wifi_RefPoint getRefPoint() {
		return refPoint;
	}

	/**
	 * Setzt Wifi - Referenzpunkt.
	 * 
	 * @param refPoint
	 *            The reftPoint to set
	 */
	public void setRefPoint(Wifi_RefPoint refPoint) {
		// refPoint must not be null. Coordinates, level and building ID are copied at this moment,
		// so later changes on either object are not mirrored. A null building ID from the
		// reference point is stored as is.
		this.refPoint = refPoint;
		this.x = refPoint.x;
		this.y = refPoint.y;
		this.z = refPoint.z;
		this.displayLevel = refPoint.displayLevel;
		this.buildingID = refPoint.getBuildingID();
	}

	/**
	 * Ermittelt das Ergebnis der berechneten Position.
	 * 
	 * @return result
	 */
	public double getResult() {
		return result;
	}

	/**
	 * Ermittelt x-Koordinate.
	 * 
	 * @return x
	 */
	public float getX() {
		return x;
	}

	/**
	 * Ermittelt y-Koordinate.
	 * 
	 * @return y
	 */
	public float getY() {
		return y;
	}

	/**
	 * Ermittelt z-Koordinate.
	 * 
	 * @return z
	 */
	public float getZ() {
		return z;
	}

	/**
	 * Setzt x-Koordinate.
	 * 
	 * @param x
	 */
	public void setX(float x) {
		this.x = x;
	}

	/**
	 * Setzt y-Koordinate.
	 * 
	 * @param y
	 */
	public void setY(float y) {
		this.y = y;
	}

	/**
	 * Setzt z-Koordinate.
	 * 
	 * @param z
	 */
	public void setZ(float z) {
		this.z = z;
	}

	/**
	 * Setzt die TactId.
	 * 
	 * @param tactID
	 *            Die TactId, auf wlen Grundlage die Scans berechnet wurden.
	 * 
	 */
	public void setTactID(long tactID) {
		// Set by Wifi_PositionProvider.setWifiPosition to its running counter when the position is
		// published.
		this.tactID = tactID;
	}

	/**
	 * Ermittelt die TactID, auf deren Grundlage die Scans berechnet wurden.
	 * 
	 * @return tactID
	 */
	public long getTactID() {
		return tactID;
	}

	/**
	 * Setzt die letzte Zeitstempel.
	 * 
	 * @param timeStamp
	 *            Zeitstempel
	 */
	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	/**
	 * ermittelt den letzten Zeitstempel.
	 * 
	 * @return timeStamp
	 */
	public long getTimeStamp() {
		return timeStamp;
	}

	/**
	 * Setzt das Ergebnis der Berehnung.
	 * 
	 * @param result
	 */
	public void setResult(double result) {
		this.result = result;
	}

	/**
	 * Ermittelt die Position als 2D.
	 * 
	 * @return 2D - Position
	 */
	public Pos2D getPos2D() {
		// A new object on every call; changing it does not change this position.
		return new Pos2D(x, y);
	}

	/**
	 * Ermittelt die Position als 3D.
	 * 
	 * @return 3D - Position.
	 */
	public Pos3D getPos3D() {
		// Copies the coordinates; the returned Pos3D is independent of this object.
		Pos3D pos = new Pos3D();
		pos.x = x;
		pos.y = y;
		pos.z = z;
		return pos;
	}

	/**
	 * Ermittelt den Floor (Pan), auf welchem sich der Postionssuchende
	 * befindet.
	 * 
	 * @return displayLevel
	 */
	public int getDisplayLevel() {
		return displayLevel;
	}
}
