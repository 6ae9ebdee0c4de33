/*
 * Fetches one location's description in the background and hands it to a listener on the UI
 * thread. doInBackground takes the location id and asks the network service for that location's
 * revision. It then requests the JSON for that id and revision, passes it through the cache, and
 * maps the result to a LocationInfo. onPostExecute passes that result to the callback, and the
 * result is null after a connection or mapping failure.
 */
package android.calterix.com.library.mapbox.webservices.Services.location;

import android.content.Context;
import android.calterix.com.library.mapbox.webservices.Services.base.ConnectionException;
import android.calterix.com.library.mapbox.webservices.Services.base.NetworkService;
import android.os.AsyncTask;

import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class LocationService extends AsyncTask<String, Void, LocationInfo> {

    private final String LOC_BASE = "https://tiles.mapservice.example/api/geojson/location-info/";

    private LocationInfoListener callback;

    private Context context;

    private static final String LOCATION_INFO_KEY = "LOCATIONINFO";

    public LocationService(Context context, LocationInfoListener callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected LocationInfo doInBackground(String... strings) {
        NetworkService network = new NetworkService(context);
        LocationInfo locationInfo = null;
        try {
            // Only the first argument is used. Calling execute with no arguments throws
            // ArrayIndexOutOfBoundsException here, which is not caught.
            String lcid = strings[0];

            int revision = network.getRevision(lcid);
            String locationInfoJson = getLoc(network, lcid, revision);
            // A non-empty response is stored under the location's own key. An empty response
            // falls back to that location's stored JSON, or to "" if none is stored.
            locationInfo = mapToLocationInfo(network.getCache().useCache(LOCATION_INFO_KEY + lcid, locationInfoJson));
        } catch (ConnectionException e1) {
            // On a connection failure the cache is not consulted and null is returned.
            e1.printStackTrace();
        }

        return locationInfo;
    }

    private String getLoc(NetworkService networkService, String lcid, int revision) throws ConnectionException {
        return networkService.restCallUnthreaded(LOC_BASE + lcid + "/" + revision);
    }

    private LocationInfo mapToLocationInfo(String locationInformationJsonStr) {
        LocationInfo locationInfo = null;
        ObjectMapper objectMapper = new ObjectMapper();
        // Lets JSON property names differ in case from the LocationInfo fields, so a key such as
        // "LocationId" still fills locationid.
        objectMapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
        try {
            locationInfo = objectMapper.readValue(locationInformationJsonStr, LocationInfo.class);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return locationInfo;
    }

    @Override
    public void onPostExecute(LocationInfo result) {
        callback.onLocationInfoServiceFinished(result);
    }
}
