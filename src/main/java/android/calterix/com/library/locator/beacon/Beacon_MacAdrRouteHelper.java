/*
 * Indexes reference routes by the beacon MACs their measurements contain, and builds reference
 * points per route only for beacons seen in a scan. create must run first: it rebuilds the MAC
 * index, clears loaded routes and points, and records all known MACs for the active location in
 * the database. loadNeededRoutesForScan then loads the points of the strongest known beacon's
 * routes. getRefPointsOfNeededRoutesForScan returns the already-loaded points of every route
 * touched by any beacon in a scan.
 */
package android.calterix.com.library.locator.beacon;

import android.calterix.com.library.locator.base.DatabaseHelper;
import android.calterix.com.library.locator.base.GlobalDataLocator;
import android.calterix.com.library.locator.base.MacAddress;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

/**
 * manage allocation beacon mac to routes
 */
public class Beacon_MacAdrRouteHelper {

  /**
   * Null until create or getAllMacAdresses builds it, and the scan lookups need it non-null.
   * invalidate sets it back to null without touching loaded points.
   */
  private TreeMap<MacAddress, ArrayList<Beacon_ReferenceRoute>> calibRoutesByMacAdr = null;
  /**
   * Routes whose reference points are already in refPointsByRoute, keyed by route UID, so each
   * route is loaded once per create.
   */
  private TreeMap<UUID, Beacon_ReferenceRoute> usedRoutesInRefPoints = new TreeMap<UUID, Beacon_ReferenceRoute>();
  private TreeMap<UUID, ArrayList<Beacon_RefPoint>> refPointsByRoute;

  public void invalidate() {
    calibRoutesByMacAdr = null;
  }

  private void reset() {
    if (calibRoutesByMacAdr == null) {
      calibRoutesByMacAdr = new TreeMap<MacAddress, ArrayList<Beacon_ReferenceRoute>>();
    } else {
      calibRoutesByMacAdr.clear();
    }
    if (usedRoutesInRefPoints == null) {
      usedRoutesInRefPoints = new TreeMap<UUID, Beacon_ReferenceRoute>();
    } else {
      usedRoutesInRefPoints.clear();
    }
    if (refPointsByRoute == null) {
      refPointsByRoute = new TreeMap<UUID, ArrayList<Beacon_RefPoint>>();
    } else {
      refPointsByRoute.clear();
    }
  }

  public void create(Beacon_ReferenceRoute[] array) {
    reset();
    if (array == null) {
      return;
    }
    // Routes without a measure are skipped, and a route is appended once for each MAC its measure
    // lists.
    for (Beacon_ReferenceRoute route : array) {
      Beacon_MeasureRef measure = route.getMeasure();
      if (measure == null) {
        continue;
      }
      MacAddress[] beacons = measure.getContainingBeacons();
      for (MacAddress beaconMacAdr : beacons) {
        ArrayList<Beacon_ReferenceRoute> routeList = calibRoutesByMacAdr.get(beaconMacAdr);
        if (routeList == null) {
          routeList = new ArrayList<Beacon_ReferenceRoute>();
          calibRoutesByMacAdr.put(beaconMacAdr, routeList);
        }
        routeList.add(route);
      }
    }

    try {
      // update database of location
      final DatabaseHelper db = GlobalDataLocator.getInstance().getDB();
      final int locationID = GlobalDataLocator.getInstance().getActiveLocationID();
      // Only a positive active location ID is written, and database errors are ignored.
      if (locationID > 0) {
        db.fillLocation(locationID, getAllMacAdresses());
      }
    } catch (Exception ex) {
    }
  }

  public boolean loadNeededRoutesForScan(Beacon_Scan scan) {
    ArrayList<BeaconInfo> duplicated = scan.getSortedBeaconInfosByRSSIMaxFirst();
    if (duplicated == null) {// no list
      return false;
    }
    // Beacons come strongest first. The loop stops at the first one with known routes, loads those
    // of its routes not yet loaded and returns true, leaving weaker beacons for later scans. It
    // returns false if no beacon is known or the list is null.
    for (BeaconInfo info : duplicated) {
      MacAddress mac = info.getMacAddress();
      if (!calibRoutesByMacAdr.containsKey(mac)) {
        // beacon not known in routes
        continue;
      }
      ArrayList<Beacon_ReferenceRoute> list = calibRoutesByMacAdr.get(mac);

      for (Beacon_ReferenceRoute route : list) {
        if (!usedRoutesInRefPoints.containsKey(route.uid)) {
          addRefPointsOfRoute(route);
          usedRoutesInRefPoints.put(route.uid, route);
        }
      }
      return true;// only the first known beacon is used
    }
    return false;
  }

  public boolean loadAllRoutes() {
    // Rebuilds points only for routes already marked used, replacing each route's previous list.
    for (Beacon_ReferenceRoute route : usedRoutesInRefPoints.values()) {
      addRefPointsOfRoute(route);
    }
    return true;
  }

  public void addRefPointsOfRoute(Beacon_ReferenceRoute route) {
    ArrayList<Beacon_RefPoint> points = route.createRefPoints();
    refPointsByRoute.put(route.uid, points);
  }

  public ArrayList<Beacon_RefPoint> getRefPointsOfNeededRoutesForScan(
      Beacon_Scan scan) {
    ArrayList<Beacon_RefPoint> refPoints = new ArrayList<Beacon_RefPoint>();
    ArrayList<BeaconInfo> duplicated = scan.getSortedBeaconInfosByRSSIMaxFirst();
    if (duplicated == null) {// no list
      return refPoints;
    }
    // A TreeSet holds each route once, however many beacons share it. Beacon A on routes R1 and R2
    // plus beacon B on R2 give {R1, R2}; if only R1 has been loaded, just its points come back.
    Set<UUID> routesOfScan = new TreeSet<UUID>();
    for (BeaconInfo info : duplicated) {
      MacAddress mac = info.getMacAddress();
      if (!calibRoutesByMacAdr.containsKey(mac)) {
        // beacon not known in routes
        continue;
      }
      ArrayList<Beacon_ReferenceRoute> list = calibRoutesByMacAdr.get(mac);

      for (Beacon_ReferenceRoute route : list) {
        if (routesOfScan.contains(route.uid)) {
          continue;
        }
        routesOfScan.add(route.uid);
      }
    }
    for (UUID uid : routesOfScan) {
      ArrayList<Beacon_RefPoint> l = refPointsByRoute.get(uid);
      if (l != null) {
        refPoints.addAll(l);
      }
    }
    return refPoints;
  }

  public Set<MacAddress> getAllMacAdresses() {
    if (calibRoutesByMacAdr == null) {
      calibRoutesByMacAdr = new TreeMap<MacAddress, ArrayList<Beacon_ReferenceRoute>>();
    }
    // Returns the map's live key view, so a later create changes what a caller already holds.
    return calibRoutesByMacAdr.keySet();
  }

}
