/*
 * Route kinds with int codes; fromCode maps 1, 2 and 3 to their kinds and any other value,
 * including 0 and unknown codes, to USE_WIFI_POS.
 */
package android.calterix.com.library.locator.base;

public enum RouteKind {
    USE_WIFI_POS(0),
    IS_WALK(1),
    USE_NO_POS(2),
    USE_GPS_POS (3)
    ;

    private int code;

    private RouteKind(int code) { this.code = code; }

    public int getCode() { return code; }

    public static RouteKind fromCode(int route) {
        switch (route) {
            case 1:
                return RouteKind.IS_WALK;
            case 2:
                return RouteKind.USE_NO_POS;
            case 3:
                return RouteKind.USE_GPS_POS;
            default:
                return RouteKind.USE_WIFI_POS;
        }
    }
}
