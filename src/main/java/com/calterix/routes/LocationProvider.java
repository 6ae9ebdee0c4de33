package com.calterix.routes;

import android.content.Context;
import android.util.Log;

import com.calterix.geoitems.MapTileSystem;
import com.calterix.geoitems.RelPoint;
import com.calterix.webservices.TileInfo;
import com.calterix.webservices.TilesWebService;

/**
 * This class provides information for ID of the current location
 */
class LocationProvider {
    private final Context context;
    private final String apiKey;
    
    /**
     * Constructor for LocationProvider
     * 
     * @param context Context of the android application
     * @param apiKey ApiKey for infnavi Webservice
     */
    public LocationProvider(Context context, String apiKey) {
        this.context = context;
        this.apiKey = apiKey;
    }
    
    /**
     * Gets the current LocationID
     * 
     * @param latitude
     * @param longitude
     * @return LocationID or -1 if no location was found or error occurred
     */
    public int getLocationID(double latitude, double longitude) {
        
    	TilesWebService tws;
        int zoom = 12;
	int tile_count = (int) Math.pow(2, zoom);
	RelPoint rp = MapTileSystem.latLongToRelPoint(latitude, longitude);
	// rp is a 0..1 map coordinate; scaled by 4096 tiles it becomes a tile index. Example: 0.5
	// gives 2048.
	int x = (int) (rp.x * tile_count);
	int y = (int) (rp.y * tile_count);
        
        try {
            tws = new TilesWebService();
            String collectionName = "BUILDINGS";            
            // The bounding box is collapsed to one tile, x,y to x,y.
            TileInfo[] tiles = tws.getTilesByBoundingBox(this.context , apiKey, collectionName, zoom, x, y, x, y, 0);
            for (TileInfo ti : tiles) {
                if (ti.getTilename().equalsIgnoreCase(collectionName)) {
                    return ti.getLocationID();
                }
            }
        } catch (Exception ex) {
            Log.d("LocationProvider", ex.toString());
        }
        return -1;
    }
}
