/*
 * Keeps the latest and the previous Wi-Fi position fix in one lazily created instance and numbers
 * the fixes with a counter. setWifiPosition shifts the current fix into the old slot and stamps
 * the new one. getWorldPos turns the current fix into a world position using the Wi-Fi GPS
 * reference. Every method is synchronized on the instance, so readers see a fix only after it is
 * stamped.
 */
package android.calterix.com.library.locator.wifi;

import android.calterix.com.library.locator.base.LocationServiceManager;
import android.calterix.com.library.locator.bundle.LocationServiceBundleDataProvider;
import android.calterix.com.library.locator.math.CartesianPos;
import android.calterix.com.library.locator.math.GpsRef;
import android.calterix.com.library.locator.math.Gps_Pos;
import android.calterix.com.library.locator.math.MapTileSystem;
import android.calterix.com.library.locator.orientation.Orientation_ActScanResultProvider;
import android.calterix.com.library.locator.world.World_Position;

import java.util.Date;

public class Wifi_PositionProvider {
	private static Wifi_PositionProvider instance = null;

	private int tactID = 0;

    private Wifi_Position oldPosition = null;
	private Wifi_Position actPosition = null;

	public synchronized static Wifi_PositionProvider getInstance() {
		if (instance == null) {
			instance = new Wifi_PositionProvider();
		}
		return instance;
	}

	private Wifi_PositionProvider() {
		reset();
	}

	private synchronized void reset() {
		tactID = 0;
		actPosition = null;
        oldPosition = null;
	}

	public synchronized Wifi_Position getWifiPosition() {
		return actPosition;
	}
	

	/**
	 * Returns null until a fix exists and a Wi-Fi GPS reference is loaded. Local x/y become
	 * latitude/longitude measured from the reference's origin, then cartesian coordinates.
	 */
	public synchronized World_Position getWorldPos() {
		if (actPosition == null) {
			return null;
		}

		GpsRef gpsRef = LocationServiceBundleDataProvider.getInstance().getWifiGpsRef();
		if (gpsRef == null) {
			return null;
		}

		Gps_Pos llGPS = new Gps_Pos(gpsRef.getLatitude(), gpsRef.getLongitude());
		Gps_Pos position = MapTileSystem.locationPosToLatLong(actPosition.getX(), actPosition.getY(), llGPS);

		// Den GPS - LagePos in eine Cartesian Pos umwandeln.
		CartesianPos pos = MapTileSystem.latLongToCartesianPos(position.latitude, position.longitude);

		double height = actPosition.getZ();

		int plane = actPosition.getDisplayLevel();

        double orientation = Orientation_ActScanResultProvider.getInstance().getOrientation();
		
		int worldID = LocationServiceManager.getInstance().getActiveLocationID();
		// The time stamp is the moment of this call, not the fix's own time stamp.
		Date timeStamp = new Date();

		// 2: Positionstyp Wifi
		return new World_Position(World_Position.PosSource_Wifi, worldID, pos.x, pos.y, height, plane, actPosition.getBuildingID(),
				orientation, timeStamp, actPosition.getWifiQuality(), actPosition.getLevelQuality());
	}

    public synchronized Wifi_Position getWifiOldPosition() {

        return oldPosition;
    }

    /**
     * pos must not be null: the counter and the old slot are updated before setTactID would throw.
     * The first call gives tact 1, since reset leaves the counter at 0.
     */
    public synchronized void setWifiPosition(Wifi_Position pos)
    {
        tactID++;

        oldPosition = actPosition;
        actPosition = pos;
        actPosition.setTactID(tactID);

        java.util.Date d = new java.util.Date();
        actPosition.setTimeStamp(d.getTime());
    }

	public synchronized int getTactID() {
		return tactID;
	}

	public synchronized long getLastTimeStamp() {
		if (actPosition == null)
			return 0;

		return actPosition.getTimeStamp();
	}

	public synchronized void restart() {
		reset();
	}
}
