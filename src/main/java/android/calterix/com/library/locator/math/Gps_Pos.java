/*
 * Mutable latitude, longitude and altitude triple; only the Location constructor sets altitude,
 * and the others leave it at 0.0.
 */
package android.calterix.com.library.locator.math;

import android.location.Location;

public class Gps_Pos {
	public double latitude=0.0;
	public double longitude=0.0;
	public double altitude=0.0;
	
	public Gps_Pos(double latitude, double longitude) {
		this.latitude=latitude;
		this.longitude=longitude;
	}
	
	public Gps_Pos(Location theLocation) {
	   latitude=theLocation.getLatitude();
	   longitude=theLocation.getLongitude();
	   altitude=theLocation.getAltitude();	   
	}
	public Gps_Pos(){
		
	}
}
