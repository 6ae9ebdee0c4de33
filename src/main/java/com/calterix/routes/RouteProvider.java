package com.calterix.routes;

import android.app.Activity;

import com.calterix.geoitems.Deserializer;
import com.calterix.geoitems.GeoMath;
import com.calterix.geoitems.GeoPoint;
import com.calterix.geoitems.MapTileSystem;
import com.calterix.geoitems.Pos2D;
import com.calterix.geoitems.Pos3D;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.TreeMap;
import java.util.UUID;

/**
 * The Class RouteProvider.
 */
public final class RouteProvider {

	/** The routes root directory. */
	protected final File rootDir;

	/** The api key. */
	protected final String apiKey;

	/** The activity. */
	protected final Activity activity;

	/** The loaded maps. */
	protected final ArrayList<RouteMap> loadedMaps = new ArrayList<RouteMap>();

	/** The way result. */
	protected WayResult wayResult = null;

	/** The ok. */
	private boolean okay = false;

	/**
	 * The gps ref.
	 */
	private RouteGpsRef gpsRef;

	/** The location ID the gps ref was loaded for. */
	private int gpsRefLocationID;

	/** The landmark pois. */
	private ArrayList<LandmarkPOI> landmarkPOIs = new ArrayList<LandmarkPOI>();

	/** The routes listener. */
	protected IRouteProviderListener routeProviderListener;

	/** The thread. */
	protected Thread thread;

	/**
	 * Set by calcRoute from the first position; every route file path below rootDir is built from
	 * it, and values of zero or less mean no location.
	 */
	protected int locationID;

	/** The contexts. */
	private String[] contexts = new String[] {};

	/** The current context. */
	private String currentContext = "";

	/** The allow default context flag. */
	private boolean allowDefaultContext = true;

	/** The tag. */
	private Object tag;

	/** The gps pos collection. */
	protected ArrayList<GeoPoint> gpsPosCollection;

	/**
	 * Checks if is allow default context.
	 *
	 * @return true, if is allow default context
	 */
	public boolean isAllowDefaultContext() {
		return allowDefaultContext;
	}

	/**
	 * Sets the allow default context.
	 *
	 * @param value
	 *            the new allow default context
	 */
	public void setAllowDefaultContext(boolean value) {
		allowDefaultContext = value;
	}

	/**
	 * Gets the contexts.
	 *
	 * @return An array of the contexts
	 */
	public String[] getContexts() {
		return contexts;
	}

	/**
	 * Sets the contexts.
	 *
	 * @param contexts
	 *            An array of all contexts which should be used for the route
	 *            searching. A context with the length zero means the default
	 *            context.
	 */
	public void setContexts(String[] contexts) {
		this.contexts = contexts;
	}

	/**
	 * Gets the landmark pois.
	 *
	 * @return An array list of all {@code LandmarkPOI} objects which should be
	 *         added to the route.
	 */
	public ArrayList<LandmarkPOI> getLandmarkPOIs() {
		return landmarkPOIs;
	}

	/**
	 * Sets the landmark pois.
	 *
	 * @param value
	 *            the new landmark pois
	 */
	public void setLandmarkPOIs(ArrayList<LandmarkPOI> value) {
		landmarkPOIs = value;
	}

	/**
	 * Gets the tag.
	 *
	 * @return the tag
	 */
	public Object getTag() {
		return tag;
	}

	/**
	 * Sets the tag.
	 *
	 * @param tag
	 *            the new tag
	 */
	public void setTag(Object tag) {
		this.tag = tag;
	}

	/**
	 * Instantiates a new routes provider.
	 *
	 * @param activity
	 *            The activity application context. Typically the base activity
	 *            of your application.
	 * @param apiKey
	 *            The api key is the authentication information for the
	 *            servers.
	 */
	public RouteProvider(Activity activity, String apiKey) {
		// Route bundles and map files are read below the activity's cache directory.
		rootDir = activity.getCacheDir();
		this.apiKey = apiKey;
		this.activity = activity;
	}

	/**
	 * Gets the GPS reference.
	 *
	 * @return the GPS reference
	 */
	protected RouteGpsRef getGpsRef() {
		return gpsRef;
	}

	/**
	 * Gets the route points for the current loaded and calculated route.
	 *
	 * @return An instance of {@link RoutePoints} or null if no route has been
	 *         calculated yet.
	 */
	public synchronized RoutePoints getRoutePoints() {
		if (wayResult == null) {
			return null;
		}
		return wayResult.toRoutePoints();
	}

	/**
	 * Clean up.
	 */
	private synchronized void cleanUp() {
		loadedMaps.clear();
		// Emptying the list forces loadAllMaps to read the maps from disk again on the next
		// calculation, because it returns early while any map is loaded.
		System.gc();
	}

	/**
	 * Gets the distance between a GPS position and the current loaded route in
	 * meters.
	 *
	 * @param lat
	 *            The latitude part of the GPS position in degree.
	 * @param lon
	 *            The longitude part of the GPS position in degree.
	 * @param level
	 *            The level number to find the correct level.
	 *
	 * @return The distance between the given GPS position and the current
	 *         loaded route in meters.
	 */
	public synchronized float getDistanceToRoute(double lat, double lon,
			int level) {
		// Infinity means no route, so any distance threshold a caller uses treats the position as
		// off route.
		if (wayResult == null) {
			return Float.POSITIVE_INFINITY;
		}
		GeoPoint gpsPos = new GeoPoint(lat, lon, level);
		// A non-null wayResult means calcWay already loaded gpsRef, which createPos3D needs.
		Pos3D pos3d = createPos3D(gpsPos);
		return wayResult.getLines().getDistance(pos3d);
	}

	/**
	 * Gets all way contexts.
	 *
	 * @return An array list containing all contexts
	 * */
	protected ArrayList<String> getWayContexts() {
		ArrayList<String> list = new ArrayList<String>();
		for (String context : contexts) {
			list.add(context);
		}
		// The default context is tried last, after the explicit ones, and is added at most once.
		if (allowDefaultContext && !list.contains("")) {
			list.add("");
		}
		return list;
	}

	/**
	 * Load all maps of the first context which has maps for the current
	 * location.
	 *
	 * @return true, if successful
	 */
	private boolean loadAllMaps() {
		if (loadedMaps.size() != 0) {
			return true;
		}
		boolean result = false;
		TreeMap<Integer, RouteMap> mapsById = new TreeMap<Integer, RouteMap>();
		// The counter only grows while files are found, and the loop stops after the first context
		// with maps, so each context starts at 1.
		int i = 1;
		nextContext: for (String context : getWayContexts()) {
			boolean found = false;
			while (true) {
				// Context "A" gives the names Map_A_1, Map_A_2 and so on; the default context
				// gives Map1, Map2.
				String tmp = context.length() != 0 ? '_' + context + '_' : "";
				File file = new File(rootDir, "Location_" + locationID
						+ "/ROUTES/Map" + tmp + i);
				if (!file.exists()) {
					// Numbering must have no gaps: if Map_A_1 and Map_A_2 exist but Map_A_3 does
					// not, two maps are loaded.
					if (found) {
						break;
					}
					// A context without a first map file is skipped and the next context is tried.
					continue nextContext;
				}
				i++;
				Deserializer deserializer = new Deserializer(file);
				RouteMap map = new RouteMap();
				if (!map.deserialize(deserializer)) {
					deserializer.close();
					return false;
				}
				loadedMaps.add(map);
				mapsById.put(map.getId(), map);
				deserializer.close();
				found = true;
				result = true;
				currentContext = context;
			}
			// Only the first context that has maps is loaded, and currentContext records which one
			// it was.
			break;
		}
		// Links are resolved only after every map is read, because a link may point into a map
		// that is loaded later.
		for (RouteMap map : loadedMaps) {
			for (RouteMapLink link : map.getMapLinks()) {
				link.setStartVertex(map.getVerticesByID().get(
						link.getStartVertexID()));
				RouteMap destMap = mapsById.get(link.getDestMapID());
				link.setEndVertex(destMap.getVerticesByID().get(
						link.getEndVertexID()));
			}
		}
		return result;
	}

	/**
	 * Reset all vertices.
	 */
	private void resetAllVertices() {
		// Infinity marks a vertex as not reached yet; this must run before each search because
		// vertices keep the state of the previous leg.
		for (RouteMap map : loadedMaps) {
			map.changed = false;
			for (RouteVertex vertex : map.getVertices()) {
				vertex.tag = null;
				vertex.predecessor = null;
				vertex.distance = Float.POSITIVE_INFINITY;
			}
		}
	}

	/**
	 * Gets the angle in degree of the route line which is nearest to the given
	 * position.
	 *
	 * @param lat
	 *            The lat
	 * @param lon
	 *            The lon
	 * @param level
	 *            The level
	 * @return The angle in degree of the nearest route line or 0.0, if no
	 *         route or no matching line is available
	 */
	public double getAngleInDegreeAt(double lat, double lon, int level) {
		if (wayResult == null) {
			return 0.0;
		}
		RouteGpsRef gpsRef = getGpsRef();
		if (gpsRef == null) {
			return 0.0;
		}
		GeoPoint gpsPos = new GeoPoint(lat, lon);
		Pos2D pos1 = MapTileSystem.latLongToLocationPos(gpsPos,
				gpsRef.toGpsPos());
		// The level is scaled by 3 to match the z values used for vertices, as in createPos3D.
		Pos3D pos2 = new Pos3D(pos1.x, pos1.y, level * 3);
		Line3D line = wayResult.getLines().getBestLine(pos2);
		if (line == null) {
			return 0.0;
		}

		// The result is in degrees from -180 to 180, pointing from pos2 to pos1: pos1 (0,1) and
		// pos2 (0,0) give 90.
		float dx = line.pos1.x - line.pos2.x;
		float dy = line.pos1.y - line.pos2.y;
		double angle = Math.atan2(dy, dx) * 180 / Math.PI;

		return angle;
	}

	/**
	 * Gets the nearest allowed position on the current route graph for the
	 * given input GPS position
	 *
	 * @param lat
	 *            The lat
	 * @param lon
	 *            The lon
	 * @param level
	 *            The level
	 * @return The nearest allowed position on the current route graph or null
	 *         if there is no route generated yet.
	 */
	public GeoPoint getNearestPosOnRoute(double lat, double lon, int level) {
		if (wayResult == null) {
			return null;
		}
		RouteGpsRef gpsRef = getGpsRef();
		if (gpsRef == null) {
			return null;
		}
		GeoPoint gpsPos = new GeoPoint(lat, lon);
		Pos2D pos1 = MapTileSystem.latLongToLocationPos(gpsPos,
				gpsRef.toGpsPos());
		Pos3D pos2 = new Pos3D(pos1.x, pos1.y, level * 3);
		Line3D line = wayResult.getLines().getBestLine(pos2);
		if (line == null) {
			return null;
		}
		// The position is projected onto the nearest line, then converted back to latitude and
		// longitude.
		float relPos = line.getRelPosition(pos2);
		Pos3D pos3 = line.getPercentagePos(relPos);
		if (pos3 == null) {
			return null;
		}
		gpsPos = MapTileSystem.locationPosToLatLong(pos3.x, pos3.y,
				gpsRef.toGpsPos());
		return gpsPos;
	}

	/**
	 * Gets the nearest vertex to the given Pos3D position.
	 *
	 * @param x
	 *            The X part of the search position Pos3D.
	 * @param y
	 *            The Y part of the search position Pos3D.
	 * @param z
	 *            The Z part of the search position Pos3D.
	 * @param maxDist
	 *            The max allowed distance.
	 * @return The nearest vertex or null if no vertex is found in the given
	 *         max. distance.
	 */
	private RouteVertex getNearestVertex(float x, float y, float z,
			float maxDist) {
		RouteVertex result = null;
		double dist;
		// Only maps whose rectangle holds the point and vertices on exactly the same z are
		// searched. The limit is inclusive, and on equal distances the later vertex wins.
		double minDist = (double) maxDist;
		for (RouteMap map : loadedMaps) {
			if (!map.getRect().contains(x, y)) {
				continue;
			}
			for (RouteVertex vertex : map.getVertices()) {
				if (vertex.getZ() != z) {
					continue;
				}
				dist = GeoMath.distance(x, y, vertex.getX(), vertex.getY());
				if (dist > minDist) {
					continue;
				}
				minDist = dist;
				result = vertex;
			}
		}
		return result;
	}

	/**
	 * Calc ways for all vertices within a map.
	 *
	 * @param map
	 *            the map
	 */
	private void calcWays(RouteMap map) {
		RouteVertex vertex;
		// This is a Dijkstra search within one map: all vertices are queued, and the smallest
		// distance is popped first.
		RoutePriorityQueue q = new RoutePriorityQueue();
		for (RouteVertex v : map.getVertices()) {
			q.push(v);
		}
		float dv;
		RouteVertex vs;
		while (q.size() != 0) {
			vertex = q.pop();
			// Once the smallest remaining distance is infinite, no further vertex is reachable, so
			// the search stops.
			if ((vertex == null) || (vertex.distance == Float.POSITIVE_INFINITY)) {
				break;
			}
			for (RouteEdge e : vertex.getEdges()) {
				vs = e.getEndVertex();
				dv = e.getCosts();
				if (dv == Float.POSITIVE_INFINITY) {
					continue;
				}
				dv = vertex.distance + dv;
				// Only a strict improvement updates a vertex; the negated test also skips NaN.
				if (!(vs.distance > dv)) {
					continue;
				}
				// The queue index is taken before the distance changes, then update repositions
				// that entry.
				int i = q.indexOf(vs);
				vs.distance = dv;
				vs.predecessor = vertex;
				q.update(i);
			}
		}
	}

	/**
	 * Calc ways for all vertices within all loaded maps.
	 */
	private void calcWays() {
		// Maps are searched in turn and distances are pushed across map links until no link
		// improves any vertex.
		boolean changed;
		do {
			changed = false;
			for (RouteMap map : loadedMaps) {
				if (!map.changed) {
					continue;
				}
				map.changed = false;
				calcWays(map);
				for (RouteMapLink link : map.getMapLinks()) {
					// The 0.1 margin stops endless rounds from float rounding: an end at 10.05
					// against a start plus cost of 10.0 is left alone.
					if (!(link.getEndVertex().distance - 0.1 > link
							.getStartVertex().distance + link.getCosts())) {
						continue;
					}
					link.getEndVertex().distance = link.getStartVertex().distance
							+ link.getCosts();
					link.getEndVertex().predecessor = link.getStartVertex();
					link.getEndVertex().map.changed = true;
					changed = true;
				}
			}
		} while (changed);
	}

	/**
	 * Creates the way lines for the given route data.
	 *
	 * @param wayResult
	 *            the way result
	 * @return the array list
	 */
	protected static ArrayList<Line3D> createWayLines(WayResult wayResult) {
		ArrayList<Line3D> result = new ArrayList<Line3D>();
		WayPoint wp1, wp2;
		// n way points give n-1 lines; line i joins way points i and i+1, which addLandmarkPOIs
		// relies on.
		for (int i = 0, size = wayResult.getWayPoints().size(); i < size - 1; i++) {
			wp1 = wayResult.getWayPoints().get(i);
			wp2 = wayResult.getWayPoints().get(i + 1);
			result.add(new Line3D(wp1, wp2));
		}
		return result;
	}

	/**
	 * Adds the a way point to the WayResult instance.
	 *
	 * @param wayResult
	 *            the way result
	 * @param index
	 *            the index
	 * @param pos
	 *            the position
	 * @return the way point
	 */
	protected static WayPoint addWayPoint(WayResult wayResult, int index,
			Pos3D pos) {
		// The new point goes between index and index+1, taking z from the earlier point so it
		// stays on that level.
		WayPoint wp1 = wayResult.getWayPoints().get(index);
		WayPoint wp2 = wayResult.getWayPoints().get(index + 1);
		WayPoint wp = new WayPoint();
		wp.setX(pos.getX());
		wp.setY(pos.getY());
		wp.setZ(wp1.z);
		wp1.setNextWayPoint(wp);
		wp.setPrevWayPoint(wp1);
		wp.setNextWayPoint(wp2);
		wp2.setPrevWayPoint(wp);
		wayResult.getWayPoints().add(index + 1, wp);
		return wp;
	}

	/**
	 * Adds the landmark pois.
	 *
	 * @param wayResult
	 *            the routes data
	 * @param landmarkPOI
	 *            the landmark poi
	 * @param passPOIIds
	 *            the passed POI identifiers
	 * @param lines
	 *            the lines
	 * @return true, if successful
	 */
	protected static boolean addLandmarkPOIs(WayResult wayResult,
			LandmarkPOI landmarkPOI, HashSet<UUID> passPOIIds,
			ArrayList<Line3D> lines) {
		// Each POI is placed at most once per route.
		if (passPOIIds.contains(landmarkPOI.uid)) {
			return false;
		}
		double dist = 1000000000;
		int lineIndex = -1;
		Pos3D pos3D = landmarkPOI.pos3D;
		double tmp;
		WayPoint wp1, wp2;
		for (int i = 0; i < lines.size(); i++) {
			wp1 = wayResult.getWayPoints().get(i);
			wp2 = wayResult.getWayPoints().get(i + 1);
			// Only lines with both ends on the POI's level are considered; on equal distances the
			// later line wins.
			if ((wp1.getZ() != pos3D.getZ()) || (wp2.getZ() != pos3D.getZ())) {
				continue;
			}
			tmp = lines.get(i).distanceTo(pos3D);
			if (tmp > dist) {
				continue;
			}
			dist = tmp;
			lineIndex = i;
		}
		// A POI more than 0.5 from every candidate line is not added; this also covers lineIndex
		// staying -1.
		if (dist > 0.5) {
			return false;
		}
		WayPoint wp = addWayPoint(wayResult, lineIndex, pos3D);
		wp.setLandmarkPOI(landmarkPOI);
		passPOIIds.add(landmarkPOI.uid);
		return true;
	}

	/**
	 * Adds all valid landmark pois.
	 *
	 * @param wayResult
	 *            the way result
	 */
	private void addLandmarkPOIs(WayResult wayResult) {
		HashSet<UUID> uids = new HashSet<UUID>();
		ArrayList<Line3D> lines = createWayLines(wayResult);
		for (LandmarkPOI poi : landmarkPOIs) {
			if (addLandmarkPOIs(wayResult, poi, uids, lines)) {
				// Lines are rebuilt after an insertion because every later way point index has
				// shifted by one.
				lines = createWayLines(wayResult);
			}
		}
	}

	/**
	 * Creates the way result.
	 *
	 * @param vertex
	 *            the vertex
	 * @return the way result
	 */
	private WayResult createWayResult(RouteVertex vertex) {
		// The walk runs from the end vertex back along its predecessors, inserting at the front,
		// so the list ends up ordered start to end.
		WayResult wayResult = new WayResult(gpsRef);
		wayResult.context = currentContext;
		WayPoint wp;
		float lastZ = 0;
		float v;
		WayLevelChangeKind lastLevelChangeKind;
		while (vertex != null) {
			v = vertex.getZ();
			// lastZ belongs to the following point on the route, so the kind describes the change
			// to the next point; the end point is compared with 0.
			if (lastZ == v) {
				lastLevelChangeKind = WayLevelChangeKind.None;
			} else if (lastZ >= v) {
				lastLevelChangeKind = WayLevelChangeKind.Up;
			} else {
				lastLevelChangeKind = WayLevelChangeKind.Down;
			}
			wp = new WayPoint();
			wp.setLevelChangeKind(lastLevelChangeKind);
			wp.x = vertex.getX();
			wp.y = vertex.getY();
			wp.z = v;
			wayResult.getWayPoints().add(0, wp);
			vertex.tag = wp;
			// The start vertex stops the walk before its properties are copied.
			if (vertex.predecessor == null) {
				break;
			}
			for (String key : vertex.getPropertiesByKey().keySet()) {
				wp.getPropertiesByKey().put(key,
						vertex.getPropertiesByKey().get(key));
			}
			lastZ = v;
			vertex = vertex.predecessor;
		}
		return wayResult;
	}

	/**
	 * Load gps ref.
	 *
	 * @return true, if successful
	 */
	protected boolean loadGpsRef() {
		// Loaded once per location and cached; if it cannot be read, it stays null and the next
		// call tries again.
		if ((gpsRef != null) && (gpsRefLocationID == locationID)) {
			return true;
		}
		File file = new File(rootDir, "Location_" + locationID
				+ "/ROUTES/GPSRef.dat");
		if (!file.exists()) {
			return false;
		}
		Deserializer deserializer = new Deserializer(file);
		gpsRef = new RouteGpsRef();
		gpsRefLocationID = locationID;
		if (!gpsRef.deserialize(deserializer)) {
			gpsRef = null;
		}
		deserializer.close();
		for (LandmarkPOI poi : landmarkPOIs) {
			poi.pos3D = null;
		}
		return gpsRef != null;
	}

	/**
	 * On way route result.
	 *
	 * @param result
	 *            the result
	 */
	private void onWayResult(final boolean result) {
		okay = result;
		if (thread == Thread.currentThread()) {
			thread = null;
		}
		// The listener is called on the UI thread and may be null; okay is stored before the call
		// is posted.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (routeProviderListener == null) {
					return;
				}
				routeProviderListener.onRouteCalced(RouteProvider.this, okay);
			}
		});
	}

	/**
	 * Calculate a route for the given list of GPS positions.
	 *
	 * @param gpsPosCollection
	 *            The list of the GPS positions which should be used to generate
	 *            the route.
	 * @return true if the router is not busy, the given list of GPS positions
	 *         is valid and the route could be calculated
	 */
	public boolean calcRoute(ArrayList<GeoPoint> gpsPosCollection) {
		// Returns false while an asynchronous calculation thread exists.
		if (thread != null) {
			return false;
		}
		this.gpsPosCollection = gpsPosCollection;
		if ((this.gpsPosCollection == null)
				|| (this.gpsPosCollection.size() < 2)) {
			return false;
		}
		for (GeoPoint gpsPos : this.gpsPosCollection) {
			if (gpsPos == null) {
				return false;
			}
		}
		GeoPoint gpsPos = this.gpsPosCollection.get(0);
		LocationProvider locProvider = new LocationProvider(activity, apiKey);
		locationID = locProvider.getLocationID(gpsPos.getLatitude(),
				gpsPos.getLongitude());
		// Only this failure path also notifies the listener.
		if (locationID <= 0) {
			onWayResult(false);
			return false;
		}
		// The whole calculation, including loading the maps, runs on the calling thread.
		boolean result = calcWay();
		cleanUp();
		if (!result) {
			return false;
		}
		return true;
	}

	/**
	 * Calculate a route for the given list of GPS positions.
	 *
	 * @param gpsPosCollection
	 *            The list of the GPS positions which should be used to generate
	 *            the route.
	 * @param listener
	 *            The listener {@link IRouteProviderListener} which should be
	 *            informed if the route calculation is ready.
	 * @return true if the router is not busy
	 */
	public boolean calcRouteAsync(ArrayList<GeoPoint> gpsPosCollection,
			IRouteProviderListener listener) {
		if (thread != null) {
			return false;
		}
		this.gpsPosCollection = gpsPosCollection;
		this.routeProviderListener = listener;
		// Input is checked inside the thread, so invalid input is reported through the listener
		// while this method still returns true.
		thread = new Thread() {
			public void run() {
				ArrayList<GeoPoint> gpsPosCollection = RouteProvider.this.gpsPosCollection;
				if ((gpsPosCollection == null) || (gpsPosCollection.size() < 2)) {
					onWayResult(false);
					return;
				}
				for (GeoPoint gpsPos : gpsPosCollection) {
					if (gpsPos == null) {
						onWayResult(false);
						return;
					}
				}
				GeoPoint gpsPos = gpsPosCollection.get(0);
				LocationProvider locProvider = new LocationProvider(activity,
						apiKey);
				locationID = locProvider.getLocationID(gpsPos.getLatitude(),
						gpsPos.getLongitude());
				if (locationID <= 0) {
					onWayResult(false);
					return;
				}
				boolean result = calcWay();
				cleanUp();
				onWayResult(result);
			}
		};
		thread.start();
		return true;
	}

	/**
	 * Calculate a route for a start and a end GPS position.
	 *
	 * @param startLat
	 *            The start lat.
	 * @param startLon
	 *            The start lon.
	 * @param startLevel
	 *            The start level.
	 * @param endLat
	 *            The end lat.
	 * @param endLon
	 *            The end lon.
	 * @param endLevel
	 *            The end level.
	 * @param routeListener
	 *            The listener {@link IRouteProviderListener} which should be
	 *            informed if the route calculation is ready.
	 * @return true if the router is not busy
	 */
	public boolean calcRouteAsync(double startLat, double startLon,
			int startLevel, double endLat, double endLon, int endLevel,
			IRouteProviderListener routeListener) {
		ArrayList<GeoPoint> list = new ArrayList<GeoPoint>();
		list.add(new GeoPoint(startLat, startLon, startLevel));
		list.add(new GeoPoint(endLat, endLon, endLevel));
		return calcRouteAsync(list, routeListener);
	}

	/**
	 * Creates the pos3 d.
	 *
	 * @param gpsPos
	 *            the GPS position
	 * @return the Pos3D
	 */
	private Pos3D createPos3D(GeoPoint gpsPos) {
		// gpsRef must already be loaded. The level is multiplied by 3, so level 2 gives z = 6.
		Pos2D pos1 = MapTileSystem.latLongToLocationPos(gpsPos,
				gpsRef.toGpsPos());
		return new Pos3D(pos1.x, pos1.y, gpsPos.getLevel() * 3);
	}

	/**
	 * Update landmark poi.
	 *
	 * @param landmarkPOI
	 *            The landmark poi to update
	 */
	private void updateLandmarkPOI(LandmarkPOI landmarkPOI) {
		// pos3D is computed once per loaded GPS reference; later changes to latitude, longitude
		// or level of the POI are ignored.
		if ((landmarkPOI.pos3D != null)) {
			return;
		}
		GeoPoint gpsPos = new GeoPoint(landmarkPOI.latitude,
				landmarkPOI.longitude);
		Pos2D pos = MapTileSystem.latLongToLocationPos(gpsPos,
				gpsRef.toGpsPos());
		landmarkPOI.pos3D = new Pos3D(pos.x, pos.y, landmarkPOI.level * 3);
	}

	/**
	 * Calc way.
	 *
	 * @return true, if successful
	 */
	private boolean calcWay() {
		// Because cleanUp empties loadedMaps after every calculation, this update runs before each
		// route is read.
		if (loadedMaps.size() == 0) {
			BundleUpdater updater = new BundleUpdater(rootDir);
			updater.add("ROUTES", 1, locationID);
			updater.loadBundles();
		}
		if (!loadAllMaps()) {
			return false;
		}
		if (!loadGpsRef()) {
			return false;
		}
		WayResult wayResult = null;
		// Each consecutive pair of positions is one leg, so 3 positions give 2 legs; each end must
		// lie within 50 of a vertex on its level.
		for (int i = 0; i < gpsPosCollection.size() - 1; i++) {
			GeoPoint gpsPos1 = gpsPosCollection.get(i);
			GeoPoint gpsPos2 = gpsPosCollection.get(i + 1);
			if (gpsPos1 == null) {
				return false;
			}
			if (gpsPos2 == null) {
				return false;
			}
			Pos3D pos1 = createPos3D(gpsPos1);
			Pos3D pos2 = createPos3D(gpsPos2);
			RouteVertex startVertex = getNearestVertex(pos1.getX(),
					pos1.getY(), pos1.getZ(), 50.0f);
			if (startVertex == null) {
				return false;
			}
			RouteVertex endBestVertex = getNearestVertex(pos2.getX(),
					pos2.getY(), pos2.getZ(), 50.0f);
			if (endBestVertex == null) {
				return false;
			}
			for (LandmarkPOI poi : landmarkPOIs) {
				updateLandmarkPOI(poi);
			}
			// Each leg is a fresh search from its start vertex, so earlier distances and
			// predecessors must be cleared.
			resetAllVertices();
			startVertex.distance = 0;
			startVertex.map.changed = true;
			calcWays();
			if (endBestVertex.distance == Float.POSITIVE_INFINITY) {
				return false;
			}
			WayResult chunkWayResult = createWayResult(endBestVertex);
			if (wayResult == null) {
				wayResult = chunkWayResult;
			} else {
				if (chunkWayResult.getWayPoints().size() == 0) {
					continue;
				}
				WayPoint wayPoint = chunkWayResult.getWayPoints().get(0);
				// The first point of every leg after the first is marked as a stop with the leg's
				// index, so with 3 positions the second leg's start gets index 1.
				wayPoint.setStop(true);
				wayPoint.setStopIndex(i);
				wayResult.append(chunkWayResult);
			}
		}
		// Landmarks are inserted before linking and distance calculation, so they are included in
		// both.
		addLandmarkPOIs(wayResult);
		wayResult.linkWayPoints();
		wayResult.calcDistances();
		wayResult.setRelPos();
		this.wayResult = wayResult;
		return true;
	}
}
