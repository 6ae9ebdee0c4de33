/*
 * Tests of how the engine forms its world position. The first test writes a Wi-Fi map with a GPS
 * reference for location 7 and starts the engine. It expects a GPS position first, then a Wi-Fi
 * position placed through that map's reference once a Wi-Fi refpoint is set. The other tests run
 * World_SignalKindDecisionPostProcessor on positions of chosen source and age, and the
 * LevelQualityWatcher singleton on a short level history.
 */
package android.calterix.com.library.locator.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.calterix.com.library.locator.LocatorTesting;
import android.calterix.com.library.locator.base.GOinsideLocatorServiceInitializer;
import android.calterix.com.library.locator.base.LocationServiceManager;
import android.calterix.com.library.locator.bundle.LocationServiceBundleDataProvider;
import android.calterix.com.library.locator.level.LevelQualityWatcher;
import android.calterix.com.library.locator.math.MapTileSystem;
import android.calterix.com.library.locator.math.MathLocator;
import android.calterix.com.library.locator.wifi.Wifi_Position;
import android.calterix.com.library.locator.wifi.Wifi_PositionProvider;
import android.calterix.com.library.locator.wifi.Wifi_RefPoint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.calterix.geoitems.Serializer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Date;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class WorldPositionTest {

    @After
    public void tearDown() throws Exception {
        LocatorTesting.reset();
    }

    /**
     * GPS alone gives the world position; a fresh Wi-Fi position is preferred to it.
     */
    @Test
    public void worldPositionTakesWifiOverGps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Global data is created before the map file is written and location 7 is switched to; the
        // map must exist on disk before the switch, so the bundle provider can find it.
        GOinsideLocatorServiceInitializer.createGlobData(app);
        writeWifiMap(new File(app.getFilesDir(), "Location_7/WifiRefMap/WifiMap.dat"), 47.0, 8.0);
        LocationServiceBundleDataProvider.getInstance().switchToLocation(7);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager system = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(system).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // init comes only after permission and provider are set, so the engine's GPS request can
        // be served.
        LocationServiceManager.getInstance().init(app);
        World_PositionProvider world = World_PositionProvider.getInstance();

        LocatorTesting.waitFor("a GPS world position", 10000, () -> {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(46.0);
            fix.setLongitude(7.0);
            fix.setTime(System.currentTimeMillis());
            shadowOf(system).simulateLocation(fix);
            return world.getPosition() != null;
        });
        assertEquals(World_Position.PosSource_Gps, world.getPosition().posSource);

        // The Wi-Fi position is set only once the map's GPS reference has loaded; the expected
        // latitude of 47.0 comes from that reference.
        LocatorTesting.waitFor("the Wi-Fi map", 5000,
                () -> LocationServiceBundleDataProvider.getInstance().getWifiGpsRef() != null);
        Wifi_Position wifi = new Wifi_Position();
        // The refpoint at 5000/5000 on level 2; the 2 reappears as the world position's level.
        wifi.setRefPoint(new Wifi_RefPoint(5000f, 5000f, 0f, 2, null));
        Wifi_PositionProvider.getInstance().setWifiPosition(wifi);
        LocatorTesting.waitFor("a Wi-Fi world position", 5000,
                () -> world.getPosition().posSource == World_Position.PosSource_Wifi);

        assertEquals(2, world.getPosition().level);
        World_Position pos = world.getPosition();
        assertEquals(47.0, MapTileSystem.cartesianPosToLatLong(pos.x, pos.y).latitude, 1e-6);
    }

    @Test
    public void signalKindDecisionPrefersBeaconThenWifiWithinFifteenSeconds() {
        // One processor across all calls, so each decision depends on those before it; 15 s is the
        // cutoff.
        World_SignalKindDecisionPostProcessor decision = new World_SignalKindDecisionPostProcessor();
        World_Position gps = at(World_Position.PosSource_Gps, 0);
        World_Position wifi = at(World_Position.PosSource_Wifi, 14000);
        World_Position oldBeacon = at(World_Position.PosSource_Beacon, 16000);
        World_Position beacon = at(World_Position.PosSource_Beacon, 14000);

        // Traced: GPS alone is taken; Wi-Fi 14 s old replaces it; a beacon 16 s old is too old and
        // Wi-Fi stays; a beacon 14 s old wins; a fresh GPS position then still yields the beacon.
        assertSame(gps, decision.apply(gps));
        assertSame(wifi, decision.apply(wifi));
        assertSame(wifi, decision.apply(oldBeacon));
        assertSame(beacon, decision.apply(beacon));
        assertSame(beacon, decision.apply(at(World_Position.PosSource_Gps, 0)));
        // A position built from coordinates alone gives null from a fresh processor.
        assertNull(new World_SignalKindDecisionPostProcessor().apply(new World_Position(0.5, 0.5)));
    }

    @Test
    public void levelQualityRatesTheLevelHistory() {
        // The watcher is a singleton that keeps its history, so the order of calls sets each
        // result; LocatorTesting.reset clears it after the test.
        LevelQualityWatcher watcher = LevelQualityWatcher.getInstance();

        // Traced: the first level 2 gives 0.3, the same level again gives 1.0, and a switch to 3
        // gives 0.5.
        assertEquals(0.3, watcher.setActLevel(2, 0), 1e-6);
        assertEquals(1.0, watcher.setActLevel(2, 0), 1e-6);
        assertEquals(0.5, watcher.setActLevel(3, 0), 1e-6);
    }

    private static World_Position at(int source, long ageMs) {
        // The timestamp is now minus ageMs, so the age is measured against the clock when the
        // processor runs.
        return new World_Position(source, 1, 0.5, 0.5, 0, 0, new UUID(0, 0), 0,
                new Date(System.currentTimeMillis() - ageMs), 1f, 1f);
    }

    /** A Wi-Fi map with its GPS reference and no routes. */
    private static void writeWifiMap(File file, double latitude, double longitude) {
        // Each object is written as the MathLocator.GetHash of its type name followed by version
        // 1; the WifiGpsRef record with its latitude and longitude comes inside the map record,
        // then two zero counts.
        file.getParentFile().mkdirs();
        Serializer out = new Serializer(file);
        out.writeObjectHashID(MathLocator.GetHash("WifiReferenceRouteMap"));
        out.writeVersion((short) 1);
        out.writeObjectHashID(MathLocator.GetHash("WifiGpsRef"));
        out.writeVersion((short) 1);
        out.writeDouble(latitude);
        out.writeDouble(longitude);
        out.writeCount(0);
        out.writeCount(0);
        // close ends the file, so it is complete before the bundle provider reads it.
        out.close();
    }

}
