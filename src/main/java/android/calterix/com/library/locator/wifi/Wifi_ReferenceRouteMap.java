package android.calterix.com.library.locator.wifi;

import android.calterix.com.library.locator.math.GpsRef;
import android.calterix.com.library.locator.math.MathLocator;

import com.calterix.geoitems.Deserializer;

import java.io.IOException;

/**
 * The Wi-Fi reference map of one location (WifiMap.dat of the WifiRefMap bundle): its GPS
 * reference, the excluded network names and the calibration routes.
 */
public class Wifi_ReferenceRouteMap {

	private static final int OBJ_HASH_ID = MathLocator.GetHash("WifiReferenceRouteMap");

	private final String mapDirName;
	private final int locationID;
	private final GpsRef gpsRef = new GpsRef();
	private final ApExcludeTable apExcludeTable = new ApExcludeTable();
	private Wifi_ReferenceRoute[] routes = new Wifi_ReferenceRoute[0];
	private Wifi_MacAdrRouteHelper macAdrRouteHelper;

	public Wifi_ReferenceRouteMap(String mapDirName, int locationID) {
		this.mapDirName = mapDirName;
		this.locationID = locationID;
	}

	/**
	 * Stream layout: hash id, version, GpsRef, count of excluded SSIDs with the names, count of
	 * routes with the routes.
	 */
	public boolean deserialize(Deserializer reader) throws IOException {
		if (!reader.readAndTestObjectHashID(OBJ_HASH_ID)) {
			return false;
		}
		reader.readVersion();
		if (!gpsRef.deserialize(reader)) {
			return false;
		}
		int excluded = reader.readCount();
		for (int i = 0; i < excluded; i++) {
			apExcludeTable.add(reader.readString());
		}
		Wifi_ReferenceRoute[] read = new Wifi_ReferenceRoute[reader.readCount()];
		for (int i = 0; i < read.length; i++) {
			read[i] = new Wifi_ReferenceRoute();
			if (!read[i].deserialize(reader)) {
				return false;
			}
		}
		routes = read;
		return true;
	}

	public void createMacAdrRouteHelper() {
		Wifi_MacAdrRouteHelper helper = new Wifi_MacAdrRouteHelper();
		helper.create(routes);
		macAdrRouteHelper = helper;
	}

	public Wifi_MacAdrRouteHelper getMacAdrRouteHelper() {
		return macAdrRouteHelper;
	}

	public int getLocationID() {
		return locationID;
	}

	public String getMapDirName() {
		return mapDirName;
	}

	public GpsRef getGpsRef() {
		return gpsRef;
	}

	public ApExcludeTable getApExcludeTable() {
		return apExcludeTable;
	}
}
