/*
 * Turns a single route part into what a navigation step shows: an icon resource, an instruction
 * string and bounding rectangles. The icon and the text are chosen in this order: the destination
 * for the last part, a change of level to the next part, a landmark tagged DIRECTION at the part's
 * end, then a fallback. Turn direction comes from comparing the heading at the end of one part
 * with the heading at the start of the next, both measured in a local planar projection. Distances
 * in the texts are the difference of cumulative start distances, rounded up into coarse display
 * buckets by getDistanceString. Lift, stairs and escalator positions come from the shared
 * AppLocation instance.
 */
package ch.sbb.oevnavi.route.routing;

import android.content.Context;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppLevelTools;
import ch.sbb.oevnavi.data.AppLocation;
import ch.sbb.oevnavi.data.AppStrings;
import ch.sbb.oevnavi.route.data.RouteInstance;

import com.calterix.geoitems.GeoItem;
import com.calterix.geoitems.GeoMath;
import com.calterix.geoitems.GeoPoint;
import com.calterix.geoitems.GeoPosItem;
import com.calterix.geoitems.MapTileSystem;
import com.calterix.geoitems.Pos2D;
import com.calterix.routes.LandmarkPOI;
import com.calterix.routes.RoutePart;
import com.calterix.routes.RoutePoint;
import com.calterix.routes.RoutePointLevelChangeKind;
import com.calterix.routes.RoutePoints;

import java.util.ArrayList;

public class RoutePartTools {

    /**
     * True only when a following part exists and lies on a different level, so the last part of a
     * route always yields false.
     */
    protected static boolean isNextFloorChange(RoutePart part) {
        RoutePart next = part.getNextRoutePart();
        if (next == null)
            return false;
        return next.getLevel() != part.getLevel();
    }

    /**
     * Anything other than Lift or Stairs, including null, falls through to the escalator icon.
     */
    public static int getResourceImageID(RoutePartFloorImage icon, RoutePointLevelChangeKind levelChangeKind) {
        if (icon == RoutePartFloorImage.Lift) {
            return R.drawable.icon_navigation_lift;
        } else if (icon == RoutePartFloorImage.Stairs) {
            return R.drawable.icon_navigation_stairs;
        } else {
            return R.drawable.icon_navigation_escalator;
        }
    }

    /**
     * Projects both points into a planar frame anchored at p1 so GeoMath.distance works on local
     * coordinates; levels are not compared here.
     */
    private static double getDistance(GeoPoint p1, GeoPoint p2) {
        // both points are projected relative to p1
        Pos2D pos1 = MapTileSystem.latLongToLocationPos(p1.getLatitude(), p1.getLongitude(), p1.getLatitude(), p1.getLongitude());
        Pos2D pos2 = MapTileSystem.latLongToLocationPos(p1.getLatitude(), p1.getLongitude(), p2.getLatitude(), p2.getLongitude());
        return GeoMath.distance(pos1, pos2);
    }

    /**
     * Returns the distance from p to the nearest item on the same level, or positive infinity when
     * the list is empty or nothing shares the level. Every entry must be a GeoPosItem or the cast
     * throws.
     */
    private static double getDistance(GeoPoint p, ArrayList<GeoItem> geoItems) {
        double minDist = Double.POSITIVE_INFINITY;
        for (GeoItem i : geoItems) {
            GeoPosItem pI = (GeoPosItem)i;
            if (pI.getPos().getLevel() != p.getLevel())
                continue;
            double dist = getDistance(p, pI.getPos());
            if (dist <= minDist)
                minDist = dist;
        }
        return minDist;
    }

    /**
     * Picks which kind of level connector lies closest to where the part ends; without an
     * AppLocation the escalator image is returned. Lift is the starting choice and wins ties,
     * because later kinds must be strictly closer: lift 12 m, stairs 12 m and escalator 30 m give
     * Lift. If no connector of any kind is on the end point's level, Lift is still returned.
     */
    public static RoutePartFloorImage getRoutePartFloorImage(Context ctx, RoutePart routePart) {

        AppLocation appLocation = AppLocation.getInstance(ctx);
        if (appLocation == null)
            return RoutePartFloorImage.Escalator;

        RoutePartFloorImage best = RoutePartFloorImage.Lift;
        RoutePoint pt = routePart.getLastPoint();
        // The end point keeps its own level, so only connectors on the level being left are
        // considered.
        GeoPoint endPoint = new GeoPoint(pt.getLatitude(), pt.getLongitude(), pt.getLevel());
        double shortestDist = Double.POSITIVE_INFINITY;

        // lift
        double dist = getDistance(endPoint, appLocation.lifts);
        if (dist < Double.POSITIVE_INFINITY) {
            best = RoutePartFloorImage.Lift;
            shortestDist = dist;
        }

        // stairs
        dist = getDistance(endPoint, appLocation.stairs);
        if (dist < shortestDist) {
            best = RoutePartFloorImage.Stairs;
            shortestDist = dist;
        }

        // escalators
        dist = getDistance(endPoint, appLocation.escalators);
        if (dist < shortestDist) {
            best = RoutePartFloorImage.Escalator;
            shortestDist = dist;
        }

        return best;
    }

    /**
     * A DIRECTION landmark whose turn is Straight, an untagged landmark and a part without a
     * landmark all end at the straight-arrow default.
     */
    public static int getRoutePlayItemImageID(Context ctx, RoutePart routePart) {
        RoutePart next = routePart.getNextRoutePart();
        if (next == null) {
            // we reached the destination
            return R.drawable.icon_navigation_dest;
        } else if (isNextFloorChange(routePart)) {
            // next is asking for a floor change, up/down?
            RoutePointLevelChangeKind fk = RoutePointLevelChangeKind.None;
            // Up when the next level number is higher, otherwise Down; equal levels cannot reach
            // here because isNextFloorChange returned true.
            fk = routePart.getLevel() < routePart.getNextRoutePart().getLevel() ? RoutePointLevelChangeKind.Up : RoutePointLevelChangeKind.Down;

            RoutePartFloorImage fi = getRoutePartFloorImage(ctx, routePart);

            return getResourceImageID(fi, fk);
        } else if (routePart.getDestLinkedLandmarkPOI() != null) {
            // we got linked landmarkpois at the end of our part
            String line = routePart.getDestLinkedLandmarkPOI().getTag();
            // The tag comparison ignores case, so "direction" matches as well.
            if (line != null && line.equalsIgnoreCase("DIRECTION")) {
                RouteDirection dir = getDirection(routePart);
                if (dir == RouteDirection.Straight) return R.drawable.icon_navigation_arrow_straight;
                if (dir == RouteDirection.Left) return R.drawable.icon_navigation_arrow_left;
                if (dir == RouteDirection.Right) return R.drawable.icon_navigation_arrow_right;
            }
        }
        // default
        return R.drawable.icon_navigation_arrow_straight;
    }

    /**
     * The caller must guarantee a next part, since it is dereferenced without a check. In the
     * template, [DIST] gets the length of this part and [FLOOR] the display name of the next
     * part's level.
     */
    protected static String getFloorChangeText(Context ctx, RoutePart routePart) {
        RoutePointLevelChangeKind fk = RoutePointLevelChangeKind.None;
        fk = routePart.getLevel() < routePart.getNextRoutePart().getLevel() ? RoutePointLevelChangeKind.Up : RoutePointLevelChangeKind.Down;
        String sUpOrDown = AppStrings.getLCIDString(ctx, "MAPWAYPART.FLOORCHANGEUP");
        if (fk != RoutePointLevelChangeKind.Up) sUpOrDown = AppStrings.getLCIDString(ctx, "MAPWAYPART.FLOORCHANGEDOWN");
        String sLevelDisplayName = AppLevelTools.getDisplayName(ctx, routePart.getNextRoutePart().getLevel());
        return sUpOrDown
                .replace("[DIST]", getDistanceString(routePart.getLastPoint().getDistanceToStartInMeters() - routePart.getFirstPoint().getDistanceToStartInMeters()))
                .replace("[FLOOR]", sLevelDisplayName);
    }

    /**
     * The part needs at least two points. When a third exists it is used instead of the second, so
     * the heading spans two segments and a short first jog has less effect.
     */
    private static double getAngleAtStart(RoutePart routePart) {
        ArrayList<RoutePoint> items = routePart.getRoutePoints();
        RoutePoint p1 = items.get(0);
        RoutePoint pLast = items.get(1);
        if (items.size() > 2) pLast = items.get(2);
        return getAngleBetween(p1, pLast);
    }

    /**
     * Returns the heading in degrees from p1 to p2, from -180 to 180, with y negated because the
     * projection's y grows downwards. For example dx 1, dy 0 gives 0, and a point straight up the
     * display gives 90.
     */
    private static double getAngleBetween(RoutePoint p1, RoutePoint p2) {
        Pos2D pos1 = MapTileSystem.latLongToLocationPos(p1.getLatitude(), p1.getLongitude(), p1.getLatitude(), p1.getLongitude());
        Pos2D pos2 = MapTileSystem.latLongToLocationPos(p1.getLatitude(), p1.getLongitude(), p2.getLatitude(), p2.getLongitude());
        double dx = pos2.x - pos1.x;
        double dy = -(pos2.y - pos1.y); // we use a left-top origin.. -> display coords
        return Math.atan2(dy, dx) * 180.0 / Math.PI;
    }

    /**
     * Heading from the third-to-last point, or the second-to-last when the part has only two
     * points, to the last point.
     */
    private static double getAngleAtEnd(RoutePart routePart) {
        ArrayList<RoutePoint> items = routePart.getRoutePoints();
        RoutePoint p1 = items.get(items.size() - 2);
        RoutePoint pLast = items.get(items.size() - 1);
        if (items.size() - 3 >= 0) p1 = items.get(items.size() - 3);
        return getAngleBetween(p1, pLast);
    }

    /**
     * Bounds only the points that share the first point's level; points on other levels are
     * skipped, and the rectangle takes that first level. The list must not be empty.
     */
    public static RouteRect createSurroundingRectForRoutePoints(RoutePoints items) {
        RouteRect rect = new RouteRect();
        RoutePoint pt0 = items.get(0);
        rect.minLatitude = pt0.getLatitude();
        rect.minLongitude = pt0.getLongitude();
        rect.maxLatitude = pt0.getLatitude();
        rect.maxLongitude = pt0.getLongitude();
        rect.level = pt0.getLevel();
        for (int i = 1; i < items.size(); i++) {
            RoutePoint pt = items.get(i);
            if (pt.getLevel() != pt0.getLevel()) continue;
            rect.minLatitude = Math.min(rect.minLatitude, pt.getLatitude());
            rect.minLongitude = Math.min(rect.minLongitude, pt.getLongitude());
            rect.maxLatitude = Math.max(rect.maxLatitude, pt.getLatitude());
            rect.maxLongitude = Math.max(rect.maxLongitude, pt.getLongitude());
        }

        return rect;
    }

    /**
     * Bounds every point of the part whatever its own level and tags the result with the part's
     * level; seeding from point 0 means revisiting it in the loop changes nothing.
     */
    public static RouteRect createSurroundingRectForRoutePart(RoutePart routePart) {
        RouteRect rect = new RouteRect();
        rect.minLatitude = routePart.getRoutePoints().get(0).getLatitude();
        rect.minLongitude = routePart.getRoutePoints().get(0).getLongitude();
        rect.maxLatitude = routePart.getRoutePoints().get(0).getLatitude();
        rect.maxLongitude = routePart.getRoutePoints().get(0).getLongitude();
        rect.level = routePart.getLevel();
        for (RoutePoint pt : routePart.getRoutePoints()) {
            rect.minLatitude = Math.min(rect.minLatitude, pt.getLatitude());
            rect.minLongitude = Math.min(rect.minLongitude, pt.getLongitude());
            rect.maxLatitude = Math.max(rect.maxLatitude, pt.getLatitude());
            rect.maxLongitude = Math.max(rect.maxLongitude, pt.getLongitude());
        }

        return rect;
    }

    /**
     * Needs a next part. The angle is truncated to a whole number: under 20 or over 340 counts as
     * straight, 20 to 179 as left, and 180 to 340 as right. For example 90.7 becomes 90 and gives
     * Left, 345 gives Straight, and 200 gives Right.
     */
    protected static RouteDirection getDirection(RoutePart routePart) {
        double angle = getAngleAtEnd(routePart);
        double nextA = getAngleAtStart(routePart.getNextRoutePart());
        angle = MathDegrees.getPositiveAngleBetween(angle, nextA);
        int a = (int)angle;
        if (a < 20 || a > 340) return RouteDirection.Straight;
        if (a < 180)
            return RouteDirection.Left;
        else
            return RouteDirection.Right;
    }

    /**
     * Fills the arrival template: [DIST] with this part's length and [NAME] with the display name
     * of the route's destination held by RouteInstance.
     */
    protected static String getDestinationText(Context ctx, RoutePart routePart) {
        String s = AppStrings.getLCIDString(ctx, "MAPWAYPART.REACHEDDESTINATIONTEXT");

        {
            // The part's length is the difference between the cumulative distances from the route
            // start at its last and first points.
            double len = routePart.getLastPoint().getDistanceToStartInMeters() - routePart.getFirstPoint().getDistanceToStartInMeters();
            String sLenAbrvLang = getDistanceString((float)len);
            s = s.replace("[DIST]", sLenAbrvLang);
        }

        // show dest
        {
            String sDestDispName = RouteInstance.getInstance(ctx).getDest().displayName;
            s = s.replace("[NAME]", sDestDispName);

        }

        return s;
    }

    private static String getDisplayName(RoutePart routePart) {
        return routePart.getDestLinkedLandmarkPOI().getDisplayName();
    }

    /**
     * Floor change is tested before the destination, but a null next part never counts as a floor
     * change, so the last part always reaches the destination text.
     */
    public static String getText(Context ctx, RoutePart routePart) {
        RoutePart next = routePart.getNextRoutePart();
        LandmarkPOI linkedPOI = routePart.getDestLinkedLandmarkPOI();
        if (isNextFloorChange(routePart)) {
            return getFloorChangeText(ctx, routePart);
        } else if (next == null) {
            return getDestinationText(ctx, routePart);
        }

        // Without a landmark at the part's end there is no instruction, and a placeholder string
        // is returned.
        if (linkedPOI != null) {
            // we got linked landmarkpois at the end of our part
            String line = linkedPOI.getTag();
            if (line != null && line.equalsIgnoreCase("DIRECTION")) {
                LandmarkPOI targetPOI = null;
                // The first linked landmark, if there is one, names the target and switches to the
                // POI variants of the direction texts, which carry a [NAME] placeholder.
                if (linkedPOI.getLinkedLandmarkPOIs().size() >= 1) targetPOI = linkedPOI.getLinkedLandmarkPOIs().get(0);
                RouteDirection dir = getDirection(routePart);
                String sDir = targetPOI == null ? (dir == RouteDirection.Straight ? AppStrings.getLCIDString(ctx, "MAPWAYPART.STRAIGHT") :
                        (dir == RouteDirection.Left ? AppStrings.getLCIDString(ctx, "MAPWAYPART.LEFT") : AppStrings.getLCIDString(ctx, "MAPWAYPART.RIGHT"))) :
                        (dir == RouteDirection.Straight ? AppStrings.getLCIDString(ctx, "MAPWAYPART.POISTRAIGHT") :
                                (dir == RouteDirection.Left ? AppStrings.getLCIDString(ctx, "MAPWAYPART.POILEFT") : AppStrings.getLCIDString(ctx, "MAPWAYPART.POIRIGHT")));

                if (targetPOI != null) sDir = sDir.replace("[NAME]", targetPOI.getDisplayName());
                {
                    double len = routePart.getLastPoint().getDistanceToStartInMeters() -
                            routePart.getFirstPoint().getDistanceToStartInMeters();
                    String sLenAbrvLang = getDistanceString((float)len);
                    sDir = sDir.replace("[DIST]", sLenAbrvLang);
                }
                return sDir;
            } else {
                // normal POI
                String sGoto = AppStrings.getLCIDString(ctx, "MAPWAYPART.GOTOTEXT");
                // Untagged landmarks use the go-to template with the end landmark's own display
                // name.
                return sGoto.replace("[NAME]", getDisplayName(routePart));
            }
        } else {
            // unknown
            return "...";
        }
    }

    /**
     * Rounds a distance in metres up to the next display bucket: 25 m steps below 100, 50 m steps
     * to 200, 100 m steps to 1900, then whole kilometres up to 10. For example 130 gives "150m",
     * exactly 100 gives "150m", 1950 gives "2km" and 10000 gives "> 10km". Values below 10 give "<
     * 10m" and negatives give "---".
     */
    public static String getDistanceString(float distance) {
        if (distance < 0) return "---";
        if (distance < 10) return "< 10m";
        if (distance < 25) return "25m";
        if (distance < 50) return "50m";
        if (distance < 75) return "75m";
        if (distance < 100) return "100m";
        if (distance < 150) return "150m";
        if (distance < 200) return "200m";
        if (distance < 300) return "300m";
        if (distance < 400) return "400m";
        if (distance < 500) return "500m";
        if (distance < 600) return "600m";
        if (distance < 700) return "700m";
        if (distance < 800) return "800m";
        if (distance < 900) return "900m";
        if (distance < 1000) return "1000m";
        if (distance < 1100) return "1100m";
        if (distance < 1200) return "1200m";
        if (distance < 1300) return "1300m";
        if (distance < 1400) return "1400m";
        if (distance < 1500) return "1500m";
        if (distance < 1600) return "1600m";
        if (distance < 1700) return "1700m";
        if (distance < 1800) return "1800m";
        if (distance < 1900) return "1900m";

        if (distance < 2000) return "2km";
        if (distance < 3000) return "3km";
        if (distance < 4000) return "4km";
        if (distance < 5000) return "5km";
        if (distance < 6000) return "6km";
        if (distance < 7000) return "7km";
        if (distance < 8000) return "8km";
        if (distance < 9000) return "9km";
        if (distance < 10000) return "10km";

        return "> 10km";
    }
}
