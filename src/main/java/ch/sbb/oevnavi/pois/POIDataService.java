/*
 * Finds the category GeoItem for a POI reference id. The id is lowercased to look the POI up in
 * AppLocation's poisById, and the POI's lowercased CATEGORY then keys AppData's categoryByUID.
 * Null is returned when no POI matches, or when the category is not in that map.
 */
package ch.sbb.oevnavi.pois;

import android.content.Context;

import ch.sbb.oevnavi.data.AppData;
import ch.sbb.oevnavi.data.AppLocation;

import com.calterix.geoitems.GeoItem;

public class POIDataService {
    public static GeoItem categoryForPOIRef(Context ctx, String refId) {
        AppLocation appLocation = AppLocation.getInstance(ctx);
        AppData data = AppData.getInstance(ctx);

        // Lookup is by the lowercased id, for example "ABC" is looked up as "abc".
        if (appLocation.poisById.containsKey(refId.toLowerCase())) {
            GeoItem poi = appLocation.poisById.get(refId.toLowerCase());
            String category = poi.getProperty("CATEGORY").toLowerCase();
            return data.categoryByUID.get(category);
        }

        return null;
    }
}
