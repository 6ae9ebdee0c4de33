/*
 * Runs a background polling loop that picks one position source and forwards its readings into
 * World_PositionProvider. About every 200 ms it reads each source provider's tact counter and last
 * timestamp, and uses them to choose among beacon, Wi-Fi and GPS. A new tact from the chosen
 * source is turned into a World_Position and passed through a World_PositionPostProcessor. The
 * result is then published with setPosition. start and stop control the loop through the volatile
 * doRun flag and the current thread reference.
 */
package android.calterix.com.library.locator.world;

import android.calterix.com.library.locator.base.GlobalDataLocator;
import android.calterix.com.library.locator.base.LocationServiceManager;
import android.calterix.com.library.locator.beacon.Beacon_PositionProvider;
import android.calterix.com.library.locator.gps.Gps_Position;
import android.calterix.com.library.locator.gps.Gps_PositionProvider;
import android.calterix.com.library.locator.wifi.Wifi_PositionProvider;
import android.util.Log;

import java.util.Date;
import java.util.UUID;

public class World_PositionCalcThread implements Runnable {

    /**
     * Created lazily by the first getInstance call, and shared by every caller after that.
     */
    private static World_PositionCalcThread instance;

    /**
     * The loop keeps running only while it is this thread, so a later start call makes an earlier
     * thread exit at its next check.
     */
    private volatile Thread threadLocPos;
    private volatile boolean doRun = false;


    private static final int USE_NONE = 0;
    private static final int USE_GPS = 1;
    private static final int USE_WIFI  = 2;
    private static final int USE_BEACON = 3;
    /**
     * Milliseconds for which a source's last reading still counts as valid.
     */
    private static int TIMEOUT_VALID_POSITION_GPS = 5000;
    private static int TIMEOUT_VALID_POSITION_WIFI = 30000;
    private static int TIMEOUT_VALID_POSITION_BEACON = 30000;
    public static World_PositionCalcThread getInstance() {
        if (instance == null)
            instance = new World_PositionCalcThread();

        return instance;
    }

    protected World_PositionCalcThread() {
    }

    /**
     * Each call creates a fresh thread and a fresh post-processor inside run, so state held by the
     * post-processor begins empty again.
     */
    public synchronized void start() {

        threadLocPos = new Thread(this);
        if (GlobalDataLocator.getInstance().isDebug())
            threadLocPos.setName("LocPositionCalc");

        doRun = true;
        threadLocPos.start();
    }

    /**
     * The loop notices the flag at its next pass, within about one 200 ms sleep.
     */
    public synchronized void stop() {
        doRun = false;
    }

    /**
     * A tact of 0 means the source has produced nothing. A timestamp of 0, or one older than its
     * timeout, rules the source out. When GPS competes with beacon or Wi-Fi, an affinity of 0.5 or
     * more picks GPS. Otherwise beacon wins over Wi-Fi, and Wi-Fi wins over GPS. Example: with
     * affinity 0.7, GPS 3 s old and Wi-Fi 10 s old, the result is USE_GPS; with GPS 6 s old it
     * becomes USE_WIFI.
     */
    private int findSignalType(int wifiTact, long wifiLastTime, int gpsTact, long gpsLastTime, int beaconTact, long beaconLastTime) {


        if (wifiTact == 0 && gpsTact == 0 && beaconTact == 0)
            return USE_NONE;

        boolean wifi = wifiTact != 0;
        boolean gps = gpsTact != 0;
        boolean beacon = beaconTact != 0;

        long actTime = new Date().getTime();


        if (wifiLastTime == 0 || (actTime - wifiLastTime) > TIMEOUT_VALID_POSITION_WIFI)
            wifi = false;
        if (gpsLastTime == 0 || (actTime - gpsLastTime) > TIMEOUT_VALID_POSITION_GPS)
            gps = false;
        if (beaconLastTime == 0 || (actTime - beaconLastTime) > TIMEOUT_VALID_POSITION_BEACON)
            beacon = false;

        // an affinity of at least 0.5 prefers GPS when another source is valid as well
        double affinity = World_PositionProvider.getInstance().getGpsAffinity();

        if (beacon && gps){
            if (affinity < 0.5){
                return USE_BEACON;
            }else{
                return USE_GPS;
            }
        }

        if (wifi && gps) {
            if (affinity < 0.5){
                return USE_WIFI;
            }else{
                return USE_GPS;
            }
        }
        if (beacon) {
            return USE_BEACON;
        }
        if (wifi) {
            return USE_WIFI;
        }
        if (gps) {
            return USE_GPS;
        }

        return USE_NONE;
    }

    @Override
    public void run() {

        World_PositionProvider worldPosMan = World_PositionProvider.getInstance();
        Wifi_PositionProvider wifiPosMan = Wifi_PositionProvider.getInstance();
        Gps_PositionProvider gpsPosMan = Gps_PositionProvider.getInstance();
        Beacon_PositionProvider beaconPosMan = Beacon_PositionProvider.getInstance();
        // These remember the last tact handled per source, so each reading is forwarded only once
        // even though the loop polls every 200 ms.
        int lastWifiTact = 0;
        int lastBeaconTact = 0;
        int lastGpsTact = 0;

        World_PositionPostProcessor posPostProcessor = new World_PositionPostProcessor();

        while (true) {
            if (!doRun || Thread.currentThread() != threadLocPos)
                break;

            try {

                int wifiTact = 0;
                int beaconTact = 0;
                int gpsTact = 0;

                wifiTact = wifiPosMan.getTactID();
                gpsTact = gpsPosMan.getTactID();
                beaconTact = beaconPosMan.getTactID();

                long wifiLastTimestamp = wifiPosMan.getLastTimeStamp();
                long gpsLastTimestamp = gpsPosMan.getLastTimeStamp();
                long beaconLastTimestamp = beaconPosMan.getLastTimeStamp();


                int signalType = findSignalType(wifiTact, wifiLastTimestamp, gpsTact, gpsLastTimestamp,beaconTact, beaconLastTimestamp);

                switch (signalType) {
                    case USE_NONE:



                        break;
                    case USE_GPS:
                        if (gpsTact != lastGpsTact) {
                            int activeLocationID = LocationServiceManager.getInstance().getActiveLocationID();
                            lastGpsTact = gpsTact;

                            Gps_Position gpsPos = gpsPosMan.getGpsPosition();

                            // A GPS fix gets level 0 and fixed quality 0.5.
                            World_Position worldPos = new World_Position(
                                    World_Position.PosSource_Gps, activeLocationID, gpsPos.x, gpsPos.y, 0, 0, new UUID(0, 0), gpsPos.orientationInDegree, new Date(), 0.5f, 0.5f);

                            // Copied by hand because the constructor does not take an accuracy
                            // value.
                            worldPos.accuracyInMeters = gpsPos.accuracyInMeters;
                            worldPos.levelQuality = 0;

                            // The post-processor can return the stored position of a different
                            // source, or null, rather than the one passed in.
                            worldPos = posPostProcessor.apply(worldPos);

                            worldPosMan.setPosition(worldPos);
                        }
                        break;
                    case USE_WIFI:
                        if (wifiTact != lastWifiTact) {
                            lastWifiTact = wifiTact;

                            World_Position worldPos = wifiPosMan.getWorldPos();
                            LocationServiceManager.getInstance().getActiveLocationID();
                            if (worldPos != null) {
                                worldPos = posPostProcessor.apply(worldPos);

                                worldPosMan.setPosition(worldPos);
                            }
                        }
                        break;
                    case USE_BEACON:
                        if (beaconTact != lastBeaconTact) {
                            lastBeaconTact = beaconTact;

                            World_Position worldPos = beaconPosMan.getWorldPos();
                            LocationServiceManager.getInstance().getActiveLocationID();
                            if (worldPos != null) {
                                worldPos = posPostProcessor.apply(worldPos);

                                worldPosMan.setPosition(worldPos);

                            }
                        }

                        break;
                }

                // Sets the polling rate; an interrupt lands in the catch below and does not end
                // the loop, which only doRun and the thread check can do.
                Thread.sleep(200);

            } catch (Exception e) {
                // Any exception in one pass is logged, and the loop goes on with the next pass.
                try {
                    e.getMessage();
                    Log.d("FEHLER", e.getMessage());
                } catch (Exception e2) {
                }
            }
        }


    }

}
