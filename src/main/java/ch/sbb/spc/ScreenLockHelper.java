/*
 * Static checks of the device's secure-lock and fingerprint state, plus a launcher for the
 * platform confirm-credential screen whose result goes back to the calling activity's
 * onActivityResult.
 */
package ch.sbb.spc;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

/**
 * Screen lock helper class checks if the screen lock or finger print lock of the device is available and if it is
 * above API level 21.
 */
class ScreenLockHelper {

    public static final int ANDROID_API_LEVEL_21 = 21;

    private ScreenLockHelper() {
        // private constructor to avoid instantiation
    }

    public static boolean isScreenLockSet(final Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // True when the keyguard is secured, such as by a PIN, pattern or password.
        return keyguardManager.isKeyguardSecure();
    }

    public static boolean isScreenLockRequestSupported() {
        // Same level as the TargetApi annotation on showLockScreen, so callers can check this
        // before calling it.
        return Build.VERSION.SDK_INT >= ANDROID_API_LEVEL_21;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean showLockScreen(final Activity activity, final int intentRequest, final String infoText) {
        KeyguardManager keyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        // The platform returns null instead of an Intent when no secure lock is set, which leads
        // to the false result.
        Intent intent = keyguardManager.createConfirmDeviceCredentialIntent(activity.getString(R.string.screen_lock_title), infoText);
        if (intent != null) {
            activity.startActivityForResult(intent, intentRequest);
            return true;
        }
        return false;
    }

    public static boolean hasFingerprintPermisson(final Context context) {
        // Before Android M the permission is granted at install time, so the older branch returns
        // true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    public static boolean isFingerprintSet(final Context context) {
        FingerprintManagerCompat fingerprintManagerCompat = FingerprintManagerCompat.from(context);
        if (fingerprintManagerCompat != null) {
            // Needs both a sensor and at least one enrolled fingerprint.
            return fingerprintManagerCompat.isHardwareDetected() && fingerprintManagerCompat.hasEnrolledFingerprints();
        } else {
            return false;
        }
    }
}
