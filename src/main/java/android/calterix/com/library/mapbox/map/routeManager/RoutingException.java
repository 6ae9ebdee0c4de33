/*
 * Checked exception with no members beyond those inherited from Exception.
 */
package android.calterix.com.library.mapbox.map.routeManager;

public class RoutingException extends Exception {



}
