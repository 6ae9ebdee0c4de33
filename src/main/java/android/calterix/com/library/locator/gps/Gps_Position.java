/*
 * Turns one GPS scan result into a position record. The fix's latitude and longitude become
 * cartesian x and y through MapTileSystem, and the record also keeps the fix accuracy, the
 * orientation passed in and a timestamp.
 */
package android.calterix.com.library.locator.gps;

import android.calterix.com.library.locator.math.CartesianPos;
import android.calterix.com.library.locator.math.MapTileSystem;

import java.util.Date;

public class Gps_Position {
	public double x;

	public double y;

	public double result = 0d;
	public float accuracyInMeters = 0f;
	public double orientationInDegree;
	public long tactID;
	public Date timestamp;

	public Gps_Position(Gps_ScanResult scanResult, double orientationInDegree) {
		CartesianPos pos = MapTileSystem.latLongToCartesianPos(scanResult.getScan().getLatitude(),
				scanResult.getScan().getLongitude());
		x = pos.x;
		y = pos.y;
		this.accuracyInMeters =  scanResult.getScan().getAccuracy();
		long scanTime = scanResult.getScan().getTime() ;
		long resultTime = scanResult.timestamp;
		// The timestamp is the earlier of two times: the fix time from the Location and the time
		// the scan result was stored. For example, a fix at 1000 ms stored at 1200 ms gives 1000
		// ms.
		if ( scanTime < resultTime) {
			timestamp = new Date(scanTime);
		}
		else {
			timestamp = new Date(resultTime);
		}
		this.orientationInDegree = orientationInDegree;
	}
}
