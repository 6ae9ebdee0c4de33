/*
 * Robolectric tests of the locator's client-side LocationManager running against a bound
 * LocatorService. Each test starts with fine-location permission granted, the shadow GPS provider
 * enabled and a shadow barometer registered, and the service bound through LocatorTesting. The
 * tests then feed simulated GPS fixes or sensor events and poll with LocatorTesting.waitFor,
 * because the engine answers on its own threads. tearDown resets the engine's threads and
 * singletons so the next test builds the engine anew. The last test only converts a World_Position
 * into a Location and needs none of the service.
 */
package android.calterix.com.library.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.calterix.com.library.locator.base.DevelopInterface;
import android.calterix.com.library.locator.math.CartesianPos;
import android.calterix.com.library.locator.math.MapTileSystem;
import android.calterix.com.library.locator.world.World_Position;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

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
import java.util.Date;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class LocationManagerTest {
    private Application app;
    private android.location.LocationManager system;
    private ShadowSensorManager sensors;
    private Sensor barometer;
    /**
     * Collects every Location handed to listener; JUnit makes a new test instance per test, so it
     * starts empty each time.
     */
    private final List<Location> received = new ArrayList<>();
    /**
     * One listener object, so the removeUpdates call later matches the very instance that was
     * registered.
     */
    private final LocationListener listener = received::add;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granting fine location and enabling GPS lets the shadow system LocationManager take
        // location requests and hand out simulated fixes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        system = (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(system).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        // A pressure sensor the engine can listen to; whether sensor listeners exist is how the
        // tests see the engine running or stopped.
        barometer = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        sensors.addSensor(barometer);
        // Bound before any getService call, so the client's bindService receives the service's
        // binder from Robolectric.
        LocatorTesting.bindService();
    }

    @After
    public void tearDown() throws Exception {
        LocatorTesting.reset();
    }

    /**
     * Accuracy 4 m is checked on the delivered Location; the time is now, so the fix is fresh.
     */
    private void feedGpsFix(double latitude, double longitude) {
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(4f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(system).simulateLocation(fix);
    }

    @Test
    public void requestedUpdatesDeliverGpsFixesUntilRemoved() throws Exception {
        LocationManager manager = LocationManager.getService(app, "KEY");
        manager.requestLocationUpdates(null, 1000L, 1f, listener);
        // The fix is re-fed on every poll (about each 50 ms): a fix sent before the engine has
        // registered with the system service would reach no one.
        LocatorTesting.waitFor("a location", 15000, () -> {
            feedGpsFix(46.9480, 7.4474);
            return !received.isEmpty();
        });

        Location location = received.get(0);
        assertEquals(46.9480, location.getLatitude(), 1e-5);
        assertEquals(7.4474, location.getLongitude(), 1e-5);
        assertEquals(World_Position.PosSource_Gps, location.getPosSourceKind());
        assertEquals(4f, location.getAccuracyInMeters(), 0f);
        assertTrue(location.isValid());
        // While updates are requested the engine listens to the barometer.
        assertFalse(sensors.getListeners().isEmpty());

        // Removing the only listener must stop the whole engine: its sensor listeners and GPS
        // requests go, yet the last known location survives.
        manager.removeUpdates(listener);
        LocatorTesting.waitFor("the engine to stop", 5000, () -> sensors.getListeners().isEmpty());
        assertTrue(shadowOf(system).getLocationRequests(android.location.LocationManager.GPS_PROVIDER).isEmpty());
        assertEquals(46.9480, manager.getLastKnownLocation().getLatitude(), 1e-5);
    }

    @Test
    public void aListenerThatRemovesItselfLeavesItsFixToTheOthers() throws Exception {
        LocationManager manager = LocationManager.getService(app, "KEY");
        List<Location> once = new ArrayList<>();
        // This listener removes itself from inside its own callback, while the engine is still
        // delivering that fix.
        manager.requestLocationUpdates(null, 1000L, 1f, new LocationListener() {
            public void onLocationChanged(Location location) {
                once.add(location);
                manager.removeUpdates(this);
            }
        });
        manager.requestLocationUpdates(null, 1000L, 1f, listener);
        LocatorTesting.waitFor("a location", 15000, () -> {
            feedGpsFix(46.9480, 7.4474);
            return !once.isEmpty();
        });

        // The other listener must still get that same fix, so removal during delivery may not cut
        // the delivery short.
        LocatorTesting.waitFor("the same fix for the other listener", 5000, () -> received.contains(once.get(0)));
        // Exactly one call shows the removal took effect for every later fix.
        assertEquals(1, once.size());
    }

    @Test
    public void debugInterfaceFetchesRawMeasureData() throws Exception {
        LocationManager.getService(app, "KEY").requestLocationUpdates(null, 1000L, 1f, listener);
        // The event is only sent once the engine has registered a barometer listener; before that
        // it would reach nothing.
        LocatorTesting.waitFor("the barometer", 5000, () -> !sensors.getListeners().isEmpty());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(barometer).setValues(new float[]{1012.5f}).build());

        DevelopInterface debug = DevelopInterface.getInstance();
        // startGetRawData is called again on each poll until getRawData returns non-null.
        LocatorTesting.waitFor("raw data", 5000, () -> {
            debug.startGetRawData();
            return debug.getRawData() != null;
        });

        assertTrue(debug.getRawData(), debug.getRawData().startsWith("<measure><pressure "));
        assertTrue(debug.getRawData(), debug.getRawData().contains("value=\"1012.5\""));
        // No Wi-Fi or beacon scan was fed in this test, so the raw data holds pressure only.
        assertFalse(debug.getRawData().contains("<scan"));
    }

    @Test
    public void worldPositionsBecomeLatitudeAndLongitude() {
        // Round trip: latitude and longitude become a cartesian position, then a World_Position,
        // then a bundle, then a Location; a 1e-9 tolerance checks that the conversion back is
        // exact.
        CartesianPos zurich = MapTileSystem.latLongToCartesianPos(47.3785, 8.5410);
        World_Position pos = new World_Position(World_Position.PosSource_Wifi, 5, zurich.x, zurich.y, 3.5,
                -1, new UUID(0, 0), 90.0, new Date(1000), 0.7f, 0.3f);

        Location location = Locator.createLocation(Locator.createLocationBundle(pos));

        assertEquals(47.3785, location.getLatitude(), 1e-9);
        assertEquals(8.5410, location.getLongitude(), 1e-9);
        assertEquals(-1, location.getLevel());
        assertEquals(90.0, location.getOrientationInDegree(), 0);
        assertEquals(World_Position.PosSource_Wifi, location.getPosSourceKind());
        assertEquals(1000, location.getTime());
        // The constructor's 0.3f argument comes out as the PAR_LEVEL_QUALITY extra, just as 90.0
        // becomes the orientation and new Date(1000) the time.
        assertEquals(0.3f, location.getExtras().getFloat("PAR_LEVEL_QUALITY"), 0f);
    }
}
