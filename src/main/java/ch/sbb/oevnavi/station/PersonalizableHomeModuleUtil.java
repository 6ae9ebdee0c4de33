/*
 * Builds the fixed list of home-screen modules as GeoItems, each with a UUID, a localized NAME and
 * an INITIAL_HIDDEN flag, and maps the same UID strings back to drawable icons. The four UID
 * constants are the shared keys: createHomeModules stamps them onto items, and uidToIcon and the
 * getters let other code match those items by UID string.
 */
package ch.sbb.oevnavi.station;

import android.content.Context;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppStrings;

import com.calterix.geoitems.GeoItem;

import java.util.ArrayList;
import java.util.UUID;

public class PersonalizableHomeModuleUtil {

    /**
     * Each UID must keep valid UUID form, because createModule parses it with UUID.fromString,
     * which throws IllegalArgumentException otherwise; it must also stay a compile-time constant
     * to serve as a switch label in uidToIcon.
     */
    private static final String mapsUid = "5c4c7128-13a4-409d-9cf8-dad79e43a8aa";
    private static final String nearbyShopsUid = "c18f28d5-9257-4e32-8ed3-c8d3d297957c";
    private static final String shopsUid = "cc096cec-d2c8-49c9-b8b4-8a6fa34c110b";
    private static final String newsUid = "84867792-ce4e-4025-aa54-bf574a2286f1";

    public static ArrayList<GeoItem> createHomeModules(Context c) {
        ArrayList<GeoItem> items = new ArrayList<>();

        // The order of these calls sets the order of the returned list; only the news module
        // starts with INITIAL_HIDDEN set to "true".
        items.add(createModule(mapsUid, AppStrings.getLCIDString(c, "PERSONALIZATION.MODULE.MAP"), "false"));
        items.add(createModule(nearbyShopsUid, AppStrings.getLCIDString(c, "PERSONALIZATION.MODULE.NEARBY"), "false"));
        items.add(createModule(shopsUid, AppStrings.getLCIDString(c, "PERSONALIZATION.MODULE.SHOPS"), "false"));
        items.add(createModule(newsUid, AppStrings.getLCIDString(c, "PERSONALIZATION.MODULE.NEWS"), "true"));

        return items;
    }

    private static GeoItem createModule(String uid, String displayName, String initialHidden) {
        GeoItem item = new GeoItem();
        item.setUid(UUID.fromString(uid));
        item.addProperty("NAME", displayName);
        // The flag is stored as the text "true" or "false", not as a boolean.
        item.addProperty("INITIAL_HIDDEN", initialHidden);
        return item;
    }

    /**
     * Returns a boxed Integer so an unknown UID can yield null; a null uid throws
     * NullPointerException from the string switch.
     */
    public static Integer uidToIcon(String uid) {
        switch (uid) {
            case mapsUid:
                return R.drawable.map_icon;
            case nearbyShopsUid:
                return R.drawable.location_icon;
            case shopsUid:
                return R.drawable.shopping_icon;
            case newsUid:
                return R.drawable.news_icon;
        }
        return null;
    }

    public static String getMapsUid() {
        return mapsUid;
    }
    public static String getNearbyShopsUid() {
        return nearbyShopsUid;
    }
    public static String getShopsUid() {
        return shopsUid;
    }
    public static String getNewsUid() {
        return newsUid;
    }
}
