package android.calterix.com.library.locator;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.calterix.com.library.locator.base.LocationServiceManager;
import android.calterix.com.library.locator.beacon.BeaconScanThread;
import android.calterix.com.library.locator.beacon.Beacon_ActScanResultProvider;
import android.calterix.com.library.locator.gps.Gps_ActScanResultProvider;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.HandlerThread;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiManager;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import stubs.BundleServices;
import stubs.RegionServices;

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
     * Starts the stand-ins of the engine's servers (beacon regions, bundles), creates
     * LocatorService and hands its binder to Robolectric, which gives it to every bindService for
     * the service.
     */
    public static LocatorService bindService() {
        RegionServices.start();
        BundleServices.start();
        Application app = RuntimeEnvironment.getApplication();
        LocatorService service = Robolectric.setupService(LocatorService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocatorService.class),
                service.onBind(new Intent(app, LocatorService.class)));
        return service;
    }

    /**
     * Stops the client loop, lets the client's and the service's threads finish what was sent to
     * them, stops the engine, the GPS scanner's watchdog timer and thread, and the beacon scan and
     * its thread (which nothing but the process ends, nor exit on an engine that never started:
     * its interval would hand empty scans to the next test's engine), waits until no other thread
     * runs the engine's code (its loops see the stop within a second) and forgets every
     * singleton: an older thread would otherwise build the engine anew, for the next test, from
     * parts of this one.
     */
    public static void reset() throws Exception {
        String pkg = LocatorTesting.class.getPackage().getName() + ".";
        Object manager = staticInstance(LocationManager.class);
        if (manager != null) {
            field(LocationManager.class, "doRun").set(manager, false);
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("LocatorReplies") || thread.getName().equals("LocatorService")) {
                ((HandlerThread) thread).quitSafely();
                thread.join(10000);
            }
        }
        Object engine = staticInstance(LocationServiceManager.class);
        if (engine != null) {
            ((LocationServiceManager) engine).exit(RuntimeEnvironment.getApplication());
        }
        Object gps = staticInstance(Gps_ActScanResultProvider.class);
        if (gps != null) {
            Object scanner = field(Gps_ActScanResultProvider.class, "theGpsScanner").get(gps);
            ((Timer) field(scanner.getClass(), "watchDogTimer").get(scanner)).cancel();
            ((HandlerThread) field(scanner.getClass(), "handlerThread").get(scanner)).quit();
        }
        Object beacons = staticInstance(Beacon_ActScanResultProvider.class);
        if (beacons != null) {
            ((Beacon_ActScanResultProvider) beacons).stopBeaconScan();
            Object scanner = field(Beacon_ActScanResultProvider.class, "beaconScanner").get(beacons);
            BeaconScanThread thread = (BeaconScanThread) field(scanner.getClass(), "scanThread").get(scanner);
            if (thread != null && thread.mHandler != null) {
                thread.mHandler.getLooper().quitSafely();
            }
        }
        for (long waited = 0; engineAtWork(pkg); waited += 20) {
            if (waited > 10000) {
                fail("the locator's threads still run after its stop");
            }
            Thread.sleep(20);
        }
        for (String name : SINGLETONS) {
            field(Class.forName(pkg + name), "instance").set(null, null);
        }
    }

    /** Whether a thread but this one runs the engine's code outside a looper. */
    private static boolean engineAtWork(String pkg) {
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            String stack = Arrays.toString(entry.getValue());
            if (entry.getKey() != Thread.currentThread() && stack.contains(pkg) && !stack.contains("android.os.Looper.")) {
                return true;
            }
        }
        return false;
    }

    /**
     * One Wi-Fi scan of the device: its results come with one broadcast, as from a scan the
     * scanner started. (The shadow would answer each of the scanner's chained scans at once with
     * the same results, so they are taken back once delivered.)
     */
    public static void feedWifiScan(List<ScanResult> results) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowWifiManager wifi = shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE));
        wifi.setScanResults(results);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                wifi.setScanResults(new ArrayList<>());
                app.unregisterReceiver(this);
            }
        }, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    /**
     * One iBeacon advertisement, heard with the rssi, for each LE scan the engine runs (none while
     * it runs none).
     */
    public static void feedBeacon(String uuid, int major, int minor, int rssi, int txPower) {
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        UUID id = UUID.fromString(uuid);
        byte[] record = ByteBuffer.allocate(30).put(new byte[]{2, 1, 6, 26, -1, 76, 0, 2, 21})
                .putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits())
                .putShort((short) major).putShort((short) minor).put((byte) txPower).array();
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:55"), rssi, record);
        }
    }

    /**
     * Runs the main looper until the condition holds, failing after timeoutMs. The wait is counted
     * in sleeps: Robolectric gives this package (android.*) its paused clock, which idle() doesn't move.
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
