/*
 * Animates a map view to the current location's COORD position at zoom 18, and does nothing when
 * COORD is missing or empty.
 */
package ch.sbb.oevnavi.map;

import ch.sbb.oevnavi.data.AppLocation;

import com.calterix.geoitems.GeoPoint;
import com.calterix.map.MapView;
import com.calterix.onlinedb.OnlinePos;

public class MapTools {

	public static void animateToMapCentre(MapView mapView) {

		AppLocation appLocation = AppLocation.getInstance(mapView.getContext());
		String strPos = appLocation.info.getProperty("COORD");
		if (strPos == null || strPos.length() == 0) {
			return;
		}

		// OnlinePos parses the COORD string into latitude and longitude.
		OnlinePos onlinePos = new OnlinePos(strPos);

		mapView.animateTo(new GeoPoint(onlinePos.latitude, onlinePos.longitude,
				0), 18);
	}
}
