/*
 * Turns a numeric floor level into a label using the floors of the current AppLocation. Both
 * methods return the first floor whose LEVEL matches the number and whose label is non-empty, and
 * fall back to the number as text. For example, level -1 with a floor whose LEVEL is "-1" and
 * DISPLAYNAME is "UG" gives "UG". With no such floor, the result is "-1".
 */
package ch.sbb.oevnavi.data;

import android.content.Context;

import com.calterix.geoitems.GeoItem;

public class AppLevelTools {
    public static String getDisplayName(Context context, int level) {

        AppLocation loc = AppLocation.getInstance(context);

        String levelStr = "" + level;

        for(GeoItem item : loc.floors) {
            if(item.getProperty("LEVEL").equalsIgnoreCase(levelStr)) {
                String value = item.getProperty("DISPLAYNAME");
                if(value.length() != 0) {
                    return value;
                }
            }
        }

        return levelStr;
    }

    /**
     * Same search as getDisplayName, but it reads SHORTNAME.
     */
    public static String getShortname(Context context, int level) {
        AppLocation loc = AppLocation.getInstance(context);

        String levelStr = "" + level;

        for(GeoItem item : loc.floors) {
            if(item.getProperty("LEVEL").equalsIgnoreCase(levelStr)) {
                String value = item.getProperty("SHORTNAME");
                if(value.length() != 0) {
                    return value;
                }
            }
        }

        return levelStr;
    }
}
