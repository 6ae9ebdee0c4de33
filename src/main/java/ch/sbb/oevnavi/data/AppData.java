/*
 * Builds the app's in-memory data model from one flat list of GeoItems and keeps it as a single
 * shared instance on the application object, reached through getInstance and setInstance. initWith
 * reads each item's KIND property and files the item into global lists or into a per-station
 * AppLocation. getLocationByID creates AppLocations on demand, so the items for one station can
 * arrive in any order. After every item is filed, each location is initialised with the finished
 * category map, and the location list is sorted.
 */
package ch.sbb.oevnavi.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import ch.sbb.oevnavi.GlobalData;

import com.calterix.geoitems.GeoItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeMap;

public class AppData {
    public static void setInstance(Context context, AppData data) {
        ((GlobalData)context.getApplicationContext()).setAppData(data);
    }

    public static AppData getInstance(Context context) {
        return ((GlobalData)context.getApplicationContext()).getAppData();
    }


    /**
     * Both location containers are filled only through getLocationByID, so each key maps to one
     * AppLocation, and that object appears exactly once in locations.
     */
    public TreeMap<String, AppLocation> locationByLocationID = new TreeMap<String, AppLocation>();
    public ArrayList<AppLocation> locations = new ArrayList<AppLocation>();

    /**
     * Categories are kept twice: in arrival order here and keyed by lower-cased UID in
     * categoryByUID.
     */
    public ArrayList<GeoItem> categories = new ArrayList<GeoItem>();
    public TreeMap<String, GeoItem> categoryByUID = new TreeMap<String, GeoItem>();
    public ArrayList<GeoItem> subcategories = new ArrayList<GeoItem>();
    public ArrayList<GeoItem> intros = new ArrayList<GeoItem>();
    public ArrayList<GeoItem> features = new ArrayList<GeoItem>();

    public ArrayList<GeoItem> homeTiles = new ArrayList<GeoItem>();
    public ArrayList<GeoItem> locTiles = new ArrayList<GeoItem>();
    public ArrayList<GeoItem> shopTiles = new ArrayList<GeoItem>();

    public ArrayList<GeoItem> webAppUrl = new ArrayList<GeoItem>();

    public ArrayList<GeoItem> hints = new ArrayList<GeoItem>();

    public int revision;
    public GeoItem version = null;
    public GeoItem grabandrelax;

    /**
     * Both maps are keyed by a localization item's NAME. This one holds the item's ID and
     * stringsByKey holds its text; AppStrings chooses between them.
     */
    public TreeMap<String, String> stringIDsByKey = new TreeMap<String, String>();
    public TreeMap<String, String> stringsByKey = new TreeMap<String, String>();

    public AppData() {

    }

    /**
     * Fills this instance and returns it so the call can be chained. Items whose KIND matches none
     * of the branches are dropped.
     */
    public AppData initWith(Context context, ArrayList<GeoItem> items) {
        PackageInfo pinfo = null;
        // Stays "-" if the package info cannot be read. Otherwise it holds the version code as
        // text, so versionCode 42 becomes "42".
        String revision = "-";
        try {
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int versionNumber = pinfo.versionCode;
            revision = "" + versionNumber;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Kinds are compared case-insensitively and only the first matching branch runs for each
        // item.
        for(GeoItem item : items) {
            String kind = item.getProperty("KIND");

            if(kind.equalsIgnoreCase(KindConsts.KindConsts_Station)) {

                String locationID = item.getProperty("LOCATIONID");
                // A station item with a missing or empty LOCATIONID is skipped entirely and
                // creates no location.
                if(locationID == null || locationID.length() == 0) {
                    continue;
                }

                // The location may already exist because a POI, floor or other child item with
                // this ID came earlier; the station item then fills in info on that same object.
                AppLocation loc = getLocationByID(locationID);
                loc.info = item;

                String active = item.getProperty("ACTIVE");
                // Only "TRUE" in any letter case marks the station active. Every other value marks
                // it inactive.
                if(active.equalsIgnoreCase("TRUE")) {
                    loc.isActive = true;
                }else {
                    loc.isActive = false;
                }

            }else if(kind.equalsIgnoreCase(KindConsts.KindConsts_SBBCATEGORY)) {
                categories.add(item);
                // The UID is lower-cased so that createNearby in AppLocation, which lower-cases a
                // POI's CATEGORY, finds it regardless of case. A duplicate UID replaces the map
                // entry, but both items stay in the list.
                categoryByUID.put(item.getUid().toString().toLowerCase(), item);

            }else if(kind.equalsIgnoreCase(KindConsts.KindConsts_SBBTILE)) {
                homeTiles.add(item);

            }else if(kind.equalsIgnoreCase(KindConsts.KindConsts_GRABANDRELAX)) {
                // If several items have this kind, the last one wins.
                grabandrelax = item;

            }else if(kind.equalsIgnoreCase(KindConsts.KindConsts_SBBINST)) {
                // The location ID is turned into text with +"" so that it uses the same string key
                // as a station's LOCATIONID property.
                AppLocation loc = getLocationByID(item.getLocationID()+"");
                loc.instPosts.add(item);

            }else if(kind.equalsIgnoreCase(KindConsts.KindConsts_SBBLOCTILE)) {
                locTiles.add(item);

            }else if(kind.equalsIgnoreCase(KindConsts.KindConsts_SBBSHOPTILE)) {
                shopTiles.add(item);

            }else if(kind.equalsIgnoreCase(KindConsts.KindConsts_SBBSUBCATEGORY)) {
                subcategories.add(item);

            }else if(kind.equalsIgnoreCase(KindConsts.KindConsts_SBBPOI)) {
                AppLocation loc = getLocationByID(item.getLocationID()+"");
                loc.pois.add(item);
                // POIs are also indexed by lower-cased UID. A later POI with the same UID replaces
                // the earlier one in the map only.
                loc.poisById.put(item.getUid().toString().toLowerCase(), item);

            }else if(kind.equalsIgnoreCase(KindConsts.KindConsts_SBBFLOOR)) {
                AppLocation loc = getLocationByID(item.getLocationID()+"");

                // The location is fetched before this check, so a floor marked INACTIVE still
                // creates its location even though the floor itself is skipped.
                String active = item.getProperty("INACTIVE");
                if(active.equalsIgnoreCase("TRUE")) {
                    continue;
                }

                loc.floors.add(item);

            }else if(kind.equalsIgnoreCase(KindConsts.KindConsts_SBBKEYWORD)) {
                AppLocation loc = getLocationByID(item.getLocationID()+"");
                loc.keywords.add(item);

            }else if(kind.equalsIgnoreCase(KindConsts.KindConsts_SBBINTRO)) {
                intros.add(item);

            }else if(kind.equalsIgnoreCase(KindConsts.KindConsts_SBBVERSION)) {
                String appRevision = item.getProperty("REVISION");
                // Only the version item whose REVISION equals this build's version code is kept.
                // If several match, the last one wins.
                if(appRevision.equalsIgnoreCase(revision)) {
                    version = item;
                }

            } else if(kind.equalsIgnoreCase(KindConsts.KindConsts_Localization)) {
                String key = item.getProperty("NAME");
                String value = item.getProperty("VALUE");
                String valueID = item.getProperty("ID");

                // Turns each literal backslash-n pair from the data into a real newline, so "A\nB"
                // typed as text becomes two lines.
                value = value.replace("\\n", "\n");

                // A repeated NAME overwrites the earlier text and ID.
                stringsByKey.put(key, value);
                stringIDsByKey.put(key, valueID);

            }else if(kind.equalsIgnoreCase(KindConsts.KindConsts_STAIRS)) {
                AppLocation loc = getLocationByID(item.getLocationID()+"");
                loc.stairs.add(item);

            }else if(kind.equalsIgnoreCase(KindConsts.KindConsts_ESCALATOR)) {
                AppLocation loc = getLocationByID(item.getLocationID()+"");
                loc.escalators.add(item);

            }else if(kind.equalsIgnoreCase(KindConsts.KindConsts_LIFT)) {
                AppLocation loc = getLocationByID(item.getLocationID()+"");
                loc.lifts.add(item);

            }else if(kind.equalsIgnoreCase(KindConsts.KindConsts_SBBWEBURLS)) {
                webAppUrl.add(item);

            }else if(kind.equalsIgnoreCase(KindConsts.KindConsts_CONSTRUCTIONAREA)) {
                AppLocation loc = getLocationByID(item.getLocationID()+"");
                loc.constructionAreas.add(item);

            }else if(kind.equalsIgnoreCase(KindConsts.KindConsts_SBBFEATURES)){
                features.add(item);

            }else if(kind.equalsIgnoreCase(KindConsts.KindConsts_SBBHINT)) {
                hints.add(item);
            }
        }

        // This runs only after the loop because init needs the complete categoryByUID map to flag
        // nearby POIs.
        for(AppLocation loc : locations){
            loc.init(categoryByUID);
        }

        AppLocationComparator comparator = new AppLocationComparator();
        // Orders stations by their SORT property, ignoring case.
        Collections.sort(locations, comparator);

        return this;
    }

    /**
     * Get-or-create: an unknown ID adds a new, empty AppLocation to both the list and the map
     * before it is returned.
     */
    public AppLocation getLocationByID(String locationID) {
        if(!locationByLocationID.containsKey(locationID)) {
            AppLocation loc = new AppLocation();
            locations.add(loc);
            locationByLocationID.put(locationID, loc);
        }

        return locationByLocationID.get(locationID);
    }

}
