/*
 * Requests a route between two points in the background and delivers the first route found to a
 * listener. doInBackground builds a query URL from the API key and the RouteDefinition and runs
 * the request on its own background thread. It then parses the reply as a JSON array of routes.
 * onPostExecute runs on the UI thread and passes the result to the callback; the result is null
 * when there is no reply, when parsing fails or when the array is empty.
 */
package android.calterix.com.library.mapbox.webservices.Services.route;

import android.content.Context;
import android.calterix.com.library.mapbox.map.geojson.RouteGeoJsonObject;
import android.calterix.com.library.mapbox.webservices.Services.base.NetworkService;
import android.os.AsyncTask;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RouteServices extends AsyncTask<String, Void, RouteGeoJsonObject> {
    private final String ROUTES_BASE = "https://routes.mapservice.example/API/Calc?";

    private final String ACCESSIBILITY_FOR_DISABLED_CONTEXT = "ACCESSIBLY";

    private String apiKey;

    private RouteDefinition routeDefinition;

    private Context context;

    private RouteServiceListener callback;

    /**
     * Constructor
     *
     * @param apiKey api key of the route service
     */
    public RouteServices(Context context, String apiKey, RouteDefinition routeDefinition, RouteServiceListener callback) {
        this.context = context;
        this.apiKey = apiKey;
        this.routeDefinition = routeDefinition;
        this.callback = callback;
    }

    @Override
    protected RouteGeoJsonObject doInBackground(String... strings) {
        // Numbers are appended with Java's default formatting: a start latitude of 47.1 and a
        // level of 2 give "startlat=47.1" and "startlevel=2". The key and lcid are inserted as
        // they are, without encoding.
        String routeUrl = ROUTES_BASE + "apikey=" + apiKey + "&startlat=" + routeDefinition.getStartLat() + "&startlon=" + routeDefinition.getStartLon() + "&startlevel=" + routeDefinition.getStartLevel()
                + "&endlat=" + routeDefinition.getEndlat() + "&endlon=" + routeDefinition.getEndLon() + "&endlevel=" + routeDefinition.getEndlevel() + "&lcid=" + routeDefinition.getLcid();
        if (routeDefinition.isForDisabled()) {
            routeUrl += "&context=" + ACCESSIBILITY_FOR_DISABLED_CONTEXT;
        }

        String routeJsonStr = new NetworkService(context).restCallUnthreaded(routeUrl);

        if (routeJsonStr == null)
            return null;

        List<RouteGeoJsonObject> routeGeoJsonObjectList = null;
        RouteGeoJsonObject routeGeoJsonObject = null;
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
            // The anonymous TypeReference keeps the element type, so Jackson builds
            // RouteGeoJsonObject items instead of generic maps.
            routeGeoJsonObjectList = objectMapper.readValue(routeJsonStr, new TypeReference<ArrayList<RouteGeoJsonObject>>() {
            });

            // Only the first route is kept, and any further routes in the reply are dropped.
            if (routeGeoJsonObjectList != null && !routeGeoJsonObjectList.isEmpty()) {
                routeGeoJsonObject = routeGeoJsonObjectList.get(0);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return routeGeoJsonObject;

    }

    @Override
    public void onPostExecute(RouteGeoJsonObject result) {
        callback.onRouteServiceFinished(result);
    }

}
