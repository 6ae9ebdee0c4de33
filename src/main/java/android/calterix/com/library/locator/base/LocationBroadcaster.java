/*
 * Background thread that polls the world position provider once a second. It sends an app-wide
 * broadcast whenever the provider's tact ID has changed since the last poll, and runs until
 * stopRun is called or the thread is interrupted.
 */
package android.calterix.com.library.locator.base;

import android.content.Context;
import android.content.Intent;
import android.calterix.com.library.locator.wifi.Wifi_ActScanResultProvider;
import android.calterix.com.library.locator.world.World_PositionProvider;

/**
 * Thread that sends a location broadcast whenever the tact ID of the position provider has changed.
 */
class LocationBroadcaster extends Thread {

    private boolean                 needRefresh;
    /**
     * Volatile so a stopRun from another thread is seen by the loop, which ends after its current
     * sleep.
     */
    private volatile boolean        doRun                   = true;
    /**
     * Starting at -1 makes the first poll broadcast unless the provider also reports -1.
     */
    private int                     oldTactIDPos            = -1;
    boolean                         oldIsScanAlive          = false;
    boolean                         oldIsWifiEnabled        = false;

    private Context                 appContext;
    Intent                          intentNewPosition;
    World_PositionProvider         theLocPositionProvider;
    Wifi_ActScanResultProvider      theWifiActScanResultProvider;

    public LocationBroadcaster( Context aContext) {
        if (!GlobalDataLocator.getInstance().isDebug()) {
        } else {
            super.setName("LocationBroadcast");
        }

        // Keeps only the application context for this long-running thread, not the context passed
        // in.
        this.appContext = aContext.getApplicationContext();
        // One intent with a fixed action is built once and sent again on every change; receivers
        // get no extras.
        this.intentNewPosition = new Intent();
        this.intentNewPosition.setAction("goinside.android.locator.LOCATION_RESULTS_AVAILABLE_ACTION");
        this.theLocPositionProvider = World_PositionProvider.getInstance();
        this.theWifiActScanResultProvider = Wifi_ActScanResultProvider.getInstance();
        this.oldIsScanAlive = this.theWifiActScanResultProvider.isAlive();
    }

    /**
     * getRefreshFlagAndReset reads and clears this flag under the same lock, so each
     * setRefreshFlag is reported at most once.
     */
    public synchronized void setRefreshFlag() {
        this.needRefresh = true;
    }

    synchronized boolean getRefreshFlagAndReset() {
        if (this.needRefresh == false) {
            return false;
        }
        this.needRefresh = false;
        return true;
    }

    @Override
    public void run() {
        while (doRun) {
            int actTactIDPos = this.theLocPositionProvider.getTactID();
            // Only a change is broadcast, and several changes within one second collapse into one
            // broadcast.
            if (actTactIDPos != this.oldTactIDPos) {
                this.oldTactIDPos = actTactIDPos;
                this.appContext.sendBroadcast(this.intentNewPosition);
            }
            try {
                sleep(1000); // at most one locationBroadcast per second
            } catch (InterruptedException e) {
                // cancel runner looping
                doRun = false;
            }
        }
    }

    public void stopRun() {
        doRun = false;
    }
}
