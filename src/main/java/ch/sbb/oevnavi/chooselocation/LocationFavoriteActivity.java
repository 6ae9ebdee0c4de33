package ch.sbb.oevnavi.chooselocation;

import android.content.Context;

import ch.sbb.oevnavi.data.AppLocation;

/**
 * Remembers the station the user chose last, by its LOCATIONID, in the "FAVORITE_LOCATION"
 * preferences.
 */
public class LocationFavoriteActivity {

    public static void setLocationAsFavorite(Context context, AppLocation location) {
        context.getSharedPreferences("FAVORITE_LOCATION", Context.MODE_PRIVATE).edit()
                .putString("LOCATIONID", location.info.getProperty("LOCATIONID")).apply();
    }
}
