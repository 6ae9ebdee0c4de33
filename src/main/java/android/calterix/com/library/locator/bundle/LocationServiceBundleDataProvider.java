package android.calterix.com.library.locator.bundle;

import android.calterix.com.library.locator.beacon.Beacon_Quality1Table;
import android.calterix.com.library.locator.beacon.Beacon_Quality1TableLoader;
import android.calterix.com.library.locator.beacon.Beacon_RefRouteMapLoader;
import android.calterix.com.library.locator.beacon.Beacon_ReferenceRouteMap;
import android.calterix.com.library.locator.math.GpsRef;
import android.calterix.com.library.locator.wifi.ApExcludeTable;
import android.calterix.com.library.locator.wifi.Wifi_RefRouteMapLoader;
import android.calterix.com.library.locator.wifi.Wifi_ReferenceRouteMap;

/**
 * The reference data of the active location, read from its bundles (the bundle name is the map's
 * directory under Location_&lt;id&gt;): the Wi-Fi map, the beacon map and the beacon quality table.
 * Each getter returns null while its data is not loaded.
 */
public class LocationServiceBundleDataProvider {

	static final String WIFI_MAP_DIR = "WifiRefMap";
	static final String BEACON_MAP_DIR = "CALIBMAP_BLE_ANDROID";

	private static LocationServiceBundleDataProvider instance = null;

	private final Wifi_RefRouteMapLoader wifiMapLoader = new Wifi_RefRouteMapLoader(WIFI_MAP_DIR);
	private final Beacon_RefRouteMapLoader beaconMapLoader = new Beacon_RefRouteMapLoader(BEACON_MAP_DIR);
	private final Beacon_Quality1TableLoader beaconQuality1TableLoader = new Beacon_Quality1TableLoader(BEACON_MAP_DIR);

	public static synchronized LocationServiceBundleDataProvider getInstance() {
		if (instance == null) {
			instance = new LocationServiceBundleDataProvider();
		}
		return instance;
	}

	private LocationServiceBundleDataProvider() {
	}

	/**
	 * Starts loading the location's data in the background.
	 */
	public void switchToLocation(int locationID) {
		wifiMapLoader.loadMap(locationID);
		beaconMapLoader.loadMap(locationID);
		beaconQuality1TableLoader.loadMap(locationID);
	}

	public Wifi_ReferenceRouteMap getWifiRefRouteMap() {
		return wifiMapLoader.getMap();
	}

	public Beacon_ReferenceRouteMap getBeaconRefRouteMap() {
		return beaconMapLoader.getMap();
	}

	public Beacon_Quality1Table getBeaconQuality1Table() {
		return beaconQuality1TableLoader.getApQuality1Table();
	}

	public GpsRef getWifiGpsRef() {
		Wifi_ReferenceRouteMap map = getWifiRefRouteMap();
		return map == null ? null : map.getGpsRef();
	}

	public GpsRef getBeaconGpsRef() {
		Beacon_ReferenceRouteMap map = getBeaconRefRouteMap();
		return map == null ? null : map.getGpsRef();
	}

	public ApExcludeTable getApExcludeTable() {
		Wifi_ReferenceRouteMap map = getWifiRefRouteMap();
		return map == null ? null : map.getApExcludeTable();
	}
}
