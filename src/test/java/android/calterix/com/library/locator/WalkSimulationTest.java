/*
 * Tests of the locator's walk simulation, in which walk items replace the device's own
 * measurements. One test inserts a SIMU_ON command and then items through WalkItemsProvider into a
 * running service, and expects the simulated fix at the listener rather than the device's. Other
 * tests drive LocationServiceManager directly, without binding: stopping the walk hands GPS back
 * to the device, and the recorder turns pressure and GPS input into a virtual walk XML. A last
 * test checks that Wi-Fi, beacon and orientation items read back from their own XML unchanged.
 */
package android.calterix.com.library.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.calterix.com.library.locator.base.AppContextHolder;
import android.calterix.com.library.locator.base.LocationServiceManager;
import android.calterix.com.library.locator.beacon.Beacon_MyScanResult;
import android.calterix.com.library.locator.gps.Gps_ActScanResultProvider;
import android.calterix.com.library.locator.walksimu.Beacon_WalkItem;
import android.calterix.com.library.locator.walksimu.Gps_WalkItem;
import android.calterix.com.library.locator.walksimu.Orientation_WalkItem;
import android.calterix.com.library.locator.walksimu.SimuWalkItem;
import android.calterix.com.library.locator.walksimu.Wifi_WalkItem;
import android.calterix.com.library.locator.wifi.Wifi_MyScanResult;
import android.content.ContentValues;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WalkSimulationTest {
    /**
     * Content URI of WalkItemsProvider; both commands (CMD) and items (WALK_ITEM) are inserted
     * here.
     */
    private static final Uri WALK_ITEMS = Uri.parse("content://" + WalkItemsProvider.AUTHORITY + "/walkitems");
    private Application app;
    private ShadowSensorManager sensors;
    private Sensor barometer;
    private android.location.LocationManager system;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Same device setup as LocationManagerTest, but binding is left to each test, since some
        // tests use the engine without the service.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        system = (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(system).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        barometer = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        sensors.addSensor(barometer);
    }

    @After
    public void tearDown() throws Exception {
        LocatorTesting.reset();
    }

    /**
     * Unlike LocationManagerTest's fixes, these carry no accuracy; only position and current time.
     */
    private static android.location.Location fix(double latitude, double longitude) {
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    @Test
    public void simulatedWalkItemsReachTheListener() throws Exception {
        LocatorTesting.bindService();
        final List<Location> received = new ArrayList<>();
        LocationManager.getService(app, "KEY").requestLocationUpdates(null, 1000L, 1f, received::add);
        // SIMU_ON is sent only once the engine runs, which is seen from its sensor listeners.
        LocatorTesting.waitFor("the engine", 5000, () -> !sensors.getListeners().isEmpty());
        ContentValues simuOn = new ContentValues();
        simuOn.put("CMD", "SIMU_ON");
        app.getContentResolver().insert(WALK_ITEMS, simuOn);

        LocatorTesting.waitFor("a simulated location", 15000, () -> {
            ContentValues item = new ContentValues();
            // toXML().substring(1) drops the leading '<', the form WalkItemsProvider takes items
            // in.
            item.put("WALK_ITEM", new Gps_WalkItem(fix(46.2044, 6.1432)).toXML().substring(1));
            app.getContentResolver().insert(WALK_ITEMS, item);
            // A device fix at 1.0/1.0 is fed alongside, so the assertions show the walk item at
            // Geneva won over the device's GPS.
            shadowOf(system).simulateLocation(fix(1.0, 1.0));
            return !received.isEmpty();
        });

        assertEquals(46.2044, received.get(0).getLatitude(), 1e-5);
        assertEquals(6.1432, received.get(0).getLongitude(), 1e-5);
    }

    @Test
    public void endOfWalkSimulationTakesGpsBackToTheDevice() {
        // AppContextHolder is set up by hand because no service runs in this test.
        AppContextHolder.getInstance().init(app);
        LocationServiceManager engine = LocationServiceManager.getInstance();
        Gps_ActScanResultProvider gps = Gps_ActScanResultProvider.getInstance();
        engine.startWalkSimulation();
        gps.putServerScan(new Gps_WalkItem(fix(46.0, 7.0)));
        // While the walk simulation runs, a server scan sets the provider's act tact id to 1.
        assertEquals(1, gps.getActTactID());

        engine.stopServerWalk();
        // The same server scan put after stopServerWalk leaves the id at 0, so GPS belongs to the
        // device again.
        gps.putServerScan(new Gps_WalkItem(fix(46.0, 7.0)));

        assertEquals(0, gps.getActTactID());
    }

    @Test
    public void recorderGivesAVirtualWalkOfPressureAndGps() throws Exception {
        LocationServiceManager engine = LocationServiceManager.getInstance();
        // init without a bound service; the recorder is fed from the shadow sensor and location
        // services.
        engine.init(app);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(barometer).setValues(new float[]{1001f}).build());
        // The fix is re-fed each poll until the recorder's walk holds a gps element, since the
        // engine's GPS registration may come later than the first fix.
        LocatorTesting.waitFor("a recorded GPS fix", 5000, () -> {
            shadowOf(system).simulateLocation(fix(46.5, 6.6));
            return engine.createVirtualWalkFromRecorder().contains("<gps ");
        });

        String walk = engine.createVirtualWalkFromRecorder();

        assertTrue(walk, walk.startsWith("<measure>") && walk.endsWith("</measure>"));
        // Values appear in float and double text form ("1001.0", "46.5"), and timestamps are
        // digits only.
        assertTrue(walk, walk.matches(".*<pressure timestamp=\"\\d+\" value=\"1001.0\" />.*"));
        assertTrue(walk, walk.matches(".*<gps timestamp=\"\\d+\" latitude=\"46.5\" longitude=\"6.6\" .*"));
    }

    @Test
    public void walkItemXmlReadsBackWhatItWrites() {
        ArrayList<Wifi_MyScanResult> aps = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // Four access points with rssi -60 to -63 and BSSIDs ending 50 to 53.
            aps.add(new Wifi_MyScanResult("net" + i, "00:11:22:33:44:5" + i, "", -60 - i, 2412));
        }
        ArrayList<Beacon_MyScanResult> beacons = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            beacons.add(new Beacon_MyScanResult("b" + i, "34:0D:17:00:00:0" + i, -70 - i));
        }

        Wifi_WalkItem wifi = (Wifi_WalkItem) read(new Wifi_WalkItem(123L, aps));
        Beacon_WalkItem beacon = (Beacon_WalkItem) read(new Beacon_WalkItem(456L, beacons));
        SimuWalkItem orientation = read(new Orientation_WalkItem(789L, 45f));

        assertEquals(4, wifi.getScanResults().length);
        // Item 3 traced: BSSID "00:11:22:33:44:5" + 3 and rssi -60 - 3 = -63.
        assertEquals("00:11:22:33:44:53", wifi.getScanResults()[3].BSSID);
        assertEquals(-63, wifi.getScanResults()[3].rssi);
        assertEquals(123L, wifi.getTimestamp());
        assertEquals(3, beacon.getScanResults().length);
        // Beacon item 2 has rssi -70 - 2 = -72.
        assertEquals(-72, beacon.getScanResults()[2].rssi);
        assertEquals(456L, beacon.getTimestamp());
        assertEquals(45f, ((Orientation_WalkItem) orientation).getOrientationValue(), 0f);
    }

    /** Parses an item's XML as WalkItemsProvider gets it: without the leading '<'. */
    private static SimuWalkItem read(SimuWalkItem item) {
        return SimuWalkItem.parseServerWalkItem(item.toXML().substring(1));
    }
}
