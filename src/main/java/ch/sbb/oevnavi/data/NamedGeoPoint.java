/*
 * A serializable point with a display name, a level, a boxed latitude and longitude, and the
 * source of the position. It can be built empty or from a GeoPosItem, and it can measure a
 * distance to another point through MapTileSystem.
 */
package ch.sbb.oevnavi.data;

import com.calterix.geoitems.GeoPoint;
import com.calterix.geoitems.GeoPosItem;
import com.calterix.geoitems.MapTileSystem;

import java.io.Serializable;

public class NamedGeoPoint implements Serializable {
    public String displayName;
    public int level;
    public Double latitude;
    public Double longitude;
    public PosSource posSource;

    /**
     * Only displayName is set. Level stays 0, while latitude, longitude and posSource stay null.
     */
    public NamedGeoPoint() {
        displayName = "";
    }

    public NamedGeoPoint(GeoPosItem gpi) {
        // If reading the item fails, the stack trace is printed and any field not yet assigned
        // keeps its default, such as a null latitude.
        try {
            latitude = gpi.getPos().getLatitude();
            longitude = gpi.getPos().getLongitude();
            level = gpi.getPos().getLevel();
            displayName = gpi.getProperty("NAME");
            posSource = PosSource.POI;
        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Both points need non-null latitude and longitude, or unboxing them throws a
     * NullPointerException. The result is the distance between the two positions produced by
     * MapTileSystem.latLongToLocationPos.
     */
    public double getDistanceInMeters(NamedGeoPoint pos) {
        GeoPoint userA = new GeoPoint(pos.latitude.doubleValue(), pos.longitude.doubleValue(), pos.level);
        GeoPoint xA = new GeoPoint(latitude.doubleValue(), longitude.doubleValue(), level);
        GeoPoint xB = new GeoPoint(latitude.doubleValue(), longitude.doubleValue(), level);

        double d = MapTileSystem.latLongToLocationPos(userA, xA)
                .distance(MapTileSystem.latLongToLocationPos(xA, xB));
        return d;
    }
}
