package com.calterix.routes;

import com.calterix.geoitems.Pos3D;

import java.util.TreeMap;

/**
 * The Class WayPoint.
 */
class WayPoint extends Pos3D {

	/**
	 * The previous way point.
	 */
	private WayPoint prevWayPoint;

	/**
	 * The next way point.
	 */
	private WayPoint nextWayPoint;

	/**
	 * The level change kind.
	 */
	private WayLevelChangeKind levelChangeKind = WayLevelChangeKind.None;

	/**
	 * The distance to start in meters.
	 */
	private float distanceToStartInMeters = 0.0f;

	/**
	 * The properties by key.
	 */
	private TreeMap<String, String> propertiesByKey = new TreeMap<String, String>();

	/** The rel pos. */
	private float relPos = 0;

	/**
	 * Indicates if the way point is a stop.
	 */
	private boolean stop = false;

	/**
	 * The stop index.
	 */
	private int stopIndex = -1;

	/** The landmark poi. */
	private LandmarkPOI landmarkPOI;

	/**
	 * Instantiates a new way point.
	 */
	public WayPoint() {

	}

	/**
	 * Gets the stop index.
	 *
	 * @return the stop index
	 */
	public int getStopIndex() {
		// Stays -1 unless the point starts a leg after the first, then it holds that leg's index.
		return stopIndex;
	}

	/**
	 * Sets the stop index.
	 *
	 * @param stopIndex
	 *            the new stop index
	 */
	public void setStopIndex(int stopIndex) {
		this.stopIndex = stopIndex;
	}

	/**
	 * Checks if is stop.
	 *
	 * @return true, if is stop
	 */
	public boolean isStop() {
		// True only for the first point of each leg after the first.
		return stop;
	}

	/**
	 * Sets the stop.
	 *
	 * @param stop
	 *            the new stop
	 */
	public void setStop(boolean stop) {
		this.stop = stop;
	}

	/**
	 * Gets the landmark poi.
	 *
	 * @return the landmark poi
	 */
	public LandmarkPOI getLandmarkPOI() {
		// Null unless a landmark POI was inserted at this point.
		return landmarkPOI;
	}

	/**
	 * Sets the landmark poi.
	 *
	 * @param landmarkPOI
	 *            the new landmark poi
	 */
	public void setLandmarkPOI(LandmarkPOI landmarkPOI) {
		this.landmarkPOI = landmarkPOI;
	}

	/**
	 * Gets the rel pos.
	 *
	 * @return the rel pos
	 */
	public float getRelPos() {
		return relPos;
	}

	/**
	 * Sets the rel pos.
	 *
	 * @param relPos
	 *            the new rel pos
	 */
	public void setRelPos(float relPos) {
		this.relPos = relPos;
	}

	/**
	 * Gets the next way point.
	 *
	 * @return the next way point
	 */
	public WayPoint getNextWayPoint() {
		return nextWayPoint;
	}

	/**
	 * Sets the next way point.
	 *
	 * @param nextWayPoint
	 *            the new next way point
	 */
	public void setNextWayPoint(WayPoint nextWayPoint) {
		this.nextWayPoint = nextWayPoint;
	}

	/**
	 * Gets the prev way point.
	 *
	 * @return the prev way point
	 */
	public WayPoint getPrevWayPoint() {
		return prevWayPoint;
	}

	/**
	 * Sets the prev way point.
	 *
	 * @param prevWayPoint
	 *            the new prev way point
	 */
	public void setPrevWayPoint(WayPoint prevWayPoint) {
		this.prevWayPoint = prevWayPoint;
	}

	/**
	 * Gets the level change kind.
	 *
	 * @return the level change kind
	 */
	public WayLevelChangeKind getLevelChangeKind() {
		// Compares this point's level with the following point's level; the last point is compared
		// with 0.
		return levelChangeKind;
	}

	/**
	 * Sets the level change kind.
	 *
	 * @param levelChangeKind
	 *            the new level change kind
	 */
	public void setLevelChangeKind(WayLevelChangeKind levelChangeKind) {
		this.levelChangeKind = levelChangeKind;
	}

	/**
	 * Gets the distance to start in meters.
	 *
	 * @return the distance to start in meters
	 */
	public float getDistanceToStartInMeters() {
		return distanceToStartInMeters;
	}

	/**
	 * Sets the distance to start in meters.
	 *
	 * @param distanceToStartInMeters
	 *            the new distance to start in meters
	 */
	public void setDistanceToStartInMeters(float distanceToStartInMeters) {
		this.distanceToStartInMeters = distanceToStartInMeters;
	}

	/**
	 * Gets the properties by key.
	 *
	 * @return the properties by key
	 */
	public TreeMap<String, String> getPropertiesByKey() {
		// Returns the live map, so changes by the caller affect this point.
		return propertiesByKey;
	}

	/**
	 * Sets the properties by key.
	 *
	 * @param propertiesByKey
	 *            the properties by key
	 */
	public void setPropertiesByKey(TreeMap<String, String> propertiesByKey) {
		// Stores the given map itself, so the caller and this point share it.
		this.propertiesByKey = propertiesByKey;
	}

}
