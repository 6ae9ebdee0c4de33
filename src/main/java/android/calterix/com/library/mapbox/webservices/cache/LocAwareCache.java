package android.calterix.com.library.mapbox.webservices.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persists JSON per key in the private SharedPreferences file "IMAGES_CACHE" (mode 0).
 */
public class LocAwareCache {
    private static final String LOC_SHARED_PREF_IDENTIFIER = "IMAGES_CACHE";

    private Context context;
    public LocAwareCache(Context context) {
        this.context = context;
    }

    /**
     * Stores the given json under the key if both are not empty, otherwise returns the cached json for the key
     * (an empty string if there is none).
     */
    public String useCache(String locId, String json){
        if(locId != null && !locId.isEmpty()){
            if(json != null && !json.isEmpty()){
                writeJson(locId,json);
                return json;
            }
        }
        return readJson(locId);
    }

    public void writeJson(String locId, String json){
        SharedPreferences sharedPref = context.getSharedPreferences(LOC_SHARED_PREF_IDENTIFIER,0);
        SharedPreferences.Editor edit = sharedPref.edit();
        edit.putString(locId, json);
        // commit writes synchronously, so call this off the main thread as the services here do.
        edit.commit();
    }

    public String readJson(String locId){
        SharedPreferences sharedPref = context.getSharedPreferences(LOC_SHARED_PREF_IDENTIFIER,0);
        // A missing key gives "" rather than null.
        return sharedPref.getString(locId,"");
    }


}
