/*
 * Keeps one app-wide instance, stored on the GlobalData application object, that merges server
 * websocket fixes and location-library fixes into currentLocation. Each new fix goes through
 * processNewLocation, which prefers a fresh server fix over a fresh beacon fix and notifies
 * listeners at most once per 300 ms. Separately, a handler polls the library's orientation every
 * 250 ms and broadcasts changes larger than 10. start() must run before any fix is accepted,
 * because it sets the timeouts that processNewLocation checks.
 */
package ch.sbb.oevnavi.location;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import ch.sbb.oevnavi.GlobalData;
import ch.sbb.oevnavi.MainActivity;
import ch.sbb.oevnavi.data.AppStrings;
import ch.sbb.oevnavi.data.Consts;
import ch.sbb.oevnavi.data.NamedGeoPoint;
import ch.sbb.oevnavi.data.PosSource;
import ch.sbb.oevnavi.debug.DebugInfo;

import android.calterix.com.library.locator.Location;
import android.calterix.com.library.locator.LocationListener;
import android.calterix.com.library.locator.LocationManager;
import android.calterix.com.library.locator.orientation.Orientation_ActScanResultProvider;

import java.util.ArrayList;
import java.util.Date;

public class SBBLocationProvider implements IServerLocationProviderListener, LocationListener {
    private final Context context;
    private LocationManager locationManager;
    private ServerLocationProvider serverLocationProvider;
    /**
     * The latest fix from each source is kept even when stale; processNewLocation decides which
     * one becomes current.
     */
    public SBBLocation locationServer;
    public SBBLocation locationBeacon;
    /**
     * Both timeouts are in milliseconds and stay 0 until start(), and with 0 every fix counts as
     * timed out.
     */
    private int timeoutBeaconLocation, timeoutServerLocation;
    public double orientation = 0;
    private Handler handler;
    private long lastUpdateTS;
    public SBBLocation currentLocation;

    private ArrayList<ISBBLocationProviderListener> listeners = new ArrayList<ISBBLocationProviderListener>();

    private Runnable updateOrientation = new Runnable(){
        public void run() {
            // to query the current orientation
            final double newOrientation = Orientation_ActScanResultProvider.getInstance().getOrientation();
            // Example: with 90 stored, a poll of 95 is ignored, while a poll of 101 is stored and
            // broadcast. The difference does not wrap, so 359 to 2 counts as a change of 357.
            if (Math.abs(orientation - newOrientation) > 10) {
                orientation = newOrientation;
                onOrientationChanged(orientation);
            }
            handler.postDelayed(updateOrientation, 250);
        }
    };

    private SBBLocationProvider(final Context context) {
        this.context = context.getApplicationContext();
        // new Handler() binds to the calling thread's Looper, so the first getInstance call must
        // come from a thread that has one.
        handler = new Handler();
        handler.postDelayed(updateOrientation, 250);
    }

    /**
     * The cast requires the application object to be GlobalData. synchronized stops concurrent
     * first calls from creating two instances.
     */
    public static synchronized SBBLocationProvider getInstance(final Context context) {
        GlobalData globalData  = (GlobalData) context.getApplicationContext();

        if(globalData.locationProvider == null) {
            globalData.locationProvider = new SBBLocationProvider(context);
        }

        return globalData.locationProvider;
    }

    public void addListener(final ISBBLocationProviderListener listener) {
        listeners.add(listener);
    }

    public void removeListener(final ISBBLocationProviderListener listener) {
        listeners. remove(listener);
    }

    public SBBLocation getCurrentLocation() {
        return currentLocation;
    }

    /**
     * Listeners are called in the order they were added. Adding or removing a listener from inside
     * a callback would make the iterator throw ConcurrentModificationException.
     */
    private void onLocationChanged() {
        for(final ISBBLocationProviderListener listener : listeners)
            listener.onLocationChanged(currentLocation);
    }

    /**
     * Example: with timeout 1000, a fix stamped 5000 checked at 6000 gives diff 1000, which counts
     * as timed out because the test is >=.
     */
    private boolean hasTimeout(final SBBLocation location, final int timeout) {
        final Date date = new Date();
        final long ts = date.getTime();
        final long diff = ts - location.ts;
        return (diff >= timeout);
    }

    @Override
    public void onServerLocationChanged(final SBBLocation location) {
        this.locationServer = location;
        processNewLocation();
    }

    private void processNewLocation() {
        // A fresh server fix always wins. A beacon fix is used only when the server fix is missing
        // or stale. If neither is fresh, currentLocation stays unchanged and no listener is
        // notified.
        if ((this.locationServer != null) && (!this.hasTimeout(this.locationServer, this.timeoutServerLocation)))
            this.currentLocation = this.locationServer;
        else if ((this.locationBeacon != null) && (!this.hasTimeout(this.locationBeacon, this.timeoutBeaconLocation)))
            this.currentLocation = this.locationBeacon;
        else return;

        final long diff = new Date().getTime() - lastUpdateTS;
        // currentLocation has already been updated by this point, so only the notification is
        // skipped. Example: if the last notification was at 1000 and a fix arrives at 1200, diff
        // is 200, so listeners wait for a fix at 1300 or later.
        if (diff < 300)
            return;

        lastUpdateTS = new Date().getTime();
        this.onLocationChanged();
    }

    private void processNewOrientation() {
        for(final ISBBLocationProviderListener listener : listeners)
            listener.onOrientationChanged(orientation);
    }

    private void initServerLocationProvider() {
        final MainActivity activity = MainActivity.getInstance();
        serverLocationProvider = new ServerLocationProvider(activity, this);
        serverLocationProvider.connectWebSocket();
    }

    /**
     * The point is labelled with the localized "my location" string. Before any fix arrives it
     * carries latitude 0, longitude 0 and level 0.
     */
    public NamedGeoPoint getCurrentLocationAsNamedGeoPoint() {

        final NamedGeoPoint namedGeoPoint = new NamedGeoPoint();
        namedGeoPoint.posSource = PosSource.Auto;
        namedGeoPoint.displayName = AppStrings.getLCIDString(this.context, "LOCATION.MYLOCATION");

        if (this.currentLocation != null) {
            namedGeoPoint.latitude = this.currentLocation.latitude;
            namedGeoPoint.longitude = this.currentLocation.longitude;
            namedGeoPoint.level = this.currentLocation.level;
        }
        else {
            namedGeoPoint.latitude = 0.0;
            namedGeoPoint.longitude = 0.0;
            namedGeoPoint.level = 0;
        }

        return namedGeoPoint;
    }

    private void initBeacons() {

        // use the LocationManager
        locationManager =  LocationManager.getService(context, Consts.APIKey);
        final MainActivity activity = MainActivity.getInstance();
        locationManager.requestLocationUpdates(activity, 1000L, 1000.0F,  this);
    }

    private boolean started = false;

    /**
     * Runs once it succeeds. A failed init is logged and started is reset, so a later call retries.
     * Both inits share one try, so if the server provider throws, beacons are not set up on that
     * attempt.
     */
    public synchronized void start() {

        if (this.started)
            return;

        // 1000000000 ms is about 11.6 days, so once started, stored fixes effectively never time
        // out.
        this.timeoutBeaconLocation = 1000000000;
        this.timeoutServerLocation = 1000000000;

        this.started = true;

        try {
            // The null check stops a retried start() from creating a second server provider, while
            // initBeacons runs again on every retry.
            if (DebugInfo.getUseServerLocation(context) && serverLocationProvider == null)
                initServerLocationProvider();
            this.initBeacons();
        }
        catch (Exception e) {
            Log.e("SBBLocationProvider", "Location start failed", e);
            this.started = false;
        }
    }

    @Override
    public void onLocationChanged(Location infLoc) {

        if (infLoc == null) {
            return;
        }

        if (infLoc.isValid() == false)
            return;

        final SBBLocation location = new SBBLocation();
        // Library fixes get a fixed accuracy of 10, against 20 for server fixes. The timestamp is
        // the device time when the fix is received.
        location.accuracy = 10.0;
        location.latitude = infLoc.getLatitude();
        location.longitude = infLoc.getLongitude();
        location.level = infLoc.getLevel();
        final Date date = new Date();
        location.ts = date.getTime();
        location.orientation = infLoc.getOrientationInDegree();

        this.locationBeacon = location;

        this.processNewLocation();
    }

    /**
     * The argument is not used. The stored orientation field, which the polling runnable sets
     * before calling here, is what gets broadcast.
     */
    @Override
    public void onOrientationChanged(double orientation) {
        this.processNewOrientation();
    }
}
