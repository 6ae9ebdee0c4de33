package android.calterix.com.library.locator.wifi;

import android.calterix.com.library.locator.base.DatabaseHelper;
import android.calterix.com.library.locator.base.GlobalDataLocator;
import android.calterix.com.library.locator.base.MacAddress;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Wi-Fi counterpart of Beacon_MacAdrRouteHelper: indexes the calibration routes by the access
 * points they contain and builds the reference points of the routes a scan needs.
 */
public class Wifi_MacAdrRouteHelper {

	private final TreeMap<MacAddress, ArrayList<Wifi_ReferenceRoute>> calibRoutesByMacAdr = new TreeMap<MacAddress, ArrayList<Wifi_ReferenceRoute>>();
	private final TreeMap<UUID, ArrayList<Wifi_RefPoint>> refPointsByRoute = new TreeMap<UUID, ArrayList<Wifi_RefPoint>>();

	/**
	 * Builds the index and stores the location's addresses in the database, as the beacon helper
	 * does.
	 */
	void create(Wifi_ReferenceRoute[] routes) {
		for (Wifi_ReferenceRoute route : routes) {
			for (MacAddress mac : route.getContainingAPs()) {
				ArrayList<Wifi_ReferenceRoute> list = calibRoutesByMacAdr.get(mac);
				if (list == null) {
					list = new ArrayList<Wifi_ReferenceRoute>();
					calibRoutesByMacAdr.put(mac, list);
				}
				list.add(route);
			}
		}
		try {
			DatabaseHelper db = GlobalDataLocator.getInstance().getDB();
			int locationID = GlobalDataLocator.getInstance().getActiveLocationID();
			if (locationID > 0) {
				db.fillLocation(locationID, getAllMacAdresses());
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Creates the reference points of the routes of the strongest known access point of the scan
	 * (once per route). False when the scan has no known access point.
	 */
	public synchronized boolean loadNeededRoutesForScan(Wifi_Scan scan) {
		for (AccessPointInfo info : scan.getSortedAccessPointInfosByQuality1MaxFirst()) {
			ArrayList<Wifi_ReferenceRoute> list = calibRoutesByMacAdr.get(info.getMacAddress());
			if (list == null) {
				continue;
			}
			for (Wifi_ReferenceRoute route : list) {
				if (!refPointsByRoute.containsKey(route.uid)) {
					refPointsByRoute.put(route.uid, route.createRefPoints());
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * The loaded reference points of every route that contains an access point of the scan.
	 */
	public synchronized ArrayList<Wifi_RefPoint> getRefPointsOfNeededRoutesForScan(Wifi_Scan scan) {
		Set<UUID> routesOfScan = new TreeSet<UUID>();
		for (MacAddress mac : scan.getUsedMacAdr()) {
			ArrayList<Wifi_ReferenceRoute> list = calibRoutesByMacAdr.get(mac);
			if (list != null) {
				for (Wifi_ReferenceRoute route : list) {
					routesOfScan.add(route.uid);
				}
			}
		}
		ArrayList<Wifi_RefPoint> refPoints = new ArrayList<Wifi_RefPoint>();
		for (UUID uid : routesOfScan) {
			ArrayList<Wifi_RefPoint> points = refPointsByRoute.get(uid);
			if (points != null) {
				refPoints.addAll(points);
			}
		}
		return refPoints;
	}

	public Set<MacAddress> getAllMacAdresses() {
		return calibRoutesByMacAdr.keySet();
	}
}
