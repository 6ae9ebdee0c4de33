/*
 * Runs one device-credential check for a pending request, reports the outcome to the OAuthManager
 * singleton, then finishes. onCreate reads the mode flags, request id and info text from the
 * launching Intent. It then either starts the system confirm-credential screen, whose result
 * arrives in onActivityResult, or shows a FingerprintDialogFragment that answers through the
 * listener callbacks. When neither mode applies, or the lock screen cannot be shown, it reports
 * failure at once. A flag written in onSaveInstanceState stops a recreated instance from starting
 * the check a second time.
 */
package ch.sbb.spc;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Transitional activity which initiates the screen lock or fingerprint lock. On completion the result is passed
 * to the OAuthManager.
 */
public final class ScreenLockActivity extends FragmentActivity implements FingerprintDialogFragmentListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(CustomTabActivity.class);

    public static final String USE_SCREEN_LOCK = "USE_SCREEN_LOCK";
    public static final String USE_FINGERPRINT_LOCK = "USE_FINGERPRINT_LOCK";
    public static final String SCREEN_LOCK_INFO_TEXT = "SCREEN_LOCK_INO_TEXT";
    public static final String REQUEST_ID = "REQUEST_ID";
    public static final String REQUEST_PAUSED = "REQUEST_PAUSED";

    /**
     * Request code passed to startActivityForResult through ScreenLockHelper and matched again in
     * onActivityResult.
     */
    private static final int SCREEN_LOCK_INTENT_REQUEST = 23;
    private final OAuthManager oAuthManager = OAuthManager.getInstance();

    private boolean useScreenLock;
    private boolean useFingerPrint;
    String screenLockRequestID;
    String screenLockInfoText;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LOGGER.info("Screenlock activity");
        // Extras are read on every creation, including after recreation, so the fields are set
        // before the early return below and the callbacks can still use them.
        useScreenLock = getIntent().getBooleanExtra(USE_SCREEN_LOCK, false);
        useFingerPrint = getIntent().getBooleanExtra(USE_FINGERPRINT_LOCK, false);
        screenLockRequestID = getIntent().getStringExtra(REQUEST_ID);
        screenLockInfoText = getIntent().getStringExtra(SCREEN_LOCK_INFO_TEXT);

        if (savedInstanceState != null && savedInstanceState.getBoolean(REQUEST_PAUSED, false)) {
            // Request already in progress; a retained fingerprint dialog reports to this instance.
            Fragment fingerprintFragment = getSupportFragmentManager().findFragmentByTag("FingerprintFragment");
            if (fingerprintFragment instanceof FingerprintDialogFragment) {
                ((FingerprintDialogFragment) fingerprintFragment).setListener(this);
            }
            return;
        }

        // Screen lock takes precedence when both flags are set; either mode also needs a non-empty
        // request id, otherwise the last branch reports failure.
        if (useScreenLock && !screenLockRequestID.isEmpty()) {
            final boolean canShowLockScreen = ScreenLockHelper.showLockScreen(this, SCREEN_LOCK_INTENT_REQUEST, screenLockInfoText);
            // showLockScreen returns false when the platform gives no confirm-credential Intent,
            // so the failure is reported here because onActivityResult will never run.
            if (!canShowLockScreen) {
                oAuthManager.processScreenLockResponse(screenLockRequestID, canShowLockScreen, false);
                finish();
            }
        } else if (useFingerPrint && !screenLockRequestID.isEmpty()) {
            openFingerprintFragment();
        } else {
            oAuthManager.processScreenLockResponse(screenLockRequestID, false, false);
            finish();
        }
    }

    private void openFingerprintFragment() {
        LOGGER.info("open fingerprint fragment");
        FingerprintDialogFragment fragment = new FingerprintDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(REQUEST_ID, screenLockRequestID);
        bundle.putString(SCREEN_LOCK_INFO_TEXT, screenLockInfoText);
        fragment.setArguments(bundle);
        // The listener is not part of the arguments bundle, which is why onCreate sets it again on
        // a restored fragment.
        fragment.setListener(this);
        fragment.show(getSupportFragmentManager(), "FingerprintFragment");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result, whatever its request code, finishes the activity; only RESULT_OK from the
        // credential screen counts as success.
        if (requestCode == SCREEN_LOCK_INTENT_REQUEST) {
            if (resultCode == RESULT_OK) {
                oAuthManager.processScreenLockResponse(screenLockRequestID, true, false);
            } else {
                oAuthManager.processScreenLockResponse(screenLockRequestID, false, false);
            }
        }
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written on every save, so any later recreation from this state takes the early-return
        // path in onCreate.
        outState.putBoolean(REQUEST_PAUSED, true);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSuccess(String requestId) {
        // The fragment callbacks use the request id they are given rather than the field; only
        // onBackup passes true as the third argument.
        oAuthManager.processScreenLockResponse(requestId, true, false);
        finish();
    }

    @Override
    public void onError(String requestId, int errorCode, String innerMessage) {
        oAuthManager.processScreenLockResponse(requestId, false, false);
        finish();
    }

    @Override
    public void onBackup(String requestId) {
        // launch fallback (user switched to old credentials)
        oAuthManager.processScreenLockResponse(requestId, false, true);
        finish();
    }

    @Override
    public void onCancel(String requestId) {
        // cancel the entire flow (user cancelled the fingerprint scan)
        oAuthManager.cancelCustomTabRequest(requestId, null);
        finish();
    }
}
