/*
 * Reads the "APIKEY" property from the shared AppLocation info for the given context.
 */
package ch.sbb.oevnavi.route.data;

import android.content.Context;

import ch.sbb.oevnavi.data.AppLocation;

public class RouteTools {

    public static String getAPIKey(Context context) {
        return AppLocation.getInstance(context).info.getProperty("APIKEY");
    }

}
