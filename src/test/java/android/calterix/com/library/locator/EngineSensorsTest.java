/*
 * Robolectric tests that register one fake sensor of a single type, start the locator engine, and
 * push readings through the shadow sensor manager to the listeners that are registered. Each test
 * then reads the engine singleton that holds the sensor's result: the pressure provider, the
 * orientation provider, the measure XML, or the engine's movement state. tearDown calls
 * LocatorTesting.reset after every test, since the engine and its providers are reached through
 * getInstance.
 */
package android.calterix.com.library.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.calterix.com.library.locator.base.DevelopInterface;
import android.calterix.com.library.locator.base.LocationServiceManager;
import android.calterix.com.library.locator.base.XmlHelper;
import android.calterix.com.library.locator.orientation.Orientation_ActScanResultProvider;
import android.calterix.com.library.locator.pressure.Pressure_ActScanResultProvider;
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

import java.lang.reflect.Field;

/**
 * The engine's sensor jobs, started as LocatorService starts them (LocationServiceManager.init)
 * and fed through Robolectric's sensor manager.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineSensorsTest {
    private Application app;
    private ShadowSensorManager sensors;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
    }

    @After
    public void tearDown() throws Exception {
        LocatorTesting.reset();
    }

    private Sensor startWith(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        sensors.addSensor(sensor);
        // The sensor is added before init, so it already exists when the engine starts.
        LocationServiceManager.getInstance().init(app);
        return sensor;
    }

    private void send(Sensor sensor, float... values) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
    }

    @Test
    public void pressureHeightsTeachTheLevelWatcher() {
        Sensor barometer = startWith(Sensor.TYPE_PRESSURE);
        Pressure_ActScanResultProvider pressure = Pressure_ActScanResultProvider.getInstance();
        // Five equal readings settle the filtered pressure at 1000.
        for (int i = 0; i < 5; i++) send(barometer, 1000f);
        assertEquals(1000f, pressure.getPressure(), 1e-3f);
        // The two assignHeight calls bind pressure 1000 to height 0 and pressure 999 to 8.2297 m.
        // These are the two poles that the dump counts.
        pressure.getPressureLevelWatcher().assignHeight(0f, 1f);
        for (int i = 0; i < 5; i++) send(barometer, 999f);
        pressure.getPressureLevelWatcher().assignHeight(8.2297f, 1f);

        DevelopInterface debug = DevelopInterface.getInstance();
        // The offset stays at the first pole's pressure.
        assertEquals(1000f, pressure.getPressureLevelWatcher().getPressureOffset(), 1e-3f);
        assertEquals(8.2297f, debug.getActPressureRelHeightInMeter(), 1e-3f);
        assertEquals(-0.82297f, debug.getHeightSlope(), 1e-4f);
        assertEquals(2, debug.getPoleDump().length);
    }

    @Test
    public void pressureFilterDropsOutliersAndFollowsASteadyStep() {
        Sensor barometer = startWith(Sensor.TYPE_PRESSURE);
        Pressure_ActScanResultProvider pressure = Pressure_ActScanResultProvider.getInstance();
        for (int i = 0; i < 5; i++) send(barometer, 1000f);
        // A single reading 0.9 above moves the value only a fifth of the way: 1000 + 0.9 × 0.2 =
        // 1000.18.
        send(barometer, 1000.9f);
        assertEquals(1000.18f, pressure.getPressure(), 1e-3f);
        // A jump of 5 is treated as an outlier, and three readings in a row still leave the value
        // unchanged.
        for (int i = 0; i < 3; i++) send(barometer, 1005f);
        assertEquals(1000.18f, pressure.getPressure(), 1e-3f);

        // The fourth equal reading in a row is taken as a steady step, and the value moves
        // straight to 1005.
        send(barometer, 1005f);

        assertEquals(1005f, pressure.getPressure(), 1e-3f);
    }

    @Test
    public void rotationVectorGivesTheHeading() {
        Sensor rotation = startWith(Sensor.TYPE_ROTATION_VECTOR);
        // a quarter turn about the vertical axis, clockwise seen from above: east
        send(rotation, 0f, 0f, (float) -Math.sqrt(0.5), (float) Math.sqrt(0.5));

        Orientation_ActScanResultProvider orientation = Orientation_ActScanResultProvider.getInstance();
        assertTrue(orientation.isOrientationAvailable());
        // The heading is in degrees, so east reads 90.
        assertEquals(90.0, orientation.getOrientation(), 1e-3);
        assertTrue(orientation.creatXml().startsWith("<orientation "));
    }

    @Test
    public void magneticFieldStrengthGoesIntoTheMeasure() {
        Sensor magnetometer = startWith(Sensor.TYPE_MAGNETIC_FIELD);
        // The field strength is the vector's length: sqrt(30² + 0² + 40²) = 50, which the XML
        // shows as 50.0.
        send(magnetometer, 30f, 0f, 40f);

        String xml = XmlHelper.createMeasureXml();

        // The timestamp can be any number of digits; only the value is fixed.
        assertTrue(xml, xml.matches("<measure><magnetic timestamp=\"\\d+\" value=\"50.0\"/></measure>"));
    }

    @Test
    public void movementGateOpensOnAccelerationAboveOneMeterPerSecondSquared() throws Exception {
        Sensor accelerometer = startWith(Sensor.TYPE_ACCELEROMETER);
        LocationServiceManager engine = LocationServiceManager.getInstance();
        // A freshly started engine counts as moving.
        assertTrue(engine.isMoving());

        // With the last movement 25 s in the past, the engine counts as passive.
        setPassiveSince(engine, 25);
        assertFalse(engine.isMoving());
        // Taken as the length minus gravity, sqrt(9 + 96.24) − 9.81 ≈ 0.45, which is under 1, so
        // the engine stays passive.
        send(accelerometer, 3f, 0f, 9.81f);
        assertFalse(engine.isMoving());

        // sqrt(25 + 96.24) − 9.81 ≈ 1.20, which is above 1, so the engine is moving again and its
        // passive time drops to 0.
        send(accelerometer, 5f, 0f, 9.81f);
        assertTrue(engine.isMoving());
        assertEquals(0, engine.getPassiveTimeInSeconds());
    }

    /** Moves the accelerometer's last movement the given seconds into the past. */
    private static void setPassiveSince(LocationServiceManager engine, int seconds) throws Exception {
        // These private field names must match the engine's fields, or the reflection throws
        // NoSuchFieldException.
        Field watch = LocationServiceManager.class.getDeclaredField("theSensorWatchMove");
        watch.setAccessible(true);
        Object watcher = watch.get(engine);
        Field last = watcher.getClass().getDeclaredField("lastPassiveTimeInMilliSec");
        last.setAccessible(true);
        last.setLong(watcher, System.currentTimeMillis() - seconds * 1000L);
    }
}
