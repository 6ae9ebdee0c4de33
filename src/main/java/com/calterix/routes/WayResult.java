/*
 * Holds one computed route as an ordered list of way points, with total costs and length. From
 * that list it derives same-level line segments, cumulative distances, relative positions, and the
 * RoutePoints handed out with geographic coordinates. linkWayPoints, calcDistances and setRelPos
 * fill per-point data in place. getLines builds its segments once and caches them, and
 * toRoutePoints caches its output the same way, so setRelPos (which reads getLines) and
 * toRoutePoints should first run after the point list is final. The z value acts as a level
 * height: segments, distances and nearest-point searches only join points with equal z.
 */
package com.calterix.routes;

import com.calterix.geoitems.GeoPoint;
import com.calterix.geoitems.MapTileSystem;
import com.calterix.geoitems.Pos3D;

import java.util.ArrayList;

class WayResult {

    protected String context;
    /**
     * Reference position whose latitude and longitude serve as the origin when toRoutePoints
     * converts local x and y into geographic coordinates.
     */
    private final RouteGpsRef gpsRef;

    public String getContext() {
        return context;
    }

    public WayResult(RouteGpsRef gpsRef) {
        this.gpsRef = gpsRef;
    }

    /**
     * Any kind other than Down or Up, including null, maps to None.
     */
    protected RoutePointLevelChangeKind toRoutePointFloorChangeKind(WayLevelChangeKind levelChangeKind)
    {
        if (levelChangeKind == WayLevelChangeKind.Down)
            return RoutePointLevelChangeKind.Down;
        if (levelChangeKind == WayLevelChangeKind.Up)
            return RoutePointLevelChangeKind.Up;

        return RoutePointLevelChangeKind.None;
    }

    private Line3DCollection lines = null;
    public Line3DCollection getLines() {
        if (lines == null) {
            lines = new Line3DCollection();
            // Example: points A and B at z 0 and C and D at z 3 yield lines A-B and C-D; the pair
            // B-C is a level change and gets no line.
            for(int i = 0; i < wayPoints.size() - 1; i++) {
                WayPoint wp1 = wayPoints.get(i);
                WayPoint wp2 = wayPoints.get(i + 1);
                // only segments on the same level become lines
                if (wp1.z != wp2.z)
                    continue;

                lines.add(new Line3D(wp1 , wp2));
            }
        }
        return lines;
    }

    private float costs, length;
    private ArrayList<WayPoint> wayPoints = new ArrayList<WayPoint>();
    public ArrayList<WayPoint> getWayPoints() { return wayPoints; }
    public void setWayPoints(ArrayList<WayPoint> wayPoints) {
        this.wayPoints = wayPoints;
    }

    public float getCosts() {
        return costs;
    }
    public void setCosts(float costs) {
        this.costs = costs;
    }

    public float getLength() {
        return length;
    }
    public void setLength(float length) {
        this.length = length;
    }

    /**
     * The first point gets a null predecessor; the last point's successor is not touched here.
     */
    protected void linkWayPoints(){
        WayPoint prev = null;
        for (WayPoint wayPoint : wayPoints){
            wayPoint.setPrevWayPoint(prev);
            if (prev != null)
                prev.setNextWayPoint(wayPoint);
            prev = wayPoint;
        }
    }

    /**
     * Example: A to B is 5 m, B to C changes level, and C to D is 3 m, so B, C and D get 5, 5 and
     * 8, and the length becomes 8. The first point's distance is left as it was.
     */
    protected void calcDistances() {
        float dist = 0;
        for(int i = 1; i < getWayPoints().size(); i++) {
            WayPoint startP = getWayPoints().get(i-1);
            WayPoint endP = getWayPoints().get(i);
            if (startP.z == endP.z) {
                dist += startP.distanceTo(endP);
            }
            endP.setDistanceToStartInMeters(dist);
        }

        setLength(dist);
    }

    protected void setRelPos() {
        for (WayPoint wp : getWayPoints()) {
            // getLines is built on its first call and then reused, so the point list must be
            // complete before this runs.
            wp.setRelPos(getLines().getRelLengthAt(wp, 1000.0f));
        }
    }

    public WayPoint getNearestWayPoint(Pos3D position) {
        WayPoint result = null;
        // 1E08 is a start value that any real distance undercuts. The strict comparison keeps the
        // earlier point on ties, and null is returned when no point shares the level of position
        // or the list is empty.
        float distToBestPoint = 1E08f;
        for(WayPoint point : wayPoints){
            if (point.z != position.z)
                continue;
            float distToPoint = point.distanceTo(position.x, position.y);
            if (distToPoint < distToBestPoint){
                result = point;
                distToBestPoint = distToPoint;
            }
        }
        return result;
    }

    /**
     * Scans backward from the last point and stops at the nearest point, so the value left is the
     * first level-change point at or after the nearest one. Example: nearest at index 2 with level
     * changes at 3 and 5 sets 5, then 3, and returns 3; with none at or after index 2 the result
     * is null.
     */
    public WayPoint getNextFloorChangeWayPoint(Pos3D position) {
        WayPoint firstPoint = getNearestWayPoint(position);
        WayPoint result = null;

        if (firstPoint == null)
            return null;

        for(int i = wayPoints.size() - 1; i >= 0; i--) {
            WayPoint point = wayPoints.get(i);

            if (point.getLevelChangeKind() != WayLevelChangeKind.None)
                result = point;

            if (point == firstPoint)
                break;
        }
        return result;
    }

    /**
     * The points of way are added after this way's points, and costs and length are summed. The
     * appended points keep the distances to start computed within way until calcDistances runs
     * again.
     */
    public void append(WayResult way){
        wayPoints.addAll(way.wayPoints);
        costs += way.costs;
        length += way.length;
    }

    private RoutePoints routePoints = null;
    public RoutePoints toRoutePoints(){
        // Built once; later calls return the same RoutePoints object.
        if (routePoints == null){
            routePoints = new RoutePoints();
            routePoints.context = context;
            GeoPoint loc = new GeoPoint(gpsRef.getLatitude(), gpsRef.getLongitude());
            for(WayPoint routePoint : wayPoints) {
                GeoPoint ll = MapTileSystem.locationPosToLatLong(routePoint.x, routePoint.y, loc);
                RoutePoint rp = new RoutePoint();
                // The level is z divided by 3, truncated toward zero: z 6 gives level 2, and z 4
                // gives level 1.
                rp.level = (int)(routePoint.z/3.0f);
                rp.latitude = ll.getLatitude();
                rp.stop = routePoint.isStop();
                rp.stopIndex = routePoint.getStopIndex();
                rp.longitude = ll.getLongitude();
                rp.distanceToStartInMeters = routePoint.getDistanceToStartInMeters();
                rp.relPosOnWay = routePoint.getRelPos();
                rp.levelChangeKind = toRoutePointFloorChangeKind(routePoint.getLevelChangeKind());
                rp.landmarkPOI = routePoint.getLandmarkPOI();
                // Properties are copied key by key into the route point's own map.
                for (String key : routePoint.getPropertiesByKey().keySet())
                    rp.getPropertiesByKey().put(key, routePoint.getPropertiesByKey().get(key));

                routePoints.add(rp);
            }

            int count = wayPoints.size();
            // One route point was made per way point, so the indices match; each neighbouring pair
            // is linked in both directions.
            for(int i = 1; i < count; i++){
                RoutePoint prev = routePoints.get(i - 1);
                RoutePoint next = routePoints.get(i);
                prev.nextRoutePoint = next;
                next.prevRoutePoint = prev;
            }
        }
        return routePoints;
    }
}
