/*
 * Runs a low-priority loop that, every two seconds, checks the user's last location against the
 * active route. A round is skipped while routing is uninitialized, no location or route exists, or
 * the LocationValidator rejects the location. Otherwise it first reports arrival at the
 * destination. Then, in tracking mode, it either selects a nearby route step or asks the listener
 * to recalculate the route.
 */
package android.calterix.com.library.mapbox.routing_help;

import android.content.Context;
import android.calterix.com.library.LocMapView;
import android.calterix.com.library.mapbox.map.routeManager.StepLocation;
import android.location.Location;

public class RouteSyncThread  extends Thread {

    /**
     * Upper bound on the getDistanceToStep result for a step to count as close by.
     */
    public static final float DistanceForRouteRecalac = 10;
    /**
     * Arrival radius, compared with the Haversine result multiplied by 1000.
     */
    public static final float DistanceForDestinationArrival = 15;

    private boolean cancelled = false;
    private final LocMapView locMapView;
    private final Context context;

    private long lastRecalcTS = 0;
    /**
     * Lets onDestinationReached fire once per approach; cleared only after moving beyond the
     * radius.
     */
    private boolean arrived = false;
    private RouteThreadListener listener;
    private LocationValidator locationValidator;

    public RouteSyncThread(Context context, LocMapView locMapView, RouteThreadListener listener, LocationValidator locationValidator)
    {
        this.context = context;
        this.locMapView = locMapView;
        setPriority(MIN_PRIORITY);
        this.listener = listener;
        this.locationValidator = locationValidator;
    }

    public void run() {
        while (!cancelled)
        {
            // An interrupt from cleanUp only cuts the sleep short; the rest of this round still
            // runs before the loop sees cancelled.
            try {
                sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            
            LocMapView locMapView = this.locMapView;

            if (locMapView == null || !locMapView.isRoutingInitialized()) continue;

            Location loc = locMapView.getLastUserLocation();
            if (loc == null) continue;
            final int ul = locMapView.getUserLevel();

            if (!locationValidator.isLocationValid(loc)) continue;

            if (locMapView.getRoute()==null) continue;

            checkArrival(loc);

            if (loc == null) continue;
            // Exceptions are printed and swallowed, so one failed round does not end the thread.
            try {
                if (locMapView.isTrackingModeActive()) {
                    if (!selectClosebySep(loc, ul)){
                        recalcWay(loc.getLatitude(), loc.getLongitude(), ul);
                    }
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }


    private void checkArrival(Location loc) {
        try {

            final StepLocation dest = locMapView.getRouteDestination();

            double distInMeters = 1000 * Haversine.distance(loc.getLatitude(), loc.getLongitude(), dest.latitude, dest.longitude);

            // A distance of exactly 15 matches neither branch and leaves the flag as it is.
            if (DistanceForDestinationArrival > distInMeters && !arrived) {
                listener.onDestinationReached();
                arrived = true;
            } else if (DistanceForDestinationArrival < distInMeters && arrived)
                arrived = false;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void recalcWay(double latitude, double longitude, int level)
    {
        // At most one request per 5000 ms, counted from the last request actually sent.
        if (System.currentTimeMillis()-lastRecalcTS<5000) return;

        if (locMapView.isCalculatingRoute())
        {
            // we're already calculating
        } else {
            // Set only when a request goes out, so calls made while a calculation runs do not push
            // back the next one.
            lastRecalcTS = System.currentTimeMillis();
            listener.recalcRoute(latitude, longitude, level);
        }
    }



    /**
     * Returns true, which suppresses recalculation, when the nearest step on this floor lies
     * within DistanceForRouteRecalac. Tracking mode is checked again before the step switch is
     * reported.
     */
    private boolean selectClosebySep(Location location, int floor) {
        Integer stepid = locMapView.getNearestStep(location, floor);
        if (stepid == null) return false;
        double dis = locMapView.getStep(stepid).getDistanceToStep(location.getLatitude(), location.getLongitude(), floor);
        if (dis>DistanceForRouteRecalac) return false;

        if (locMapView.isTrackingModeActive()) {
           listener.switchSelectedStep(stepid);
        }
        return true;
    }

    /**
     * Sets the flag and interrupts the sleep; the loop exits after the current round.
     */
    public void cleanUp() {
        this.cancelled = true;
        interrupt();
    }
}
