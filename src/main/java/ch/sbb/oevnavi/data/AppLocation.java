/*
 * Holds everything AppData.initWith files under one station: its info item, and lists of POIs,
 * floors, keywords, lifts, stairs, escalators, construction areas and inst posts. Static accessors
 * keep the current location and a routing deep link on the application object. init runs once the
 * category map is complete and flags a POI as NEARBY when its category allows it. The lookup
 * methods search POI properties that hold semicolon-separated ID lists.
 */
package ch.sbb.oevnavi.data;

import android.content.Context;

import ch.sbb.oevnavi.GlobalData;
import ch.sbb.oevnavi.deepLinking.RoutingDeepLink;

import com.calterix.geoitems.GeoItem;
import com.calterix.onlinedb.OnlinePos;
import com.calterix.onlinedb.OnlinePosCollection;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class AppLocation {
    public static void setInstance(Context context, AppLocation loc) {

        ((GlobalData)context.getApplicationContext()).setAppLocation(loc);
    }

    public static AppLocation getInstance(Context context) {
        return ((GlobalData)context.getApplicationContext()).getAppLocation();
    }

    public static void setRoutingDeepLink(Context context, RoutingDeepLink deepLink) {
        ((GlobalData)context.getApplicationContext()).deepLink = deepLink;
    }

    public GeoItem info;
    public ArrayList<GeoItem> pois = new ArrayList<GeoItem>();
    public TreeMap<String, GeoItem> poisById = new TreeMap<String, GeoItem>();
    public ArrayList<GeoItem> instPosts = new ArrayList<GeoItem>();
    public ArrayList<GeoItem> floors = new ArrayList<GeoItem>();
    public ArrayList<GeoItem> keywords = new ArrayList<GeoItem>();
    public ArrayList<GeoItem> lifts = new ArrayList<GeoItem>();
    public ArrayList<GeoItem> constructionAreas = new ArrayList<GeoItem>();
    public ArrayList<GeoItem> stairs = new ArrayList<GeoItem>();
    public ArrayList<GeoItem> escalators = new ArrayList<GeoItem>();
    public boolean isActive;

    /**
     * Parses the POI's LANDMARKPOINTS into an OnlinePosCollection and reads each position's
     * latitude, longitude and level. A null or empty property returns before any parsing.
     */
    private void addLandmarkPOIs(GeoItem poi) {

        String landmarkPoints = poi.getProperty("LANDMARKPOINTS");

        if ((landmarkPoints == null) || (landmarkPoints.length() == 0))
            return;

        OnlinePosCollection
                coll = new OnlinePosCollection(landmarkPoints);

        for (OnlinePos pos : coll) {
            double posLat = pos.latitude;
            double posLng = pos.longitude;
            int posAlt = pos.level;

            String name = poi.getProperty("NAME");
        }
    }

    /**
     * Called by AppData.initWith after all items are filed. It handles landmarks first and nearby
     * flags second.
     */
    public void init(TreeMap<String, GeoItem> categoryByUID) {
        createLandmarks();
        createNearby(categoryByUID);
    }

    private void createLandmarks() {
        for (GeoItem poi : pois) {
            addLandmarkPOIs(poi);
        }
    }

    private void createNearby(TreeMap<String, GeoItem> categoryByUID) {
        for (GeoItem poi : pois) {
            String cat = poi.getProperty("CATEGORY");
            if (cat != null && cat.length() != 0) {
                // The category is lower-cased to match the keys AppData stores in categoryByUID. A
                // CATEGORY that is missing, empty or unknown leaves the POI unchanged.
                if (categoryByUID.containsKey(cat.toLowerCase())) {
                    GeoItem category = categoryByUID.get(cat.toLowerCase());
                    String nearby = category.getProperty("VALID_NEARBY");

                    // Only adds NEARBY=TRUE and never removes it, so calling this again cannot
                    // clear the flag.
                    if (nearby.equalsIgnoreCase("TRUE")) {
                        poi.addProperty("NEARBY", "TRUE");
                    }
                }
            }

        }
    }

    /**
     * Matches against the POI's PL list, for example "A1;b2" matches "B2" because the comparison
     * ignores case. It returns the first match, and returns null when nothing matches or an
     * exception is thrown.
     */
    public GeoItem poiForExternalID(String externalID) {

        try {
            for (GeoItem poi : pois) {
                String pIds = poi.getProperty("PL");

                if (pIds.equalsIgnoreCase(""))
                    continue;

                String[] ids = pIds.split(";");

                for (String id : ids) {
                    if (id.equalsIgnoreCase(externalID)) {
                        return poi;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public RoutingDeepLink getDeepLink(Context context) {
        try {
            return ((GlobalData)(context.getApplicationContext())).deepLink;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Same as poiForExternalID but for any property key. Exceptions are not caught here.
     */
    public GeoItem getPoiForKey(String key, String poiID) {
        for (GeoItem poi : pois) {
            String pIds = poi.getProperty(key);

            if (pIds.equalsIgnoreCase(""))
                continue;

            String[] ids = pIds.split(";");

            for (String id : ids) {
                if (id.equalsIgnoreCase(poiID)) {
                    return poi;
                }
            }
        }

        return null;
    }

    /**
     * Collects every matching POI in list order. A POI whose list repeats the ID, such as "x;X",
     * is added once for each match.
     */
    public List<GeoItem> getPoisForKey(String key, String poiID) {
        List<GeoItem> pois = new ArrayList<>();

        for (GeoItem poi : this.pois) {
            String pIds = poi.getProperty(key);

            if (pIds.equalsIgnoreCase(""))
                continue;

            String[] ids = pIds.split(";");

            for (String id : ids) {
                if (id.equalsIgnoreCase(poiID)) {
                    pois.add(poi);
                }
            }
        }

        return pois;
    }
}
