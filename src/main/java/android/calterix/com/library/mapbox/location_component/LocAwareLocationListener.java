/*
 * Callback that receives each position fix as latitude, longitude and level number.
 */
package android.calterix.com.library.mapbox.location_component;

public interface LocAwareLocationListener {

	public void positionReceived(double latitude, double longitude, int level);
}
