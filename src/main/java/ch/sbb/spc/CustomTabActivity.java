/*
 * Activity that sits between OAuthManager's pending requests and a browser custom tab, driven by
 * the action of the intent that starts it. It either opens a custom tab for a given package and
 * Uri, processes a redirect URL handed back from the browser, or shows an alert asking the user to
 * install, update or enable the browser or install Play services. Redirect URLs are routed by
 * substring to login, reauthentication, registration or close handlers, which pass the extracted
 * id to OAuthManager with this activity as the listener. The shouldCancelRequest flag is shared by
 * onCreate, onNewIntent and onResume: a resume that follows no handled intent cancels the pending
 * request.
 */
package ch.sbb.spc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsIntent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CustomTabActivity extends Activity implements CustomTabListener, DeviceTools.AlertListener {

    /**
     * Query parameter read from a reauthentication redirect; its value is compared with
     * PASSWORD_ERROR to choose the error type.
     */
    public static final String REAUTH_RESPONSE_CODE = "responseCode";
    /**
     * Intent actions that select the branch taken in onCreate and onResume; the install, update
     * and enable actions are also the keys used by showCustomTabAlertIfNeeded and onAlertResult.
     */
    public final static String CUSTOM_TAB_OPEN_ACTION = "CUSTOM_TAB_OPEN_ACTION";
    public final static String CUSTOM_TAB_REDIRECT_ACTION = "CUSTOM_TAB_REDIRECT_ACTION";
    public final static String GOOGLE_PLAY_SERVICE_INSTALL_ACTION = "GOOGLE_PLAY_SERVICE_INSTALL_ACTION";
    public final static String CHROME_INSTALL_ACTION = "CHROME_INSTALL_ACTION";
    public final static String CHROME_ENABLE_ACTION = "CHROME_ENABLE_ACTION";
    public final static String CHROME_UPDATE_ACTION = "CHROME_UPDATE_ACTION";
    /**
     * EXTRA_URL carries the redirect URL as a String, EXTRA_REQUESTID the pending request id,
     * EXTRA_PACKAGE the browser package and EXTRA_URI a parcelable Uri.
     */
    public final static String EXTRA_URL = "EXTRA_URL";
    public final static String EXTRA_REQUESTID = "requestId";
    public final static String EXTRA_PACKAGE = "package";
    public final static String EXTRA_URI = "uri";
    public static final String PASSWORD_ERROR = "pwd_check_failed";
    private static final Logger LOGGER = LoggerFactory.getLogger(CustomTabActivity.class);
    private final OAuthManager oAuthManager = OAuthManager.getInstance();
    private final SwissPassMobileManager swissPassMobileManager = SwissPassMobileManager.getInstance();
    /**
     * Read from the starting intent, saved in onSaveInstanceState, and used as the id when the
     * request is rerun, cancelled or opened in the default browser.
     */
    private String customTabRequestId;
    /**
     * Starts true; every handled action sets it false so the next onResume skips cancelling, and
     * onResume sets it back to true. Example: opening a tab sets false, the first onResume passes
     * and resets to true, and when the user returns from the tab the next onResume cancels the
     * request.
     */
    private boolean shouldCancelRequest = true;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOGGER.info("Custom tab action intent received");
        setContentView(R.layout.empty);

        customTabRequestId = getIntent().getStringExtra(EXTRA_REQUESTID);

        // A saved state holding the same request id means the activity is being recreated, so the
        // action is not repeated (no second tab is opened) and the flag stays true, leaving the
        // next onResume to treat the request as abandoned.
        if (!StringUtils.isEmpty(customTabRequestId) && savedInstanceState != null) {
            final String savedCustomTabRequestId = savedInstanceState.getString(EXTRA_REQUESTID);

            if (customTabRequestId.equals(savedCustomTabRequestId)) {
                shouldCancelRequest = true;
                return;
            }

        }

        // A redirect delivered at creation is processed at once; the handlers end the activity
        // through the OAuthManager callbacks.
        if (CUSTOM_TAB_REDIRECT_ACTION.equals(getIntent().getAction())) {
            processUri(getIntent().getStringExtra(EXTRA_URL));
            shouldCancelRequest = false;

        } else if (CUSTOM_TAB_OPEN_ACTION.equals(getIntent().getAction())) {
            final String packageName = getIntent().getStringExtra(EXTRA_PACKAGE);
            final Uri uri = getIntent().getParcelableExtra(EXTRA_URI);

            // With a missing package or Uri nothing opens and the flag stays true, so the
            // following onResume cancels the request.
            if (!StringUtils.isEmpty(packageName) && uri != null) {
                openCustomTab(packageName, uri);
                shouldCancelRequest = false;
            }

        } else if (CHROME_INSTALL_ACTION.equals(getIntent().getAction())) {
            // The alert actions only show a dialog here; the user's choice arrives later in
            // onAlertResult.
            showCustomTabAlertIfNeeded(CHROME_INSTALL_ACTION, this);
            shouldCancelRequest = false;

        } else if (CHROME_UPDATE_ACTION.equals(getIntent().getAction())) {
            showCustomTabAlertIfNeeded(CHROME_UPDATE_ACTION, this);
            shouldCancelRequest = false;

        } else if (CHROME_ENABLE_ACTION.equals(getIntent().getAction())) {
            showCustomTabAlertIfNeeded(CHROME_ENABLE_ACTION, this);
            shouldCancelRequest = false;

        } else if (GOOGLE_PLAY_SERVICE_INSTALL_ACTION.equals(getIntent().getAction())) {
            showCustomTabAlertIfNeeded(GOOGLE_PLAY_SERVICE_INSTALL_ACTION, this);
            shouldCancelRequest = false;
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Persisting the id is what lets onCreate recognise a recreation of the same request.
        outState.putString(EXTRA_REQUESTID, customTabRequestId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LOGGER.info("Custom tab activity resume, is cancelling " + shouldCancelRequest);

        if (shouldCancelRequest) {
            // For the browser actions, a usable custom-tab package on resume means the user
            // installed, enabled or updated the browser, so the original request is run again
            // instead of being cancelled.
            if (CHROME_ENABLE_ACTION.equals(getIntent().getAction()) || CHROME_UPDATE_ACTION.equals(getIntent().getAction()) ||
                    CHROME_INSTALL_ACTION.equals(getIntent().getAction())) {
                final String packageName = CustomTabBrowserHelper.getCustomTabPackageName(this);

                if (packageName != null && !packageName.isEmpty()) {
                    oAuthManager.runRequest(customTabRequestId);
                    finish();
                    return;
                }

            } else if (GOOGLE_PLAY_SERVICE_INSTALL_ACTION.equals(getIntent().getAction())) {
                //cancel GooglePlayServiceInstall Action by user
                swissPassMobileManager.googlePlayServiceDialogClosed();
                finish();
                return;
            }

            // Reached for any other action, and for browser actions when still no custom-tab
            // package is found.
            oAuthManager.cancelCustomTabRequest(customTabRequestId, this);
        }

        //True by default
        shouldCancelRequest = true;
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent makes later getIntent calls, including in onResume and
        // openUriInDefaultBrowser, see the new action and extras.
        setIntent(intent);
        LOGGER.info("onNewIntent received");
        // Any new intent counts as handled, so the resume that follows does not cancel the
        // request.
        shouldCancelRequest = false;

        if (CUSTOM_TAB_REDIRECT_ACTION.equals(intent.getAction())) {
            processUri(intent.getStringExtra(EXTRA_URL));
        }
    }

    /**
     * Checks run in this order, so a URL containing both "register" and "correlation_id" goes to
     * the register handler; an unmatched URL finishes the activity, while a null or empty one does
     * nothing.
     */
    private void processUri(final String uriString) {
        if (!StringUtils.isEmpty(uriString)) {
            if (uriString.contains("register")) {
                handleRegisterResponse(uriString);
            } else if (uriString.contains("reauthenticate")) {
                handleReauthenticateResponse(uriString);
            } else if (uriString.contains("close")) {
                handleCloseResponse(uriString);
            } else if (uriString.contains("correlation_id")) {
                handleLoginResponse(uriString);
            } else {
                finish();
            }
        }
    }

    /**
     * Hides the URL bar on scroll, drops the page title and sets slide animations; setPackage pins
     * the tab to the chosen browser rather than letting the system pick one.
     */
    private void openCustomTab(final String packageName, final Uri uri) {
        final CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
        intentBuilder.enableUrlBarHiding();
        intentBuilder.setShowTitle(false);

        intentBuilder.setStartAnimations(this, R.anim.slide_in_right, R.anim.slide_out_left);
        intentBuilder.setExitAnimations(this, android.R.anim.slide_in_left, android.R.anim.slide_out_right);

        final CustomTabsIntent customTabsIntent = intentBuilder.build();
        customTabsIntent.intent.setPackage(packageName);

        customTabsIntent.launchUrl(this, uri);
    }

    /**
     * Example: a redirect with correlation_id=abc and error=access_denied yields errorType
     * SPC_ERROR_ACCESS_DENIED and passes the error text; without an error parameter the type is
     * SPC_ERROR_NO_ERROR. A missing correlation id throws SecurityException instead.
     */
    private void handleLoginResponse(final String responseUriString) {
        final Uri responseUri = Uri.parse(responseUriString);
        final String correlationId = responseUri.getQueryParameter("correlation_id");
        final String providedAuthError = responseUri.getQueryParameter("error");

        if (StringUtils.isEmpty(correlationId)) {
            LOGGER.error("Invalid correlation ID handleLoginResponse");
            throw new SecurityException("Empty correlation ID");

        } else {
            LOGGER.info("Valid correlation ID handleLoginResponse");
        }

        final int errorType = StringUtils.isEmpty(providedAuthError) ? RequestListener.SPC_ERROR_NO_ERROR : RequestListener.SPC_ERROR_ACCESS_DENIED;
        oAuthManager.processLoginResponse(correlationId, errorType, providedAuthError, this);
    }

    /**
     * The request id is the last path segment; only a response code equal to PASSWORD_ERROR gives
     * SPC_ERROR_ACCESS_DENIED, and any other code, including none, gives SPC_ERROR_NO_ERROR.
     */
    private void handleReauthenticateResponse(final String responseUriString) {
        final Uri responseUri = Uri.parse(responseUriString);
        final String customTabRequestId = responseUri.getLastPathSegment();
        final String responseCode = responseUri.getQueryParameter(REAUTH_RESPONSE_CODE);

        if (StringUtils.isEmpty(customTabRequestId)) {
            LOGGER.error("Invalid customTabRequestId ID handleReauthenticateResponse");
            throw new SecurityException("Empty customTabRequestId ID");

        } else {
            LOGGER.info("Valid customTabRequestId handleReauthenticateResponse");
        }

        final int errorType = PASSWORD_ERROR.equals(responseCode) ? RequestListener.SPC_ERROR_ACCESS_DENIED : RequestListener.SPC_ERROR_NO_ERROR;
        oAuthManager.processReauthenticateResponse(customTabRequestId, errorType, responseCode, this);
    }

    /**
     * The id is the last part after splitting on "/". Example: a URL ending in "/register/xyz"
     * gives "xyz". Since split drops trailing empty strings, a trailing slash still yields "xyz".
     */
    private void handleRegisterResponse(final String responseUriString) {
        //We do not have any query parameter to process, so here we verify if there is a part in path (expected id to close custom tab), and send process request
        final String[] separatedBySlash = responseUriString.split("/");

        if (separatedBySlash != null && separatedBySlash.length > 0) {
            final String correlationId = separatedBySlash[separatedBySlash.length - 1];
            oAuthManager.processRegisterResponse(correlationId, this);
        } else {
            oAuthManager.processRegisterResponse("", this);
        }
    }

    /**
     * Extracts the last path part the same way as the register handler, but cancels that request
     * instead of completing it.
     */
    private void handleCloseResponse(final String responseUriString) {
        //We do not have any query parameter to process, so here we verify if there is a part in path (expected id to close custom tab), and send process request
        final String[] separatedBySlash = responseUriString.split("/");

        if (separatedBySlash != null && separatedBySlash.length > 0) {
            final String correlationId = separatedBySlash[separatedBySlash.length - 1];
            oAuthManager.cancelCustomTabRequest(correlationId, this);
        } else {
            oAuthManager.cancelCustomTabRequest("", this);
        }
    }

    /**
     * Called back once OAuthManager has finished with a response, which closes this activity.
     */
    @Override
    public void onResponseProcessed() {
        finish();
    }

    /**
     * If this activity's own id does not start with the missing id, its own pending request is
     * cancelled too, with no listener so no further callback arrives. Example: own "abc-1" and
     * missing "abc" means no cancel.
     */
    @Override
    public void onRequestNotFound(String requestId) {
        if (!StringUtils.isEmpty(customTabRequestId) && !customTabRequestId.startsWith(requestId)) {
            oAuthManager.cancelCustomTabRequest(customTabRequestId, null);
        }

        finish();
    }

    /**
     * Browser actions skip the dialog once the user has accepted default-browser use and open the
     * Uri there directly. Otherwise the message and positive button depend on the action, and the
     * negative button reads continue except for Play services, where it reads cancel.
     */
    public void showCustomTabAlertIfNeeded(final String action, final DeviceTools.AlertListener alertListener) {
        if ((CHROME_INSTALL_ACTION.equals(action) || CHROME_ENABLE_ACTION.equals(action) || CHROME_UPDATE_ACTION.equals(action)) &&
                DeviceTools.isDefaultBrowserUsageAccepted(this)) {
            openUriInDefaultBrowser();
            return;
        }

        LOGGER.info("show customtab alert");

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.alert_title);

        if (CHROME_INSTALL_ACTION.equals(action)) {
            builder.setMessage(R.string.chrome_alert_message_install_swisspass);
        } else if (CHROME_ENABLE_ACTION.equals(action)) {
            builder.setMessage(R.string.chrome_alert_message_enable_swisspass);
        } else if (CHROME_UPDATE_ACTION.equals(action)) {
            builder.setMessage(R.string.chrome_alert_message_update_swisspass);
        } else if (GOOGLE_PLAY_SERVICE_INSTALL_ACTION.equals(action)) {
            builder.setMessage(R.string.error_install_google_play_service);
        }

        // Not cancelable, so the dialog closes only through a button, and each button reports the
        // action and choice to alertListener.
        builder.setCancelable(false);

        int positiveButtonText = R.string.ok_capital;
        int negativeButtonText = R.string.continue_button;

        if (CHROME_INSTALL_ACTION.equals(action)) {
            positiveButtonText = R.string.open_play_store;
        } else if (CHROME_ENABLE_ACTION.equals(action)) {
            positiveButtonText = R.string.enable_button;
        } else if (CHROME_UPDATE_ACTION.equals(action)) {
            positiveButtonText = R.string.update_button;
        } else if (GOOGLE_PLAY_SERVICE_INSTALL_ACTION.equals(action)) {
            positiveButtonText = R.string.open_play_store;
            negativeButtonText = R.string.cancel;
        }

        builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.dismiss();
                alertListener.onAlertResult(action, true);
            }
        });
        builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.dismiss();
                alertListener.onAlertResult(action, false);
            }
        });
        builder.create().show();
    }

    private void openUriInDefaultBrowser() {
        LOGGER.info("open default browser");
        // Reads the Uri from the current intent, which onNewIntent may have replaced.
        final Uri uri = getIntent().getParcelableExtra(EXTRA_URI);
        oAuthManager.openUriInDefaultBrowser(uri, customTabRequestId);
        return;
    }

    /**
     * Maps the action to a case number and then acts on it; an unknown action maps to -1 and
     * nothing happens.
     */
    @Override
    public void onAlertResult(final String action, final boolean result) {
        final int requestCase;
        switch (action) {
            case CHROME_INSTALL_ACTION:
                requestCase = 0;
                break;
            case CHROME_UPDATE_ACTION:
                requestCase = 1;
                break;
            case CHROME_ENABLE_ACTION:
                requestCase = 2;
                break;
            case (GOOGLE_PLAY_SERVICE_INSTALL_ACTION):
                requestCase = 3;
                break;
            default:
                requestCase = -1;
                break;
        }

        switch (requestCase) {
            case 0:
                if (result) {
                    // Install opens the store's main page, while update and enable open the
                    // browser's own store page.
                    openStore();
                } else {
                    // Recording acceptance makes later browser alerts go straight to the default
                    // browser in showCustomTabAlertIfNeeded.
                    DeviceTools.setDefaultBrowserUsageAccepted(this, true);
                    openUriInDefaultBrowser();
                }

                break;
            case 1:
                if (result) {
                    openChromeInPlayStore();
                } else {
                    DeviceTools.setDefaultBrowserUsageAccepted(this, true);
                    openUriInDefaultBrowser();
                }

                break;
            case 2:
                if (result) {
                    openChromeInPlayStore();
                } else {
                    DeviceTools.setDefaultBrowserUsageAccepted(this, true);
                    openUriInDefaultBrowser();
                }

                break;
            case 3:
                if (result) {
                    openGooglePlayServiceInPlayStore();
                } else {
                    //cancel GooglePlayServiceInstall Action by user

                    // inform the package about the state of the user interaction
                    swissPassMobileManager.googlePlayServiceDialogClosed();
                    // After notifying the manager the activity closes, as onResume does for the
                    // same action.
                    finish();
                }
                break;
        }
    }

    /**
     * Each store opener first tries the market scheme and, when no app handles it, opens the
     * matching https store page instead.
     */
    private void openStore() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://")));
        } catch (final ActivityNotFoundException e) {
            LOGGER.error("market app not found, use browser", e);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/")));
        }
    }

    private void openChromeInPlayStore() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.android.chrome")));
        } catch (final ActivityNotFoundException e) {
            LOGGER.error("market app not found, use browser", e);
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.android.chrome")));
        }
    }

    private void openGooglePlayServiceInPlayStore() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms")));
        } catch (final ActivityNotFoundException e) {
            LOGGER.info("market app not found, use browser", e);
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms")));
        }
    }


}
