/*
 * Holds a latitude/longitude pair filled from a Deserializer stream and turned into a GeoPoint on
 * demand.
 */
package android.calterix.com.library.mapbox.routing_help;

import com.calterix.geoitems.Deserializer;
import com.calterix.geoitems.GeoPoint;

import java.io.IOException;

public class RouteGpsRef {

    private static final int OBJ_HASH_ID = HashTools.GetHash("RouteGPSRef");
    public final short THIS_SERIALIZE_VERSION = 1;
    // data
    private double latitude, longitude;

    public RouteGpsRef(){}
    public RouteGpsRef(double lat, double lon){
        latitude = lat;
        longitude = lon;
    }

    /**
     * Reads, in order, the object hash id, a version that is discarded, then latitude and
     * longitude. Returns false on a hash mismatch or IOException; an IOException after the first
     * double leaves latitude already overwritten.
     */
    public synchronized boolean deserialize(Deserializer p_deserializer) {
        try
        {
            // start with object hash id
            if (!p_deserializer.readAndTestObjectHashID(OBJ_HASH_ID))
                return false;

            p_deserializer.readVersion();

            latitude = p_deserializer.readDouble();
            longitude = p_deserializer.readDouble();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
    public GeoPoint toGpsPos()
    {
        return new GeoPoint(latitude, longitude);
    }
}
