/*
 * Holds a point of interest with latitude, longitude, floor level, UUID, display name and an
 * optional tag. It also carries an arbitrary attached object and a list of other landmark POIs
 * linked to it. Data comes in through the constructors and setters and is read back through plain
 * getters.
 */
package ch.sbb.oevnavi.route.routing;

import com.calterix.geoitems.Pos3D;

import java.util.ArrayList;
import java.util.UUID;

public class LandmarkPOI  {
    protected Pos3D pos3D;

    protected double longitude = 0;
    protected double latitude = 0;
    protected int level = 0;
    protected String displayName = "";

    protected String tag = "";

    /**
     * Sets the tag to an empty string, so getTag never returns null when this constructor is used.
     */
    public LandmarkPOI(double lat, double lon, int l, UUID uid, String name) {
        latitude = lat;
        longitude = lon;
        level = l;
        this.uid = uid;
        this.displayName = name;
        this.tag = "";
    }

    public LandmarkPOI(double lat, double lon, int l, UUID uid, String name, String tag) {
        latitude = lat;
        longitude = lon;
        level = l;
        this.uid = uid;
        this.displayName = name;
        this.tag = tag;
    }

    /**
     * Identifier passed in by either constructor. Nothing here checks it for null.
     */
    protected UUID uid;
    public Object getObj() {
        return obj;
    }
    public void setObj(Object obj) {
        this.obj = obj;
    }
    /**
     * Caller-owned payload. It stays null until setObj is called.
     */
    protected Object obj = null;

    /**
     * Starts as an empty list. The getter returns this same list, so callers can add links in
     * place, and the setter replaces the reference outright.
     */
    protected ArrayList<LandmarkPOI> linkedLandmarkPOIs = new ArrayList<LandmarkPOI>();

    public ArrayList<LandmarkPOI> getLinkedLandmarkPOIs() {
        return linkedLandmarkPOIs;
    }

    public void setLinkedLandmarkPOIs(ArrayList<LandmarkPOI> linkedLandmarkPOIs) {
        this.linkedLandmarkPOIs = linkedLandmarkPOIs;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public int getLevel() {
        return level;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getTag() { return tag; }

    public UUID getUid() {
        return uid;
    }


    public Pos3D getPos3D() {
        return pos3D;
    }

}
