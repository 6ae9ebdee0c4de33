package android.calterix.com.library.locator;

import android.os.Bundle;

/**
 * Defines a data structure that represents a physical position.
 * 
 */
public class Location {

	/**
	 * Immutable except for the extras Bundle, which getExtras hands out directly.
	 */
	final private double latitude;
	final private double longitude;
	final private long timestamp;
	final private float accuracyInMeters;
	final private int posSourceKind;
	final private int level;
	final private double orientationInDegree;
	final private Bundle bundle;

	/**
	 * Constructs a location based on the given values
	 * 
	 * @param latitude
	 *            the latitudinal value
	 * @param longitude
	 *            the longitudinal value
	 * @param dimID
	 *            the position specific level; -1000 is stored as 0
	 * @param orientationInDegree
	 *            the orientation in degrees
	 * @param accuracyInMeters
	 *            the precision of the current value in meters
	 * @param positionSourceKind
	 *            the kind of positioning source
	 * @param timestamp
	 *            the timestamp of creation
	 * @param bundle
	 *            additional extras, may be null
	 */
	public Location(double latitude, 
			double longitude, 
			int dimID, 
			double orientationInDegree, 
			float accuracyInMeters, 
			int positionSourceKind, 
			long timestamp,
			Bundle bundle) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.timestamp = timestamp;
		this.accuracyInMeters = accuracyInMeters;
		this.posSourceKind = positionSourceKind;
		// The mapping also holds for copies: copy passes the stored level back in, and 0 stays 0.
		if (dimID == -1000) {
			this.level = 0;
		} else {
			this.level = dimID;
		}
		this.orientationInDegree = orientationInDegree;
		this.bundle = bundle;
	}
	
	/**
	 * Constructs a new invalid location
	 */
	protected Location() {
		this.latitude = 0.;
		this.longitude = 0.;
		// A zero timestamp is what isValid treats as invalid, so real locations need a nonzero
		// time.
		this.timestamp = 0;
		this.accuracyInMeters = 0.f;
		this.posSourceKind = 0;
		this.level = 0;
		this.orientationInDegree = 0.;
		this.bundle = null;
	}

	@Override
	public Object clone() {
		return copy();
	}

	/**
	 * Creates an independent copy of this object
	 * 
	 */
	private Location copy()
	{
		// Cloning the Bundle gives the copy its own key map; Bundle.clone is shallow, so the
		// values are still shared.
		if ( this.bundle == null )
			return new Location(this.latitude, this.longitude, this.level, this.orientationInDegree, this.accuracyInMeters, this.posSourceKind, this.timestamp, null);
		else
			return new Location(this.latitude, this.longitude, this.level, this.orientationInDegree, this.accuracyInMeters, this.posSourceKind, this.timestamp, (Bundle)this.bundle.clone());
	}
	
	/**
	 * Returns kind of positioning source
	 * 
	 * @return position source
	 */
	public int getPosSourceKind() {
		return this.posSourceKind;
	}
	
	/**
	 * Returns accuracy that describes the current quality of positioning in meters.
	 * 
	 * @return accuracy
	 */
	public float getAccuracyInMeters() {
		return this.accuracyInMeters;
	}

	/**
	 * Returns latitude
	 * 
	 * @return latitude
	 */
	public double getLatitude() {
		return this.latitude;
	}

	/**
	 * Returns longitude
	 * 
	 * @return longitude
	 */
	public double getLongitude() {
		return this.longitude;
	}

	/**
	 * Returns the timestamp of the position
	 * 
	 * @return time
	 */
	public long getTime() {
		return this.timestamp;
	}

	/**
	 * Returns level of position
	 * 
	 * @return level of position
	 */
	public int getLevel() {
		return this.level;
	}

	/**
	 * @return is location valid or not
	 */
	public boolean isValid() {
		// Only the timestamp decides validity, so a fix at latitude 0, longitude 0 with a real
		// time counts as valid.
		return (this.timestamp != 0);
	}
	
	/**
	 * @return orientationInDegree of location
	 */
	public double getOrientationInDegree() {
		return this.orientationInDegree;
	}
	

	public Bundle getExtras() { return this.bundle; }

}
