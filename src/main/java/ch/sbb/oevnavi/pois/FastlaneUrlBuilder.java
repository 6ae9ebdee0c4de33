/*
 * Extends a base URL with a shop path. When the GeoItem carries FASTLANE_ID, the path is a product
 * overview for that id at the station. Otherwise it is a shop selection for the station, or a
 * general shop selection when neither a GeoItem nor a station id is given.
 */
package ch.sbb.oevnavi.pois;

import android.content.Context;

import com.calterix.geoitems.GeoItem;

public class FastlaneUrlBuilder {
    /**
     * For example, base B with FASTLANE_ID "42" and station "8503000" gives
     * "B/products/overview/8503000/42". A GeoItem without that property gives
     * "B/shops/selection/8503000".
     */
    public String createFastlaneLink(Context context, String url, GeoItem geoItem, String stationId) {
        if (geoItem != null) {
            if (geoItem.hasProperty("FASTLANE_ID")) {
                url += "/products/overview/" + stationId + "/" + geoItem.getProperty("FASTLANE_ID");
            } else {
                url += "/shops/selection/" + stationId;
            }
        } else if (stationId != null && !stationId.isEmpty()) {
            url += "/shops/selection/" + stationId;
        } else {
            url += "/shops/selection";
        }

        return url;
    }

    /**
     * Yields "true" or "false" from the tracking preference, defaulting to "true" when it was
     * never stored.
     */
    private String getTrackingParameter(Context context) {
        return String.valueOf(context.getSharedPreferences("ch.sbb.oevnavi", Context.MODE_PRIVATE)
                .getBoolean("TRACKING_ENABLED_KEY", true));
    }

    /**
     * The comparison ignores case, and any code other than ENG, FRA or ITA falls back to
     * lang=de-CH.
     */
    private String getSuffixForLCID(String lcid) {
        String languageString;

        if (lcid.equalsIgnoreCase("ENG")) {
            languageString = "lang=en-GB";
        } else if (lcid.equalsIgnoreCase("FRA")) {
            languageString = "lang=fr-CH";
        } else if (lcid.equalsIgnoreCase("ITA")) {
            languageString = "lang=it-CH";
        } else {
            languageString = "lang=de-CH";
        }

        return languageString;
    }
}
