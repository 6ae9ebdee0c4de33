/*
 * Reads one location's beacon reference map from a stream: a GPS reference, then the calibration
 * routes. Once the routes are read, createMacAdrRouteHelper builds the address-to-route helper
 * from them. Every route is created with this map's directory name and location id.
 */
package android.calterix.com.library.locator.beacon;

import android.calterix.com.library.locator.math.GpsRef;
import android.calterix.com.library.locator.math.MathLocator;

import com.calterix.geoitems.Deserializer;

import java.io.IOException;

/**
 * The beacon reference map of one location (BeaconMap.dat of the CALIBMAP_BLE_ANDROID bundle):
 * its GPS reference and the calibration routes.
 */
public class Beacon_ReferenceRouteMap {

	/**
	 * The hash of this name must open the stream, or deserialize gives up.
	 */
	private static final int OBJ_HASH_ID = MathLocator.GetHash("BeaconReferenceRouteMap");

	private final String mapDirName;
	private final int locationID;
	private final GpsRef gpsRef = new GpsRef();
	/**
	 * Empty, not null, before a successful read, so the helper can be built at any time.
	 */
	private Beacon_ReferenceRoute[] routes = new Beacon_ReferenceRoute[0];
	/**
	 * Null until createMacAdrRouteHelper has run.
	 */
	private Beacon_MacAdrRouteHelper macAdrRouteHelper;

	public Beacon_ReferenceRouteMap(String mapDirName, int locationID) {
		this.mapDirName = mapDirName;
		this.locationID = locationID;
	}

	/**
	 * Stream layout: hash id, version, GpsRef, count of routes with the routes.
	 */
	public boolean deserialize(Deserializer reader) throws IOException {
		if (!reader.readAndTestObjectHashID(OBJ_HASH_ID)) {
			return false;
		}
		// The version is read to move past it but not checked.
		reader.readVersion();
		if (!gpsRef.deserialize(reader)) {
			return false;
		}
		// Routes go into a local array, so a read that fails partway leaves the previous routes in
		// place.
		Beacon_ReferenceRoute[] read = new Beacon_ReferenceRoute[reader.readCount()];
		for (int i = 0; i < read.length; i++) {
			// The directory name and location id let each route's measure find its own measure
			// file.
			read[i] = new Beacon_ReferenceRoute(mapDirName, locationID);
			if (!read[i].deserialize(reader)) {
				return false;
			}
		}
		routes = read;
		return true;
	}

	/**
	 * Reflects the routes at call time, so it must run again after a new deserialize.
	 */
	public void createMacAdrRouteHelper() {
		Beacon_MacAdrRouteHelper helper = new Beacon_MacAdrRouteHelper();
		helper.create(routes);
		macAdrRouteHelper = helper;
	}

	public Beacon_MacAdrRouteHelper getMacAdrRouteHelper() {
		return macAdrRouteHelper;
	}

	public int getLocationID() {
		return locationID;
	}

	public GpsRef getGpsRef() {
		return gpsRef;
	}
}
