package android.calterix.com.library.locator;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.calterix.com.library.locator.base.LocationServiceManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Test helper for the locator: binds its service the way Robolectric binds services, waits for
 * the engine's threads, and drops the engine's process-wide singletons between tests (Robolectric
 * keeps static state from one test to the next, a device process would start afresh).
 */
public final class LocatorTesting {
    private static final String[] SINGLETONS = {
            "LocationManager", "base.AppContextHolder", "base.DebugHolder", "base.DevelopInterface",
            "base.FileDirs", "base.GlobalDataLocator", "base.LocationIDFinder", "base.LocationServiceManager",
            "beacon.Beacon_ActScanResultProvider", "beacon.Beacon_PositionCalcThread", "beacon.Beacon_PositionProvider",
            "bundle.LocationServiceBundleDataProvider", "gps.Gps_ActScanResultProvider", "gps.Gps_PositionCalcThread",
            "gps.Gps_PositionProvider", "level.LevelQualityWatcher", "magnetic.Magnetic_ActScanResultProvider",
            "orientation.Orientation_ActScanResultProvider", "pressure.Pressure_ActScanResultProvider",
            "wifi.Wifi_ActScanResultProvider", "wifi.Wifi_PositionCalcThread", "wifi.Wifi_PositionProvider",
            "world.World_PositionCalcThread", "world.World_PositionProvider"};

    private LocatorTesting() {
    }

    /**
     * Creates LocatorService and hands its binder to Robolectric, which gives it to every
     * bindService for the service.
     */
    public static LocatorService bindService() {
        Application app = RuntimeEnvironment.getApplication();
        LocatorService service = Robolectric.setupService(LocatorService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocatorService.class),
                service.onBind(new Intent(app, LocatorService.class)));
        return service;
    }

    /**
     * Stops the engine and its client loop and forgets every singleton.
     */
    public static void reset() throws Exception {
        String pkg = LocatorTesting.class.getPackage().getName() + ".";
        Object manager = staticInstance(LocationManager.class);
        if (manager != null) {
            field(LocationManager.class, "doRun").set(manager, false);
        }
        Object engine = staticInstance(LocationServiceManager.class);
        if (engine != null) {
            ((LocationServiceManager) engine).exit(RuntimeEnvironment.getApplication());
        }
        for (String name : SINGLETONS) {
            field(Class.forName(pkg + name), "instance").set(null, null);
        }
    }

    /**
     * Runs the main looper until the condition holds, failing after timeoutMs. The time is counted
     * in the waits here: Robolectric's clock (System.currentTimeMillis in the sandbox) stands still.
     */
    public static void waitFor(String what, long timeoutMs, BooleanSupplier condition) throws InterruptedException {
        for (long waited = 0; waited < timeoutMs; waited += 50) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    private static Object staticInstance(Class<?> type) throws Exception {
        return field(type, "instance").get(null);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
