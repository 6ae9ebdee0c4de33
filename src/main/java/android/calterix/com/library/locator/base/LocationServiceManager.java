/*
 * Singleton that wires together the per-signal scan providers (Wi-Fi, beacon, pressure, GPS,
 * orientation, magnetic), their position-calculation threads, a location broadcaster and an
 * accelerometer movement watcher. init(ctx) starts scans and threads according to the ignoreWIFI,
 * ignoreGPS and useBLE flags, and exit(ctx) stops them and allows init to run again. exit and
 * stopServerWalk read the flags' current values, so the flags should keep the values they had at
 * init. startWalkSimulation and stopServerWalk move the providers between simulated or server
 * input and real sensors. switchToLocation stores the active location ID in GlobalDataLocator and
 * loads reference bundles asynchronously, and when Bundle_Updater reports back through notify, the
 * bundle provider switches to that stored ID.
 */
package android.calterix.com.library.locator.base;

import android.content.Context;
import android.calterix.com.library.locator.beacon.Beacon_ActScanResultProvider;
import android.calterix.com.library.locator.beacon.Beacon_PositionCalcThread;
import android.calterix.com.library.locator.bundle.Bundle_Updater;
import android.calterix.com.library.locator.bundle.LocationServiceBundleDataProvider;
import android.calterix.com.library.locator.gps.Gps_ActScanResultProvider;
import android.calterix.com.library.locator.gps.Gps_PositionCalcThread;
import android.calterix.com.library.locator.interfaces.IGOinEventHandler;
import android.calterix.com.library.locator.magnetic.Magnetic_ActScanResultProvider;
import android.calterix.com.library.locator.orientation.Orientation_ActScanResultProvider;
import android.calterix.com.library.locator.pressure.Pressure_ActScanResultProvider;
import android.calterix.com.library.locator.walksimu.SimuWalk;
import android.calterix.com.library.locator.webservices.WebServiceRegionServices;
import android.calterix.com.library.locator.wifi.Wifi_ActScanResultProvider;
import android.calterix.com.library.locator.wifi.Wifi_PositionCalcThread;
import android.calterix.com.library.locator.world.World_Position;
import android.calterix.com.library.locator.world.World_PositionCalcThread;
import android.calterix.com.library.locator.world.World_PositionProvider;
import android.os.Build;
import android.os.PowerManager;

import java.io.File;

/*
 * Das Objekt LocationServiceManager ist das wichtigste Schaltzentrum und Container
 * der IndoorLocation Komponente.
 * Es nimmt sich der ganzen Initialisierung etc an
 */

public class LocationServiceManager implements IGOinEventHandler {
    /**
     * Created lazily by getInstance and never reset, so every caller shares the same providers and
     * flags.
     */
    private static LocationServiceManager instance = null;

    private GlobalDataLocator globData = null;
    private final World_PositionProvider theWorldPositionProvider;
    private final Wifi_ActScanResultProvider theWifiActScanResultProvider;
    private final LocationServiceBundleDataProvider theLocationServiceBundleDataProvider;
    private GOinEvent resultEvent;
    private final Pressure_ActScanResultProvider thePressureActScanResultProvider;
    private final Gps_ActScanResultProvider theGpsActScanResultProvider;
    private final Orientation_ActScanResultProvider theOrientationActScanResultProvider;
    /**
     * Stays null below API level 18, which is why every use is guarded by a null check.
     */
    private Beacon_ActScanResultProvider theBeaconActScanResultProvider=null;
    private LocationBroadcaster theLocationBroadcaster;

    /**
     * Makes startWalkSimulation and stopServerWalk idempotent: a repeated start or a stop without
     * a start does no switching.
     */
    private boolean walkSimulationActive;
    /**
     * Set at the end of init and cleared at the end of exit, so init and exit each run their body
     * once per cycle.
     */
    private boolean initDone;

    /**
     * Handed to Bundle_Updater in loadBundles, so it should be set before the first
     * switchToLocation.
     */
    private File rootDir;

    /**
     * Lets triggerWifi fire the scan watchdogs even while the screen is off.
     */
    private boolean ignoreScreenOff;
    private boolean ignoreWIFI = false;
    private boolean ignoreGPS;
    private boolean useBLE = false;
    /**
     * Sent to the web service by startWebServiceGetBLEScanInterval.
     */
    private String apiKey = "";

    /**
     * Captured once in the constructor and compared against JELLY_BEAN_MR2 (API 18) to decide
     * whether BLE may be used.
     */
    private int apiLevel = 0;




    /**
     * kapselt Accellerometer Sensor. Nutzt diesen,
     * um herauszufinden, ob der User seit einiger Zeit in Bewegung war.
     *
     */
    private final Sensor_WatchMove theSensorWatchMove;

    /**
     * Only fetches the provider singletons and creates the movement watcher; no scan or thread
     * starts before init.
     */
    private LocationServiceManager() {
        apiLevel = Build.VERSION.SDK_INT;

        globData = GlobalDataLocator.getInstance();
        theWorldPositionProvider = World_PositionProvider.getInstance();
        theWifiActScanResultProvider = Wifi_ActScanResultProvider.getInstance();
        theLocationServiceBundleDataProvider = LocationServiceBundleDataProvider.getInstance();
        thePressureActScanResultProvider = Pressure_ActScanResultProvider.getInstance();
        theGpsActScanResultProvider = Gps_ActScanResultProvider
                .getInstance();
        theOrientationActScanResultProvider = Orientation_ActScanResultProvider.getInstance();

        // BLE-Scan erst ab API-Level 18
        if (apiLevel>=Build.VERSION_CODES.JELLY_BEAN_MR2) {
            theBeaconActScanResultProvider = Beacon_ActScanResultProvider
                    .getInstance();
        }

        // Created here but registered with the accelerometer only in init, after AppContextHolder
        // has a context.
        theSensorWatchMove = new Sensor_WatchMove();
        Wifi_ActScanResultProvider.getInstance();
    }

    /**
     * @return der Instanz dieser Klasse.
     */
    public synchronized static LocationServiceManager getInstance() {
        if (instance == null) {
            instance = new LocationServiceManager();
        }
        return instance;
    }


    /**
     * Resets the stored scan interval to -1 and then issues the scan-interval request with the
     * current apiKey.
     */
    public void startWebServiceGetBLEScanInterval() {
        GlobalDataLocator g = GlobalDataLocator.getInstance();
        g.setScanIntervalInMsec(-1);

        WebServiceRegionServices ws = new WebServiceRegionServices();
        ws.getScanInterval(apiKey);
    }


    public boolean getIgnoreScreenOff() {
        return ignoreScreenOff;
    }

    public void setIgnoreScreenOff(boolean ignoreScreenOff) {
        this.ignoreScreenOff = ignoreScreenOff;
    }

    public boolean getIgnoreWIFI() {
        return ignoreWIFI;
    }

    /**
     * Takes effect only at the next init, stopServerWalk or exit; a Wi-Fi scan that is already
     * running is not stopped here.
     */
    public void setIgnoreWIFI(boolean ignoreWIFI) {
        this.ignoreWIFI = ignoreWIFI;
    }

    public boolean getUseBLE() {
        return useBLE;
    }

    /**
     * Read by init, stopServerWalk and exit; BLE also needs API level 18 to start.
     */
    public void setUseBLE(boolean useBLE) {
        this.useBLE = useBLE;
    }

    public boolean getIgnoreGPS() {
        return ignoreGPS;
    }

    public void setIgnoreGPS(boolean ignoreGPS) {
        this.ignoreGPS = ignoreGPS;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setRootDir(File rootDir) {
        this.rootDir = rootDir;
    }

    @Override
    public void notify(Object sender, Object param) {
        // Only messages from a Bundle_Updater are handled; whether the param is "done", any other
        // string or not a string, the bundle provider switches to the location ID now held in
        // GlobalDataLocator.
        if (sender instanceof Bundle_Updater) {
            if (param instanceof String) {
                if (((String) param).equalsIgnoreCase("done")) {
                    theLocationServiceBundleDataProvider
                            .switchToLocation(globData.getActiveLocationID());

                } else {
                    theLocationServiceBundleDataProvider
                            .switchToLocation(globData.getActiveLocationID());
                }
            } else {
                theLocationServiceBundleDataProvider
                        .switchToLocation(globData.getActiveLocationID());
            }
        }
    }

    /**
     * hierdurch wird der LocationProviderManager dem simulierem WalkAPI
     * ausgeliefert. Zunächst deaktiviert dazu jeden nicht sensorbasierten
     * ActScan aber verwendet diese weiterhin bei der Wege-Simulation - diese
     * greifen auf die RAW Listen der ActScan's zu.
     *
     * Somit ist gewährleistet, dass das ScanTimeout sich nicht auf die
     * simulierte Wegdauer auswirkt, während ein realer Weg abgespielt wird.
     *
     * @return ob der SimuWalk Starten geklappt hat
     */
    public synchronized boolean startWalkSimulation() {
        // A second call returns true at once without switching the providers again.
        if (walkSimulationActive) {
            return true;
        }
        walkSimulationActive = true;

        // Wi-Fi goes to simulation, while pressure, GPS and orientation take server data;
        // stopServerWalk reverses exactly these four switches.
        theWifiActScanResultProvider.switchToSimulation();
        thePressureActScanResultProvider.switchToServerScan();
        theGpsActScanResultProvider.switchToServerScan();
        theOrientationActScanResultProvider.switchToServerScan();


        AppContextHolder appHolder = AppContextHolder.getInstance();
        // Only the live Wi-Fi scan is stopped; the pressure, GPS and orientation scans keep
        // running and are switched, not stopped.
        theWifiActScanResultProvider.stopWifiScan(
                appHolder.getAppContext());

        if (theBeaconActScanResultProvider!=null) {
            theBeaconActScanResultProvider.switchToSimulation();
            theBeaconActScanResultProvider.stopBeaconScan();
        }

        return true;

    }


    /**
     * hierdurch wird das simulierte WalkAPI geschlossen.
     *
     * @return ob der SimuWalk Stoppen geklappt hat
     */
    public synchronized boolean stopServerWalk() {
        // Without an active simulation nothing is switched and true is still returned.
        if (walkSimulationActive) {
            theWifiActScanResultProvider.switchToRealScan();
            thePressureActScanResultProvider.switchToSensorScan();
            theGpsActScanResultProvider.switchToGpsSignalScan();
            theOrientationActScanResultProvider.switchToSensorScan();

            // Cleared before the live scans restart, so a later startWalkSimulation starts a new
            // simulation.
            walkSimulationActive = false;

            AppContextHolder appHolder = AppContextHolder.getInstance();
            // The live Wi-Fi scan is restarted only when Wi-Fi is not ignored, matching the
            // condition init used.
            if (!ignoreWIFI) {
                theWifiActScanResultProvider.startWifiScan(
                        appHolder.getAppContext());
            }

            // Beacon scanning resumes only if the provider exists, i.e. API level 18 or higher,
            // and useBLE is set.
            if (theBeaconActScanResultProvider!=null) {
                theBeaconActScanResultProvider.switchToRealScan();
                if (useBLE) {
                    theBeaconActScanResultProvider.startBeaconScan();
                }
            }
        }

        return true;
    }

	/*
     * Objekt-Getter etc
	 */

    public synchronized int getActiveLocationID() {
        // Reads the same GlobalDataLocator value that switchToLocation writes and notify uses.
        return globData.getActiveLocationID();
    }


    /**
     * @return aktuelle Position Objekt. Ergebnis einer Fusion aller aktiven
     *         LocationProvider
     */
    public World_Position getPosition() {
        return theWorldPositionProvider.getPosition();
    }

    /**
     * erzeugt aus den Recorder-Daten von Wifi, Druck und GPS einen gemeinsamen
     * virtuellen Weg.
     *
     * @return der zusammengeführte Weg als XML
     */
    public String createVirtualWalkFromRecorder() {
        // Each provider turns its own recorder data into a walk; the merge is pairwise, first
        // Wi-Fi with pressure, then that result with GPS, and the final walk is serialized to XML.
        SimuWalk wifiWalk = theWifiActScanResultProvider.createVirtualWifiWalkFromRecorder();
        SimuWalk pressureWalk = thePressureActScanResultProvider.createVirtualPressureWalkFromRecorder();
        SimuWalk gpsWalk = theGpsActScanResultProvider.createVirtualGpsWalkFromRecorder();
        return SimuWalk.merge(SimuWalk.merge(wifiWalk, pressureWalk), gpsWalk).toXML();
    }


    /**
     * The new ID is stored before loading starts, so notify switches the bundle provider to it
     * once the bundles are loaded.
     */
    public synchronized void switchToLocation(int locationID) {
        // With active ID 5, a call with 5 returns without reloading, while a call with 7 stores 7
        // and loads the bundles for 7.
        if (globData.getActiveLocationID() == locationID) {
            return;
        }
        globData.setActiveLocationID(locationID);
        loadBundles(locationID);
    }

    /**
     * triggert die Scan-Watchdogs von Wifi und GPS, sofern der Screen an ist
     * oder ignoreScreenOff gesetzt ist.
     *
     * @param passiveTimeThreshold
     *            Wert, der an die Scan-Watchdogs weitergereicht wird
     */
    public synchronized void triggerWifi(int passiveTimeThreshold) {
        // Before init the holder may have no context, in which case neither watchdog is triggered.
        AppContextHolder appHolder = AppContextHolder.getInstance();
        Context appContext = appHolder.getAppContext();
        if (appContext != null) {
            PowerManager pm = (PowerManager) appContext
                    .getSystemService(Context.POWER_SERVICE);
            // Both the Wi-Fi and the GPS watchdog get the same threshold; with the screen off and
            // ignoreScreenOff false, nothing happens.
            if (pm != null && (pm.isScreenOn() || ignoreScreenOff)) {
                theWifiActScanResultProvider.triggerScanWatchdog(passiveTimeThreshold);
                theGpsActScanResultProvider.triggerScanWatchDog(passiveTimeThreshold);
            }
        }
    }

    /**
     * The flags ignoreWIFI, ignoreGPS and useBLE must be set before this call, since they decide
     * which scans and threads start.
     */
    public synchronized void init(Context ctx) {
        if (initDone) {
            return;
        }
        // The broadcaster is created with the passed context only when none exists; exit clears
        // it, so each init cycle gets a new one.
        if (theLocationBroadcaster==null) {
            theLocationBroadcaster = new LocationBroadcaster(ctx);
        }

        AppContextHolder appHolder = AppContextHolder.getInstance();
        // Must come before theSensorWatchMove.start, which takes its context from
        // AppContextHolder.
        appHolder.init(ctx.getApplicationContext());

        // Scans der einzelnen Signalquellen starten
        {
            if (!ignoreWIFI) {
                theWifiActScanResultProvider.startWifiScan(ctx);
                // The scan is started first and only then switched to real data.
                theWifiActScanResultProvider.switchToRealScan();
            }
            // Beacon scanning starts only with a provider, API level 18 or higher and useBLE set.
            if (theBeaconActScanResultProvider!=null && ((apiLevel >= Build.VERSION_CODES.JELLY_BEAN_MR2) && (useBLE))) {
                theBeaconActScanResultProvider.startBeaconScan();
            }

            // Pressure, orientation and magnetic scans start regardless of any flag.
            thePressureActScanResultProvider.startPressureScan();
            thePressureActScanResultProvider.switchToSensorScan();

            if (!ignoreGPS) {
                theGpsActScanResultProvider.startGpsScan();
                theGpsActScanResultProvider.switchToGpsSignalScan();
            }

            theOrientationActScanResultProvider.startOrientationScan();
            theOrientationActScanResultProvider.switchToSensorScan();

            Magnetic_ActScanResultProvider.getInstance().startMagneticScan();
        }

        {
            // starte World_PositionCalcThread zuerst
            {
                World_PositionCalcThread theWorldPositionCalcThread = World_PositionCalcThread
                        .getInstance();
                theWorldPositionCalcThread.start();
            }

            {
                // The Wi-Fi and GPS position threads follow the same ignore flags as their scans.
                if (!ignoreWIFI) {
                    Wifi_PositionCalcThread theWifiPositionCalcThread = Wifi_PositionCalcThread.getInstance();
                    theWifiPositionCalcThread.start();
                }
            }
            if (!ignoreGPS) {
                Gps_PositionCalcThread theGpsPositionCalcThread = Gps_PositionCalcThread
                        .getInstance();
                theGpsPositionCalcThread.start();
            }
            if ((apiLevel >= Build.VERSION_CODES.JELLY_BEAN_MR2) && (useBLE)) {
                Beacon_PositionCalcThread theBeaconPositionCalcThread = Beacon_PositionCalcThread
                        .getInstance();
                theBeaconPositionCalcThread.start();
            }

            LocationIDFinder theLocationIDFinder = LocationIDFinder
                    .getInstance();
            // The location ID finder always starts, independent of the flags.
            theLocationIDFinder.start();
        }

        // Starting the watcher dates its last-movement time 30 seconds ahead, so isMoving reports
        // true right after init.
        theSensorWatchMove.start();

        theLocationBroadcaster.start();

        // Set only after every start has run; if a step throws, initDone stays false and a later
        // init runs again from the top.
        initDone = true;
    }

    /**
     * Does nothing unless init has completed; scans and threads are stopped under the same flags
     * init used to start them.
     */
    public synchronized void exit(Context ctx) {
        if (!initDone) {
            return;
        }

        // Wifi_ActScanResultProvider abmelden
        if (theWifiActScanResultProvider != null) {
            theWifiActScanResultProvider.stopWifiScan(ctx);
        }

        // stoppsignal an threads senden
        {
            LocationIDFinder theLocationIDFinder = LocationIDFinder
                    .getInstance();
            // The threads get their stop signal before the pressure, GPS, orientation and magnetic
            // scans feeding them are stopped.
            theLocationIDFinder.stop();
        }
        {
            World_PositionCalcThread theWorldPositionCalcThread = World_PositionCalcThread
                    .getInstance();
            theWorldPositionCalcThread.stop();
        }
        if (!ignoreWIFI) {
            Wifi_PositionCalcThread theWifiPositionCalcThread = Wifi_PositionCalcThread
                    .getInstance();
            theWifiPositionCalcThread.stop();
        }
        if (!ignoreGPS) {
            Gps_PositionCalcThread theGpsPositionCalcThread = Gps_PositionCalcThread
                    .getInstance();
            theGpsPositionCalcThread.stop();
        }

        if (useBLE) {
            Beacon_PositionCalcThread theBeaconPositionCalcThread = Beacon_PositionCalcThread
                    .getInstance();
            theBeaconPositionCalcThread.stop();
        }

        // Pressure, orientation and magnetic scans are stopped unconditionally, mirroring init.
        thePressureActScanResultProvider.stopPressureScan();
        // With an alive count of 0 the GPS watchdog does not start the scan again.
        theGpsActScanResultProvider.triggerScanWatchDog(0);
        theGpsActScanResultProvider.stopGpsScan();
        theOrientationActScanResultProvider.stopOrientationScan();
        Magnetic_ActScanResultProvider.getInstance().stopMagneticScan();

        //stoppe den SensorMove
        theSensorWatchMove.stop();

        // Locationbroadcaster stoppen / entfernen
        if (theLocationBroadcaster!=null) {
            // After stopRun the field is cleared, so the next init builds a fresh broadcaster.
            theLocationBroadcaster.stopRun();
            theLocationBroadcaster = null;
        }

        //BLE stoppen
        if (theBeaconActScanResultProvider!=null) {
            theBeaconActScanResultProvider.stopBeaconScan();
        }

        // Cleared last, which allows a following init to start everything again.
        initDone = false;
    }

    /*
     * private add - Funktionen
     */

    /**
     * lädt asynchron die Bundles (Wifi- und BLE-Referenzkarte) der Location
     * locationID.
     *
     * @param locationID
     *            - Location zu dem der User gehört
     */
    private void loadBundles(int locationID) {
        // One event object is created and reused for all later bundle loads.
        if (resultEvent == null) {
            resultEvent = new GOinEvent();
        }
        // Registering this routes the Bundle_Updater result into notify.
        resultEvent.register(this);
        final Bundle_Updater theUpdateFacade = new Bundle_Updater(
                resultEvent, rootDir) ;

        // Two bundles are requested for the location, the Wi-Fi reference map and the BLE
        // calibration map, both with the same second argument 1.
        theUpdateFacade.add( "WifiRefMap",1,locationID);
        theUpdateFacade.add( "CALIBMAP_BLE_ANDROID", 1,locationID);

        // Returns at once; the switch to the new bundles happens later in notify.
        theUpdateFacade.startAsync();
    }

    /**
     * Does nothing before init or after exit, when no broadcaster exists.
     */
    public synchronized void setBroadcasterRefreshFlag() {
        if (theLocationBroadcaster!=null){
            theLocationBroadcaster.setRefreshFlag();
        }

    }
    /**
     * Returns -1 when there is no accelerometer, and 0 within a second of the last movement or
     * during the start period set by init.
     */
    public long getPassiveTimeInSeconds(){
        return  theSensorWatchMove.passiveTimeInSeconds();
    }

    /**
     * @return ob die letzte Bewegung weniger als MOVE_TIMEOUT Sekunden her ist
     */
    static final int MOVE_TIMEOUT = 20;
    /**
     * A passive time of 5 gives true and 25 gives false; without an accelerometer, or before init,
     * the time is -1 and this also returns true.
     */
    public boolean isMoving(){
        return theSensorWatchMove.passiveTimeInSeconds()<MOVE_TIMEOUT;
    }
}
