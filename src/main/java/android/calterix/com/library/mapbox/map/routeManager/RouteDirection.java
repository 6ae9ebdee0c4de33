package android.calterix.com.library.mapbox.map.routeManager;

/**
 * The turn a route step asks for, as the route service gives it in a step's "Direction" code.
 */
public enum RouteDirection {
    Left,
    Right,
    Upstairs,
    Downstairs,
    Straight,
    None;

    /**
     * The code is the constant's place in this list (Left = 0 ... None = 5); null or an unknown
     * code gives None.
     */
    public static RouteDirection fromInteger(Integer code) {
        if (code == null || code < 0 || code >= values().length) {
            return None;
        }
        return values()[code];
    }
}
