package android.calterix.com.library.mapbox;

/**
 * A map position with its level: the initial camera target and the level shown first.
 */
public class Position {
    private final double latitude;
    private final double longitude;
    private final int selectedLevel;

    public Position(double latitude, double longitude, int selectedLevel) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.selectedLevel = selectedLevel;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public Integer getSelectedLevel() {
        return selectedLevel;
    }
}
