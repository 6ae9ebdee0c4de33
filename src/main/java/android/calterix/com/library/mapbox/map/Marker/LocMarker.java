package android.calterix.com.library.mapbox.map.Marker;

/**
 * The selected POI's marker, remembered so that it can be drawn again when its level is shown.
 */
public class LocMarker {
    private final double longitude;
    private final double latitude;
    private final int markerLevel;
    private final String uid;

    public LocMarker(double longitude, double latitude, int markerLevel, String uid) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.markerLevel = markerLevel;
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getMarkerLevel() {
        return markerLevel;
    }
}
