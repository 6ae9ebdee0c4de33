package android.calterix.com.library.locator.base;

/**
 * diese Klasse dient als Basis-Klasse zum statusbehafteten aktiv-Halten und statusbehafteter Zugriffe auf
 * Wifi-Referenz-Maps aber auch auf Beacon Referenz-Maps.
 *
 * Diese sind essenziell für jedwede Positionssuche notwendig.
 */
public class RefMapLoader {

    protected final String mapDirName;

    /**
     * Starts at -1 until a location is assigned.
     */
    protected int locationId = -1;

    // Ladezustände der Referenz-Map
    static final protected int
            LOAD_STATE_WORKING = 2,
            LOAD_STATE_NEED_LOAD = 1,
            LOAD_STATE_DONE = 3;

    /**
     * Starts at LOAD_STATE_NEED_LOAD. The constructor sets the same value again.
     */
    protected int loadState = LOAD_STATE_NEED_LOAD;

        public RefMapLoader(String mapDirName) {

            this.mapDirName = mapDirName;

            this.loadState = LOAD_STATE_NEED_LOAD;
        }


}
