/*
 * Runs a low-priority background loop that wakes every two seconds while a route is followed. Each
 * pass compares the current location with the destination and reports arrival once per approach.
 * Then, when the user is on site and the map is tracking, it either moves the route player to the
 * nearest route part within 10 m or asks for a new route. Recalculation is asynchronous: this
 * thread is the RouteProvider's listener, and onRouteCalced clears the in-progress flag and passes
 * a successful route on. Stopping is cooperative through the cancelled flag.
 */
package ch.sbb.oevnavi.route.routing;

import android.app.Activity;
import android.content.Context;

import ch.sbb.oevnavi.data.AppLocation;
import ch.sbb.oevnavi.data.NamedGeoPoint;
import ch.sbb.oevnavi.location.SBBLocation;
import ch.sbb.oevnavi.location.SBBLocationProvider;
import ch.sbb.oevnavi.route.data.RouteInstance;
import ch.sbb.oevnavi.route.data.RouteTools;
import ch.sbb.oevnavi.route.haversine.Haversine;

import com.calterix.map.MapTrackingMode;
import com.calterix.map.MapView;
import com.calterix.routes.IRouteProviderListener;
import com.calterix.routes.RoutePart;
import com.calterix.routes.RouteProvider;

// a thread watching the player location, destination reached
public class RouteSyncThread extends Thread implements IRouteProviderListener {

    /**
     * Distance in metres to the destination below which arrival is reported; it is compared with
     * the Haversine result multiplied by 1000.
     */
    public static final float DistanceForDestinationArrival = 15.f;
    /**
     * Largest distance in metres from the nearest route part that still counts as on the route;
     * beyond it a recalculation is requested.
     */
    public static final float DistanceForRouteRecalac = 10.f;


    public interface IRouteSyncThreadListener {
        void onDestinationReached();
        void onRouteRecaled(RouteProvider route);
    }

    private final IRouteSyncThreadListener listener;

    private final Context context;
    private final RoutePlayerCtrl routePlayerCtrl;
    private final MapView mapView;

    /**
     * volatile so a stop set from another thread is seen by the loop.
     */
    private volatile boolean cancelled = false;
    /**
     * Set before each attempt, so even a failed attempt blocks the next one for 5 seconds.
     */
    private long lastRecalcTS = 0;
    /**
     * True from the start of a request until onRouteCalced runs or the request throws, so only one
     * calculation is pending at a time.
     */
    private boolean recalcing = false;
    /**
     * Lets onDestinationReached fire once, until the distance rises above the threshold again.
     */
    private boolean arrived = false;

    public RouteSyncThread(Context context, RoutePlayerCtrl routePlayerCtrl, MapView mapView, IRouteSyncThreadListener listener) {
        this.context = context;
        this.mapView = mapView;
        this.routePlayerCtrl = routePlayerCtrl;
        setPriority(MIN_PRIORITY);
        this.listener = listener;
    }

    /**
     * Only sets the flag, so the loop ends after its current sleep and pass.
     */
    public void stopCheck() {
        cancelled = true;
    }

    private RoutePart getNearestRoutePart(RoutePlayerCtrl routePlayerCtrl, NamedGeoPoint mapTrack) {
        RoutePart nearestPart = RouteInstance.getInstance(context).getRouteParts()
                .getNearestRoutePart(mapTrack.latitude, mapTrack.longitude, mapTrack.level);
        return nearestPart;
    }

    /**
     * Requests a route from the current location to the stored destination, unless less than 5
     * seconds have passed since the last attempt or a request is still pending.
     */
    private void recalcWay() {
        // we do this max. 1 times per 5 seconds
        if (System.currentTimeMillis() - lastRecalcTS < 5000)
            return;
        if (recalcing)
            return;

        try {

            recalcing = true;

            lastRecalcTS = System.currentTimeMillis();

            // The context is cast to Activity, so a non-Activity context throws here and the catch
            // clears recalcing.
            RouteProvider route = new RouteProvider((Activity)context, RouteTools.getAPIKey(context));

            // set landmarks
            AppLocation appLocation = AppLocation.getInstance(context);
            if (appLocation != null)
                if (appLocation.landmarkPOIs != null) {
                    route.setLandmarkPOIs(appLocation.landmarkPOIs);
                }

            NamedGeoPoint currentPos = SBBLocationProvider.getInstance(context).getCurrentLocationAsNamedGeoPoint();
            NamedGeoPoint destPos = RouteInstance.getInstance(context).getDest();

            route.setTag(destPos);

            route.calcRouteAsync(
                    currentPos.latitude, currentPos.longitude, currentPos.level,
                    destPos.latitude, destPos.longitude, destPos.level, this);
        } catch (Exception e) {
            recalcing = false;
        }
    }

    /**
     * The flag is cleared before the result is checked, so a failed calculation still allows a
     * later retry.
     */
    @Override
    public void onRouteCalced(RouteProvider route, boolean ok) {
        recalcing = false;
        if (!ok)
            return;
        if (listener != null)
            listener.onRouteRecaled(route);
    }

    /**
     * Returns false when there is no nearest part or it is more than 10 m away, which the run loop
     * treats as off route; the player only animates while tracking is active.
     */
    private boolean animateToRoutePart(RoutePlayerCtrl routePlayerCtrl, NamedGeoPoint mapTrack) {
        RoutePart nearestPart = getNearestRoutePart(routePlayerCtrl, mapTrack);
        if (nearestPart == null) {
            return false;
        }

        // are we in 10 meter bound?
        double dist = nearestPart.getDistanceTo(mapTrack.latitude, mapTrack.longitude, mapTrack.level);
        if (dist > DistanceForRouteRecalac)
            return false;

        // animate
        if (mapView.getTrackingMode() != MapTrackingMode.None)
            routePlayerCtrl.animateToRoutePart(nearestPart);

        return true;
    }

    @Override
    public void run() {
        while (!cancelled) {
            try {
                sleep(2 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // The arrival check and the route check have separate try blocks, so a failure in the
            // first does not skip the second.
            try {
                // check if we are near the destination
                NamedGeoPoint destPos = RouteInstance.getInstance(context).getDest();
                NamedGeoPoint currentPos = SBBLocationProvider.getInstance(context).getCurrentLocationAsNamedGeoPoint();
                double dist = Haversine.distance(currentPos.latitude,currentPos.longitude,destPos.latitude,destPos.longitude)*1000;

                // Both comparisons are strict, so a distance of exactly 15 m changes neither
                // state.
                if (DistanceForDestinationArrival > dist && !arrived) {
                    listener.onDestinationReached();
                    arrived = true;
                } else if (DistanceForDestinationArrival < dist && arrived) {
                    arrived = false;
                }

            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // check, if we are near the route
            try {
                SBBLocation currLoc = SBBLocationProvider.getInstance(context).currentLocation;
                if (currLoc != null && currLoc.isOnSite(context)) {
                    // Short-circuiting skips animateToRoutePart in free mode; that case still
                    // enters the body, but the inner tracking check keeps it from recalculating.
                    if (mapView.getTrackingMode() == MapTrackingMode.None || !animateToRoutePart(routePlayerCtrl, SBBLocationProvider.getInstance(context).getCurrentLocationAsNamedGeoPoint())) {
                        // we are not near the route! -> recalc
                        if (mapView.getTrackingMode() != MapTrackingMode.None) {                            // no recalcings in free tracking mode
                            recalcWay();
                        }
                    }
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Unlike stopCheck, this also interrupts the sleep so the loop wakes at once; the
     * interruption's stack trace is printed and one more pass runs before the flag ends the loop.
     */
    public void cleanUp() {
        cancelled = true;
        interrupt();
    }
}
