/*
 * Holds one location's ID and name, set through its setters or read as one tagged object from a
 * Deserializer stream.
 */
package com.calterix.webservices;

import com.calterix.geoitems.Deserializer;
import com.calterix.geoitems.HashTools;

/**
 * A location the bundle service knows: its ID and name.
 */
public class BundleLocationInfo {
    /**
     * This hash is the object's tag in the stream; a different value means the next object is not
     * a location.
     */
    private static final int SER_ID = HashTools.GetHash("BundleLocationInfo");

    private int locationID;
    private String locationName;

    public void setLocationID(int locationID) {
        this.locationID = locationID;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    /**
     * Format: object hash ID, version, location ID, name.
     */
    public boolean deserialize(Deserializer deserializer) {
        try {
            if (!deserializer.readAndTestObjectHashID(SER_ID)) return false;
            // The version is read only to move past it and is never checked, so every version is
            // read with the same layout.
            deserializer.readVersion();
            locationID = deserializer.readInt();
            locationName = deserializer.readUnicodeString();
            return true;
        } catch (Exception ex) {
            // Any read error, such as a stream that ends early, becomes false, and fields already
            // read stay set.
            return false;
        }
    }
}
