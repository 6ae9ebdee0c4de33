/*
 * Checks the conditions around SwissPass Mobile activation and use, through OAuthClient and
 * SignInHost. It covers terms that fail to load or are refused, the Play services dialog being
 * declined, the UTC reading of the security element's validity, an expired card renewed by the
 * update-now job, and the statuses the service gives users it turns down. Tests sign in, start a
 * request with a SignInHost.Result, act on the screen SignInHost builds, and then await the
 * result. The validity test changes the JVM default time zone and restores it in finally, so later
 * tests see the original zone.
 */
package ch.sbb.spc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.evernote.android.job.Job;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * The rules the SwissPass Mobile jobs rest on: the terms, the security element's expiry, and the
 * service's refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class SwissPassMobileRulesTest {
    private SignInHost host;
    private Client client;

    @Before
    public void setUp() {
        host = new SignInHost();
        client = OAuthClient.getInstance();
    }

    /**
     * Formats millis as an ISO-8601 UTC string with a literal Z, the form setTokenValidity is
     * given; for example 0 gives 1970-01-01T00:00:00Z. Milliseconds are dropped, and Locale.US
     * keeps the digits ASCII.
     */
    private static String utc(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    @Test
    public void termsThatFailToLoadCanBeRetriedAndRefusedTermsStopTheActivation() throws Exception {
        host.login();
        SignInHost.Result<Response> result = new SignInHost.Result<>();
        client.requestSwissPassMobileActivation(result);
        // termsScreen(false) builds the terms activity with the terms failing to load, so the
        // no-connection view shows and the next button stays hidden.
        ActivityController<SwissPassMobileAGBActivity> terms = host.termsScreen(false);
        SwissPassMobileAGBActivity screen = terms.get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.agb_no_connection).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.next_button).getVisibility());
        // Refresh must switch to the progress bar, which shows that a new load has started.
        screen.findViewById(R.id.agb_refresh).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.progressBar).getVisibility());

        // Backing out of the terms must end the activation with SPC_ERROR_TERMS_NOT_ACCEPTED,
        // finish the screen and leave no card.
        screen.onBackPressed();
        assertEquals(RequestListener.SPC_ERROR_TERMS_NOT_ACCEPTED, SignInHost.await(result).getErrorCode());
        assertTrue(screen.isFinishing());
        assertFalse(client.isSwissPassMobileAvailable());
    }

    @Test
    public void activationOnADeviceWithoutPlayServicesAsksForThemAndStopsWhenRefused() throws Exception {
        host.login();
        // The build fingerprint is set before activation; with it, accepting the terms leads to
        // the Play services install dialog asserted below.
        ShadowBuild.setFingerprint("google/coral/coral:10/QQ3A.200805.001/6578210:user/release-keys");
        SignInHost.Result<Response> result = new SignInHost.Result<>();
        client.requestSwissPassMobileActivation(result);
        // termsScreen(true) loads the terms, and pressing next accepts them.
        host.termsScreen(true).get().findViewById(R.id.next_button).performClick();
        Intent dialog = host.nextStarted();
        assertEquals(CustomTabActivity.GOOGLE_PLAY_SERVICE_INSTALL_ACTION, dialog.getAction());
        // The dialog intent is run through CustomTabActivity; pressing its negative button must
        // end the request with error 10004 and leave no card.
        Robolectric.buildActivity(CustomTabActivity.class, dialog).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(10004, SignInHost.await(result).getErrorCode());
        assertFalse(client.isSwissPassMobileAvailable());
    }

    @Test
    public void securityElementValidityIsUtcWhereverTheDeviceIs() {
        TimeZone deviceZone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Zurich"));
            SwissPassMobileSecurityElement element = new SwissPassMobileSecurityElement();
            // The expiry is written 30 minutes ahead in UTC while the default zone is Zurich.
            // Reading it in the local zone would shift it by one or two hours. Reading it as UTC
            // leaves between 29 and 30 minutes, that is up to 1,800,000 ms, and less by the
            // truncated milliseconds and the run time.
            element.setTokenValidity(utc(System.currentTimeMillis() + 30 * 60_000));
            long left = element.getTokenValidity().getTime() - System.currentTimeMillis();
            assertTrue(left > 29 * 60_000 && left <= 30 * 60_000);
        } finally {
            TimeZone.setDefault(deviceZone);
        }
    }

    @Test
    public void expiredCardShowsItsExpiryAndIsRenewedByTheUpdateNowJob() throws Exception {
        host.login();
        host.activate();
        SwissPassMobileStore store = new SwissPassMobileStore(host.app, host.settings.getClientId());
        SwissPassMobileSecurityElement element = store.loadSecurityElement();
        // The element is aged so that its timestamp lies 49 hours back and its token expired an
        // hour ago, then stored so the fragment reads an expired card.
        element.setTimestamp(System.currentTimeMillis() - 49 * 3600_000L); // two days offline
        element.setTokenValidity(utc(System.currentTimeMillis() - 3600_000L));
        store.storeSecurityElement(element);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new SwissPassMobileFragment()).commitNow();
        TextView error = activity.findViewById(R.id.qrcode_error);
        // await with a supplier waits until it returns non-null, here until the error text is
        // visible.
        SignInHost.await(() -> error.getVisibility() == View.VISIBLE ? error : null);
        assertEquals(host.app.getString(R.string.error_spm_update_no_connection), error.getText().toString());

        // Runs the update-now jobs by tag; none may fail, and afterwards the stored validity must
        // lie in the future.
        assertFalse(host.runJobs(SwissPassMobileUpdateNowJob.SWISSPASS_MOBILE_UPDATE_NOW).contains(Job.Result.FAILURE));
        assertTrue(store.loadSecurityElement().getTokenValidity().after(new Date()));
        // Advancing the main looper 30 seconds lets the fragment refresh, after which the error is
        // hidden and the QR code is shown.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        SignInHost.await(() -> error.getVisibility() == View.GONE ? error : null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.qrcode).getVisibility());
    }

    @Test
    public void refusalsOfTheServiceGiveAccountStatusesAndErrorCodes() throws Exception {
        // The first user has no card: the status is NO_SWISSPASSCARD, and activation fails with
        // SPC_ERROR_IO and the register-404 message.
        host.login("beat.keller@example.org", "gleis-7");
        SignInHost.Result<SwissPassMobileAccountStatusResponse> status = new SignInHost.Result<>();
        client.requestSwissPassMobileAccountStatus(status);
        assertEquals(SwissPassMobileAccountStatus.NO_SWISSPASSCARD,
                SignInHost.await(status).getSwissPassMobileAccountStatus());
        Response activation = host.activate();
        assertEquals(RequestListener.SPC_ERROR_IO, activation.getErrorCode());
        assertEquals(host.app.getString(R.string.error_spm_register_404), activation.getUserErrorMessage());

        // Signing in as a second user whose account is blocked must give ACCOUNT_BLOCKED.
        host.login("carla.rossi@example.org", "binario-3");
        status = new SignInHost.Result<>();
        client.requestSwissPassMobileAccountStatus(status);
        assertEquals(SwissPassMobileAccountStatus.ACCOUNT_BLOCKED,
                SignInHost.await(status).getSwissPassMobileAccountStatus());
    }
}
