/*
 * Runs one fingerprint authentication through FingerprintManagerCompat and mirrors its progress on
 * an icon and a text view, handing the final outcome to a FingerprintUIHelperListener. A builder
 * holds the manager and creates a helper for a given pair of views and a listener. Callers start
 * with startListening and end with stopListening. The selfCancelled flag links the two: once
 * stopListening has run, the error callback that cancellation triggers is ignored, and so are the
 * delayed outcome callbacks still pending. Every message shown is followed by a timed reset to the
 * hint text, so errors and help text are only on screen for a short time.
 */
package ch.sbb.spc;

import android.os.Build;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class FingerprintUIHelper extends FingerprintManagerCompat.AuthenticationCallback {

    /**
     * How long an error or help message stays before the hint comes back; also the delay before
     * onError is reported.
     */
    private static final long ERROR_TIMEOUT_MILLIS = 1600;
    /**
     * How long the success text stays before onAuthenticated is reported.
     */
    private static final long SUCCESS_DELAY_MILLIS = 1300;
    private static final Logger LOGGER = LoggerFactory.getLogger(FingerprintUIHelper.class);

    private FingerprintManagerCompat fingerprintManager;
    private CancellationSignal cancellationSignal;
    private ImageView icon;
    private TextView errorTextView;
    private FingerprintUIHelperListener spcFingerprintUIHelperListener;
    /**
     * Set by stopListening before it cancels, and cleared by startListening; while true, the error
     * callback caused by our own cancel and any pending delayed callbacks do nothing.
     */
    private boolean selfCancelled;

    private FingerprintUIHelper(
            FingerprintManagerCompat fingerprintManager,
            ImageView icon,
            TextView errorTextView,
            FingerprintUIHelperListener spcFingerprintUIHelperListener
    ) {
        this.fingerprintManager = fingerprintManager;
        this.icon = icon;
        this.errorTextView = errorTextView;
        this.spcFingerprintUIHelperListener = spcFingerprintUIHelperListener;
    }

    /**
     * Both are needed: hardware alone, with no enrolled finger, counts as unavailable.
     */
    public boolean isFingerprintAuthAvailable() {
        boolean isAvailable = fingerprintManager.isHardwareDetected()
                && fingerprintManager.hasEnrolledFingerprints();
        LOGGER.info("fingerprint isAvailable " + isAvailable);
        return isAvailable;
    }

    public void startListening(FingerprintManagerCompat.CryptoObject cryptoObject) {
        // Returns without any callback when unavailable, so the listener never hears about it;
        // callers must check isFingerprintAuthAvailable themselves.
        if (!isFingerprintAuthAvailable()) {
            return;
        }
        LOGGER.info("listen fingerprint authentication");
        // A fresh signal for each session, because a cancelled signal cannot be used again.
        cancellationSignal = new CancellationSignal();
        selfCancelled = false;
        fingerprintManager
                .authenticate(cryptoObject, 0, cancellationSignal, this, null);
        icon.setImageResource(R.drawable.ic_fp_40px);
    }

    public void stopListening() {
        LOGGER.info("stop fingerprint authentication");
        // Only acts while a session is running, so a second call or a call before startListening
        // does nothing.
        if (cancellationSignal != null) {
            // Must be set before cancel(), because cancelling makes the manager report an error
            // that would otherwise be shown to the user.
            selfCancelled = true;
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        LOGGER.error("fingerprint authentication error");
        // Errors that come from our own cancellation are skipped entirely.
        if (!selfCancelled) {
            showError(errString);
            icon.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again because stopListening may run during the 1600 ms wait.
                    if (!selfCancelled) {
                        spcFingerprintUIHelperListener.onError();
                    }
                }
            }, ERROR_TIMEOUT_MILLIS);
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        LOGGER.info("fingerprint authentication help");
        // Help text uses the same warning display and timed reset as an error.
        showError(helpString);
    }

    @Override
    public void onAuthenticationFailed() {
        LOGGER.error("fingerprint authentication failed");
        // A rejected finger does not end the session; the sensor keeps listening, and the message
        // resets after 1600 ms.
        showError(icon.getResources().getString(R.string.fingerprint_not_recognized));
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
        LOGGER.info("fingerprint authentication ok");
        // Drops any pending reset, so a reset queued by an earlier error cannot overwrite the
        // success text.
        errorTextView.removeCallbacks(mResetErrorTextRunnable);
        icon.setImageResource(R.drawable.ic_fingerprint_success);
        // The getColor overload that takes a Theme exists from API 23; older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            errorTextView.setTextColor(
                    errorTextView.getResources().getColor(R.color.swisspass_fingerprint_success_color, null));
        } else {
            errorTextView.setTextColor(
                    errorTextView.getResources().getColor(R.color.swisspass_fingerprint_success_color));
        }

        errorTextView.setText(errorTextView.getResources().getString(R.string.fingerprint_success));
        icon.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked because stopListening may run during the 1300 ms delay.
                if (!selfCancelled) {
                    spcFingerprintUIHelperListener.onAuthenticated();
                }
            }
        }, SUCCESS_DELAY_MILLIS);
    }

    /**
     * Shows the warning icon and colour and reschedules the reset, so every message gets the full
     * 1600 ms: a message at 0 ms and another at 1000 ms reset together at 2600 ms.
     */
    private void showError(CharSequence error) {
        icon.setImageResource(R.drawable.ic_fingerprint_error);
        errorTextView.setText(error);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            errorTextView.setTextColor(
                    errorTextView.getResources().getColor(R.color.swisspass_fingerprint_warning_color, null));
        } else {
            errorTextView.setTextColor(
                    errorTextView.getResources().getColor(R.color.swisspass_fingerprint_warning_color));
        }
        errorTextView.removeCallbacks(mResetErrorTextRunnable);
        errorTextView.postDelayed(mResetErrorTextRunnable, ERROR_TIMEOUT_MILLIS);
    }

    /**
     * Puts back the hint text, the hint colour and the default icon; it is posted on the text view
     * so removeCallbacks there can cancel it.
     */
    Runnable mResetErrorTextRunnable = new Runnable() {
        @Override
        public void run() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                errorTextView.setTextColor(
                        errorTextView.getResources().getColor(R.color.swisspass_fingerprint_hint_color, null));
            } else {
                errorTextView.setTextColor(
                        errorTextView.getResources().getColor(R.color.swisspass_fingerprint_hint_color));
            }
            errorTextView.setText(
                    errorTextView.getResources().getString(R.string.fingerprint_hint));
            icon.setImageResource(R.drawable.ic_fp_40px);
        }
    };

    /**
     * Keeps the manager so that one builder can create helpers for different views and listeners.
     */
    static class SPCFingerprintUIHelperBuilder {
        private final FingerprintManagerCompat fingerPrintManager;

        public SPCFingerprintUIHelperBuilder(FingerprintManagerCompat fingerPrintManager) {
            this.fingerPrintManager = fingerPrintManager;
        }

        public FingerprintUIHelper build(
                ImageView icon,
                TextView errorTextView,
                FingerprintUIHelperListener spcFingerprintUIHelperListener) {
            return new FingerprintUIHelper(fingerPrintManager, icon, errorTextView, spcFingerprintUIHelperListener);
        }
    }
}
