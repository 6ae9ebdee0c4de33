/*
 * Process-wide holder of the latest published position, a counter of publications and the GPS
 * affinity setting. Its methods are synchronized, so the calculation thread can write while other
 * threads read.
 */
package android.calterix.com.library.locator.world;

import android.content.Intent;
import android.calterix.com.library.locator.base.AppContextHolder;
import android.util.Log;

public class World_PositionProvider {

    private static World_PositionProvider instance;

    /**
     * Makes the availability broadcast go out only on the first setPosition call; reset does not
     * clear it again.
     */
    private boolean firstRun = true;
    /**
     * -1 until set, which is below the 0.5 threshold the calculation thread uses to prefer GPS.
     */
    private double gpsAffinity = -1;
    /**
     * Rises by one per setPosition, so a reader detects a new position by comparing it with the
     * value it saw last.
     */
    private int tactID = 0;
    private World_Position actPosition = null;

    public static World_PositionProvider getInstance() {
        if (instance == null)
            instance = new World_PositionProvider();

        return instance;
    }

    private World_PositionProvider() {
        reset();
    }

    public synchronized void setGpsAffinity(double _gpsAffinity) {
        gpsAffinity = _gpsAffinity;
    }

    synchronized double getGpsAffinity() {
        return gpsAffinity;
    }

    private synchronized void reset() {
        tactID = 0;
        actPosition = null;
    }

    /**
     * Sends the availability broadcast through the stored application context, which therefore
     * must be set before the first position arrives.
     */
    public synchronized void setPosition(World_Position pos) {
        actPosition = pos;
        tactID++;

        if (firstRun) {
            Intent i = new Intent();
            i.setAction("goinside.android.locator.LOCATION_RESULTS_AVAILABLE_ACTION");
            AppContextHolder.getInstance().getAppContext().sendBroadcast(i);
            Log.i("calterix_locator", "firstRun true");
            firstRun = false;
        }
    }

    public synchronized int getTactID() {
        return tactID;
    }

    public synchronized World_Position getPosition() {
        return actPosition;
    }


}
