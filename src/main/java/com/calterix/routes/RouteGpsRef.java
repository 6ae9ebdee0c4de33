/*
 * Holds the geographic reference point of a route, read from a serialized record and turned into a
 * GeoPoint for map projection.
 */
package com.calterix.routes;

import com.calterix.geoitems.Deserializer;
import com.calterix.geoitems.GeoPoint;
import com.calterix.geoitems.HashTools;

import java.io.IOException;

class RouteGpsRef {
	private static final int OBJ_HASH_ID = HashTools.GetHash("RouteGPSRef");
	public final short THIS_SERIALIZE_VERSION = 1;
	
	private double latitude;
	private double longitude;
	
	public RouteGpsRef() {

	}
	
	public RouteGpsRef(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
	
	/**
	 * Runs under the object's lock; returns false on a hash mismatch or an IOException, and in the
	 * latter case latitude may already have been replaced.
	 */
	public synchronized boolean deserialize(Deserializer ds){

		try{
			if (ds.readAndTestObjectHashID(OBJ_HASH_ID) == false) return false;
			
			ds.readVersion();
			this.latitude = ds.readDouble();
			this.longitude = ds.readDouble();
			
			return true;
		} catch (IOException e) {
			return false;
		}
		
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
	
	public GeoPoint toGpsPos(){
		return new GeoPoint(this.latitude, this.longitude);
	}
}
