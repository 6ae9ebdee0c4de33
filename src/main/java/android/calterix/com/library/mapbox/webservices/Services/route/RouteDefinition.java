/*
 * Carries the inputs of one route request: a start point and an end point, each as latitude,
 * longitude and an integer level, plus the location id and a flag for an accessible route.
 * RouteServices reads each getter into a query parameter of the route URL. No value is checked, so
 * any double or int passes through unchanged, and a setter can change any field after
 * construction.
 */
package android.calterix.com.library.mapbox.webservices.Services.route;

import java.io.Serializable;

public class RouteDefinition implements Serializable {

    private double startLat;
    private double startLon;
    private int startLevel;

    private double endlat;
    private double endLon;
    private int endlevel;

    private String lcid;
    /**
     * When true, RouteServices adds an accessibility context to the request. When false, that
     * parameter is left out entirely.
     */
    private boolean isForDisabled;

    public RouteDefinition(double startLat, double startLon, int startLevel, double endlat, double endLon, int endlevel, String lcid, boolean isForDisabled) {
        this.startLat = startLat;
        this.startLon = startLon;
        this.startLevel = startLevel;
        this.endlat = endlat;
        this.endLon = endLon;
        this.endlevel = endlevel;
        this.lcid = lcid;
        this.isForDisabled = isForDisabled;
    }

    public double getStartLat() {
        return startLat;
    }

    public void setStartLat(double startLat) {
        this.startLat = startLat;
    }

    public double getStartLon() {
        return startLon;
    }

    public void setStartLon(double startLon) {
        this.startLon = startLon;
    }

    public int getStartLevel() {
        return startLevel;
    }

    public void setStartLevel(int startLevel) {
        this.startLevel = startLevel;
    }

    public double getEndlat() {
        return endlat;
    }

    public void setEndlat(double endlat) {
        this.endlat = endlat;
    }

    public double getEndLon() {
        return endLon;
    }

    public void setEndLon(double endLon) {
        this.endLon = endLon;
    }

    public int getEndlevel() {
        return endlevel;
    }

    public void setEndlevel(int endlevel) {
        this.endlevel = endlevel;
    }

    public String getLcid() {
        return lcid;
    }

    public void setLcid(String lcid) {
        this.lcid = lcid;
    }


    public boolean isForDisabled() {
        return isForDisabled;
    }

    public void setForDisabled(boolean isForDisabled) {
        this.isForDisabled = isForDisabled;
    }
}
