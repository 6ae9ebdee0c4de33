package ch.sbb.spc;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.io.File;

/**
 * Facts about the device the SDK runs on (root, emulator, debuggable build) and the user's choice to
 * use the default browser when no Custom Tabs browser is available.
 */
final class DeviceTools {

    private static final String DEFAULT_BROWSER_USAGE_ACCEPTED = "default_browser_usage_accepted";
    private static final String[] SU_PATHS = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su",
            "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};

    /**
     * Result of a dialog shown for an action: true for the positive button.
     */
    interface AlertListener {
        void onAlertResult(String action, boolean result);
    }

    private DeviceTools() {
    }

    /**
     * A build signed with test keys, or an su binary in one of the usual places.
     */
    static boolean isRooted() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The build values of the SDK's emulator images and of Genymotion.
     */
    static boolean isRunningInEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || Build.PRODUCT.contains("sdk")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu");
    }

    static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    static boolean isDefaultBrowserUsageAccepted(Context context) {
        return context.getSharedPreferences(Store.PREFS_STORAGE, Context.MODE_PRIVATE)
                .getBoolean(DEFAULT_BROWSER_USAGE_ACCEPTED, false);
    }

    static void setDefaultBrowserUsageAccepted(Context context, boolean accepted) {
        context.getSharedPreferences(Store.PREFS_STORAGE, Context.MODE_PRIVATE).edit()
                .putBoolean(DEFAULT_BROWSER_USAGE_ACCEPTED, accepted).apply();
    }
}
