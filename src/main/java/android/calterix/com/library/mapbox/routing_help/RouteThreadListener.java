/*
 * Callbacks through which the route polling thread asks for recalculation, step selection and
 * arrival handling.
 */
package android.calterix.com.library.mapbox.routing_help;

public interface RouteThreadListener {
    public void recalcRoute(double latitude, double longitude, int ul);
    public void switchSelectedStep(int step);
    public void onDestinationReached();
}
