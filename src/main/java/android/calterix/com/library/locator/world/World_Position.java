/*
 * Holds one located position: planar coordinates, the building, level and location it belongs to,
 * accuracy, heading and quality scores, and which sensing source produced it. The fields are
 * public and are filled either by a constructor or by direct assignment.
 */
package android.calterix.com.library.locator.world;

import java.util.Date;
import java.util.UUID;

public class World_Position {

    public static final int PosSource_Unknown = 0;
    public static final int PosSource_Gps = 1;
    public static final int PosSource_Wifi = 2;
    public static final int PosSource_Beacon = 3;

    /**
     * One of the PosSource constants; the post-processor files positions by this value.
     */
    public int posSource = PosSource_Unknown;

    public double x;
    public double y;
    public double z;

    public UUID buildingID;
    public int level;
    public int locationID;

    /**
     * Stays -1 unless a caller assigns it, because no constructor sets it.
     */
    public float accuracyInMeters = -1f;
    public double orientationInDegree;
    public float quality = 0f;
    public float levelQuality = 0f;

    /**
     * Read by the post-processor to judge how fresh a Wi-Fi or beacon position is.
     */
    public Date timestamp;

    public World_Position(int _posSource, int _knownLocationID, double _x, double _y, double _z, int _level, UUID _buildingID, double _orientationInDegree, Date _timestamp, float _quality, float _levelQuality) {
        posSource = _posSource;
        locationID = _knownLocationID;
        x = _x;
        y = _y;
        z = _z;
        level = _level;
        buildingID = _buildingID;
        orientationInDegree = _orientationInDegree;
        timestamp = _timestamp;
        quality = _quality;
        levelQuality = _levelQuality;
    }

    /**
     * Only this constructor stamps the current time; the no-argument one leaves timestamp null.
     */
    public World_Position(double _x, double _y) {
        x = _x;
        y = _y;
        level = 0;
        orientationInDegree = 0;
        timestamp = new Date();
    }

    public World_Position() {
    }

}
