/*
 * Describes one route step read from JSON and measures how far a location lies from it. The step's
 * start, polyline and end points are projected into a flat local frame anchored at the start
 * location, with each level lifted by 3 on the z axis, and consecutive points are joined into
 * segments. getDistanceToStep projects the query location the same way and asks the segment
 * collection for its distance. The point list, projected positions and segments are built once on
 * first use and then reused.
 */
package android.calterix.com.library.mapbox.map.routeManager;

import android.calterix.com.library.mapbox.map.geojson.Distance;
import android.calterix.com.library.mapbox.routing_help.Line3D;
import android.calterix.com.library.mapbox.routing_help.Line3DCollection;
import android.calterix.com.library.mapbox.routing_help.Pos3D;
import android.calterix.com.library.mapbox.routing_help.RouteGpsRef;

import com.calterix.geoitems.Pos2D;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Step implements Serializable {

    /**
     * Earth radii in metres: equatorial for east-west and polar for north-south distances.
     */
    private static final double radiusEquator = 6378137.0f;
    private static final double radiusPol = 6356752.314;

    @JsonProperty("Polyline")
    public StepLocation[] polyline;
    @JsonProperty("Distance")
    public Distance distance;
    @JsonProperty("Direction")
    public Integer direction;
    @JsonProperty("Instructions")
    public String instructions;
    @JsonProperty("TravelObjectName")
    public String travelObjectName;
    @JsonProperty("StartLocation")
    public StepLocation startLocation;
    @JsonProperty("EndLocation")
    public StepLocation endLocation;

    /**
     * Caches filled on the first getDistanceToStep call; later changes to the JSON fields do not
     * reach them.
     */
    private List<StepLocation> allPoints = null;
    protected Line3DCollection lines;
    protected ArrayList<Pos3D> pos3DCollection = null;

    /**
     * The order is start, then the polyline, then end. createLines joins consecutive entries in
     * this order.
     */
    private void calcAllPoints() {
        this.allPoints = new ArrayList<StepLocation>();

        allPoints.add(startLocation);
        // polyline must be non-null; an empty one leaves just the start and end points.
        allPoints.addAll(Arrays.asList(polyline));
        allPoints.add(endLocation);
    }

    /**
     * Returns Distance zu Standort in Meter
     */
    public double getDistanceToStep(double latitude, double longitude, int level) {

        if (allPoints == null) {
            calcAllPoints();
        }

        if (allPoints == null || allPoints.isEmpty()) {
            return Double.POSITIVE_INFINITY;
        }

        createLines();

        // The query uses the same start-location anchor as createPos3DCollection, so both lie in
        // one frame.
        RouteGpsRef gpsRef = new RouteGpsRef(startLocation.latitude, startLocation.longitude);
        Pos2D position = latLongToLocationPos(latitude, longitude, gpsRef.getLatitude(), gpsRef.getLongitude());

        // Level 2 becomes z = 6, the same spacing used for the step points.
        Pos3D currentPos = new Pos3D(position.x, position.y, level * 3);

        double min = this.lines.getDistance(currentPos);

        return min;
    }

    private void createLines() {

        if (lines != null)
            return;

        createPos3DCollection();


        lines = new Line3DCollection();

        for (int i = 0; i < pos3DCollection.size() - 1; i++) {

            Pos3D a = pos3DCollection.get(i);
            Pos3D b = pos3DCollection.get(i + 1);

            // Only segments on the same level
            if (a.z != b.z)
                continue;

            // Because level-changing pairs are skipped above, a step whose consecutive points all
            // differ in level yields an empty collection.
            Line3D line = new Line3D(a, b);

            lines.add(line);
        }
    }

    private void createPos3DCollection() {
        if (pos3DCollection != null)
            return;

        pos3DCollection = new ArrayList<>();

        if (allPoints == null || allPoints.isEmpty()) {
            return;
        }

        RouteGpsRef gpsRef = new RouteGpsRef(startLocation.latitude, startLocation.longitude);

        for (StepLocation loc : allPoints) {

            Pos2D position = latLongToLocationPos(loc.latitude, loc.longitude, gpsRef.getLatitude(), gpsRef.getLongitude());

            Pos3D current = new Pos3D(position.x, position.y, loc.level * 3);
            pos3DCollection.add(current);
        }
    }


    /**
     * A flat projection around the reference point, offset by 5000 on both axes: x grows east
     * using the equatorial circumference scaled by cos(refLatitude), and y grows south because
     * latitude is negated. Example: the reference point maps to (5000, 5000); at refLatitude 0, a
     * point 0.001° east gets x ≈ 5000 + 40075017 × 0.001 / 360 ≈ 5111.3.
     */
    public static Pos2D latLongToLocationPos(double latitude, double longitude, double refLatitude, double refLongitude) {
        latitude *= -1;

        double radius = radiusEquator;

        double circumference = 2 * Math.PI * radius * Math.cos(Math.PI * refLatitude / 180);

        float x = (float) (5000 + ((circumference * longitude) / 360) - ((circumference * refLongitude) / 360));

        circumference = 2 * Math.PI * radiusPol;

        float y = (float) (5000 + ((circumference * refLatitude) / 360) + ((circumference * latitude) / 360));

        return new Pos2D(x, y);
    }
}
