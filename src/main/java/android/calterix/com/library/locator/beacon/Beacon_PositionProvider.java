package android.calterix.com.library.locator.beacon;

import android.calterix.com.library.locator.base.LocationServiceManager;
import android.calterix.com.library.locator.bundle.LocationServiceBundleDataProvider;
import android.calterix.com.library.locator.math.CartesianPos;
import android.calterix.com.library.locator.math.GpsRef;
import android.calterix.com.library.locator.math.Gps_Pos;
import android.calterix.com.library.locator.math.MapTileSystem;
import android.calterix.com.library.locator.world.World_Position;

import java.util.Date;

/**
 * Singleton holding the current and previous beacon position. All access is synchronized on the
 * instance.
 */
public class Beacon_PositionProvider {

	//Singleton
	private static Beacon_PositionProvider instance;

	//this
	private synchronized void reset(){
		// Tact counter restarts at 0, so the next published position gets tact 1.
		tactID=0;
		actPosition=null;
		oldPosition=null;
	}
	
	/**
	 * Uebergibt die Instanz
	 */
	public static synchronized Beacon_PositionProvider getInstance() {
		if (instance == null) {
			instance = new Beacon_PositionProvider();
		}
		return instance;
	}
	
	private int tactID;
	private Beacon_Position actPosition;
	private Beacon_Position oldPosition;

	/**
	 * Gruendet den PositionProvider
	 */
	private Beacon_PositionProvider() {
		reset();
	}

	/**
	 * Uebergibt die zuletzt gesetzte Bluetooht-Position. Hierbei kann es sich auch um den letzten verfuegbaren Wert handeln.
	 * @return: Position oder null, wenn nicht initialisiert
	 */
	public synchronized Beacon_Position getBeaconPosition() {
		return actPosition;
	}

	/**
	 * Uebergibt die aktuelle Beaconposition als World_Position
	 * @return: Position oder null, wenn keine Position oder GPS-Referenz vorhanden
	 */
	public synchronized World_Position getWorldPos(){
		if (this.actPosition == null)
			return null;

		GpsRef gpsReferenz = LocationServiceBundleDataProvider.getInstance().getBeaconGpsRef();
		if (gpsReferenz == null)
			return null;

		// Local x/y are offsets from the beacon GPS reference. They become lat/long, then
		// cartesian coordinates.
		Gps_Pos gps_Pos = MapTileSystem.locationPosToLatLong(
				actPosition.getX(), actPosition.getY(),
				new Gps_Pos(gpsReferenz.getLatitude(), gpsReferenz
						.getLongitude()));
		CartesianPos cartPos = MapTileSystem.latLongToCartesianPos(
				gps_Pos.latitude, gps_Pos.longitude);

		// The location ID comes from the active location, not from the stored position.
		return new World_Position(
				World_Position.PosSource_Beacon,
				LocationServiceManager.getInstance().getActiveLocationID(), cartPos.x, cartPos.y,
				actPosition.getZ(), actPosition.getDisplayLevel(),
				actPosition.getBuildingID(),
				0, new Date(), actPosition.getBeaconQuality(), actPosition.getLevelQuality());
	}

	public synchronized Beacon_Position getBeaconOldPosition() {
		return oldPosition;
	}

	/**
	 * pos must not be null. The current position becomes the old one. The counter is raised first,
	 * so the first position gets 1 and 0 means none set. Any earlier time stamp on pos is replaced
	 * by now.
	 */
	public synchronized void setBeaconPosition(Beacon_Position pos) {
		tactID++;
		oldPosition = actPosition;
		actPosition = pos;
		actPosition.setTactID(tactID);
		Date date = new Date();
		actPosition.setTimeStamp(date.getTime());
	}

	/**
	 * Uebergibt die TactID, der zuletzt gesetzte BT-Position. Wenn nie eine gesetzte wird 0 zurueckgegeben.
	 * @return: BT-Positions Tact ID
	 */
	public synchronized int getTactID() {
		return (tactID);
	}

	public synchronized long getLastTimeStamp() {
		if (actPosition == null)
			return 0;
		return actPosition.getTimeStamp();
	}

	/**
	 * Clears both positions and the tact counter.
	 */
	public synchronized void restart() {
		reset();
	}
	
}
