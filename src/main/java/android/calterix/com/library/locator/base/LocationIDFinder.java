/*
 * Background task that works out which location the device is at and tells LocationServiceManager
 * to switch to it. Each pass reads a location ID stored in shared preferences and looks up the
 * current scan in the local database, then asks the server with the same scan data if needed. Only
 * fresh scans are used, wifi first with beacons as fallback. After the first switch the loop ends;
 * otherwise it retries every 200 ms until stop is called.
 */
package android.calterix.com.library.locator.base;

import android.content.SharedPreferences;
import android.calterix.com.library.locator.beacon.Beacon_ActScanResultProvider;
import android.calterix.com.library.locator.beacon.Beacon_ScanResult;
import android.calterix.com.library.locator.bundle.Bundle_WifiServices;
import android.calterix.com.library.locator.wifi.Wifi_ActScanResultProvider;
import android.calterix.com.library.locator.wifi.Wifi_ScanResult;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Date;

class LocationIDFinder implements Runnable {

    /**
     * Scans older than this are ignored: a scan stamped at 1000 s is used up to 1299 s and dropped
     * from 1300 s on.
     */
    private static final int SCAN_VALID_TIMEOUT_IN_SEC = 300;


    private static LocationIDFinder instance;

    public static LocationIDFinder getInstance() {
        if (LocationIDFinder.instance == null) {
            LocationIDFinder.instance = new LocationIDFinder();
        }
        return LocationIDFinder.instance;
    }

    // --------------------------------------------------------
    // member variables
    //
    private int                            LOCAION_OVERRIDE = 0; // keep 0 for autom. search, or set a location id for override
    private volatile boolean               stopFlag = false;
    private Wifi_ActScanResultProvider     actWifiScanResultProvider;
    private Beacon_ActScanResultProvider     actBleScanResultProvider;
    private Thread                         thread;

    private LocationIDFinder() {
        super();
        this.actWifiScanResultProvider = Wifi_ActScanResultProvider.getInstance();
        this.actBleScanResultProvider = Beacon_ActScanResultProvider.getInstance();
    }

    /**
     * Each call starts a new thread on this same object. It relies on stopFlag being false, which
     * run restores on exit.
     */
    public void start() {
        this.thread = new Thread(this);
        if (GlobalDataLocator.getInstance().isDebug()) {
            thread.setName("LocationIDFinder");
        }
        thread.start();
    }

    /**
     * Only sets the flag; the thread ends after its current pass and sleep.
     */
    public void stop() {
        this.stopFlag = true;
    }


    /**
     * Returns the database's ID for the fresh wifi scan's MAC addresses, falling back to the
     * beacon scan when the wifi result is below 1. Returns -1 when neither scan is present and
     * fresh.
     */
    private int testLocationIdByDatabase() {

        if (this.LOCAION_OVERRIDE != 0) {
            return this.LOCAION_OVERRIDE;
        }

        int locationID = -1;
        Wifi_ScanResult wifiScan = null;
        if (this.actWifiScanResultProvider != null) {
            wifiScan = this.actWifiScanResultProvider.getActScanResult();
        }
        Beacon_ScanResult bleScan = null;
        if (this.actBleScanResultProvider != null) {
            bleScan = this.actBleScanResultProvider.getActScanResult();
        }

        if (wifiScan != null) {
            long now = new Date().getTime() / 1000L;
            // Timestamps are milliseconds; converting both sides to whole seconds makes the age
            // check second-granular.
            if ((wifiScan.timeStamp / 1000L + SCAN_VALID_TIMEOUT_IN_SEC) > now) {
                MacAddress[] usedMacs = wifiScan.getScan().getUsedMacAdr();
                locationID = GlobalDataLocator.getInstance().getDB().findLocation(usedMacs);
            }
        }

        if ((locationID < 1) && (bleScan != null)) {
            long now = new Date().getTime() / 1000L;
            if ((bleScan.timeStamp / 1000L + SCAN_VALID_TIMEOUT_IN_SEC) > now) {
                MacAddress[] usedMacs =  bleScan.getScan().getUsedMacAdr();
                locationID = GlobalDataLocator.getInstance().getDB().findLocation(usedMacs);
            }
        }

        return locationID;
    }

    /**
     * Same flow as the database lookup, but asks the server through a new Bundle_WifiServices on
     * each call; the error object passed in is not read afterward.
     */
    private int testLocationByServer() {

        if (this.LOCAION_OVERRIDE != 0) {
            return this.LOCAION_OVERRIDE;
        }

        int locationID = -1;
        Bundle_WifiServices theServer = new Bundle_WifiServices();
        Wifi_ScanResult wifiScan = null;
        if (this.actWifiScanResultProvider != null) {
            wifiScan = this.actWifiScanResultProvider.getActScanResult();
        }
        Beacon_ScanResult bleScan = null;
        if (this.actBleScanResultProvider != null) {
            bleScan = this.actBleScanResultProvider.getActScanResult();
        }

        if (wifiScan != null) {
            long now = new Date().getTime() / 1000L;
            if ((wifiScan.timeStamp / 1000L + SCAN_VALID_TIMEOUT_IN_SEC) > now) {
                MacAddress[] usedMacs =  wifiScan.getScan().getUsedMacAdr();
                locationID = theServer.getLocationID(usedMacs, new GOinError());

            }
        }

        if ((locationID < 1) && (bleScan != null)) {
            long now = new Date().getTime() / 1000L;
            if ((bleScan.timeStamp / 1000L + SCAN_VALID_TIMEOUT_IN_SEC) > now) {
                MacAddress[] usedMacs =  bleScan.getScan().getUsedMacAdr();
                locationID = theServer.getLocationID(usedMacs, new GOinError());
            }
        }

        return locationID;
    }

    @Override
    public void run() {

        LocationServiceManager manager = LocationServiceManager.getInstance();
        while (!this.stopFlag) {
            Log.i("calterix_locator","locationIDFinder");
            int locID_db = testLocationIdByDatabase();
            int locID_init = getLocationIdFromInit();
            int locID_act = manager.getActiveLocationID();

            // A positive stored ID wins. Only when the stored ID is negative (the default is -1)
            // are the database and then the server consulted. If the stored ID equals the active
            // one, or is 0, the pass does nothing and polling continues.
            if ((locID_init > 0) && (locID_init != locID_act)) {
                // startup configuration has preference
                manager.switchToLocation(locID_init);
                this.stopFlag = true;
            } else if (locID_init < 0) {
                if ((locID_db > 0) && (locID_db != locID_act)) {
                    // database translation: we found a new location
                    manager.switchToLocation(locID_db);
                    this.stopFlag = true;
                } else {
                    // The server is queried on every pass in which the database gives no new
                    // positive ID, up to five times a second.
                    int locID_server = testLocationByServer();
                    if ((locID_server > 0) && (locID_server != locID_act)) {
                        // server requested location is different
                        manager.switchToLocation(locID_server);
                        this.stopFlag = true;
                        // Skips the sleep, so the loop exits at once with stopFlag set.
                        continue;
                    }
                }
            }

            try {
                Thread.sleep(200);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Clears the flag on exit, so a later start() runs again instead of ending immediately.
        this.stopFlag = false;
    }


    /**
     * Reads "LOC_ID" from the default shared preferences of the application context held by
     * AppContextHolder; returns -1 when absent.
     */
    private int getLocationIdFromInit() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getInstance().getAppContext());
        return prefs.getInt("LOC_ID",-1);
    }

}
