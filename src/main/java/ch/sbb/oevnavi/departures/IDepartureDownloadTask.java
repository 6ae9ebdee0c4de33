/*
 * Callback through which DepartureDownloadTask delivers its parsed departure list.
 */
package ch.sbb.oevnavi.departures;

import com.calterix.geoitems.GeoItem;

import java.util.ArrayList;

public interface IDepartureDownloadTask {
	void onDepartures(ArrayList<GeoItem> deps);
	
}
