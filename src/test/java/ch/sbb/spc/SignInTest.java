/*
 * Drives the shared OAuthClient through sign-in, token refresh, user info, logout, registration,
 * reauthentication and the SwissPass page, with SignInHost playing the browser and waiting on
 * callbacks. Each job hands a SignInHost.Result to a client request method. The test then either
 * walks the browser tab with openTab, browse and redirect, or builds the ScreenLockActivity the
 * client launched. It ends by blocking in await until the result is filled. Most tests call
 * host.login first because the later requests work on the tokens that login leaves behind.
 */
package ch.sbb.spc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;

import com.evernote.android.job.JobManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's sign-in jobs, from OAuthClient against the sign-in stand-in (SignInHost).
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private SignInHost host;
    private Client client;

    /**
     * Runs before every test: the host is built anew, while the client comes from
     * OAuthClient.getInstance.
     */
    @Before
    public void setUp() {
        host = new SignInHost();
        client = OAuthClient.getInstance();
    }

    /**
     * Narrows SignInHost.await to the Response subtype the Result carries, so callers read typed
     * fields such as getAccessToken without a cast.
     */
    private <T extends Response> T await(SignInHost.Result<T> result) {
        return SignInHost.await(result);
    }

    /**
     * Checks the state after initialization: the key store is usable, a JobManager instance
     * exists, and no virtual card is available because nothing has been activated.
     */
    @Test
    public void initializeOpensTheKeyStoreAndTheJobManager() {
        assertTrue(client.isKeyStoreAvailable());
        assertNotNull(JobManager.instance());
        assertFalse(client.isSwissPassMobileAvailable());
    }

    @Test
    public void loginThroughTheBrowserGivesATokenForTheCustomerScope() throws Exception {
        TokenResponse token = host.login();
        assertNotNull(token.getAccessToken());
        assertTrue(token.getSidScope().contains(Scope.ScopeValue.SCOPE_CUSTOMER));
    }

    @Test
    public void tokenIsKeptUntilARefreshIsForced() throws Exception {
        String first = host.login().getAccessToken();
        SignInHost.Result<TokenResponse> kept = new SignInHost.Result<>();
        // A non-forced request must return the stored token unchanged, so its access token equals
        // the one login gave.
        client.requestToken(false, kept);
        assertEquals(first, await(kept).getAccessToken());

        SignInHost.Result<TokenResponse> refreshed = new SignInHost.Result<>();
        // Forcing a refresh must succeed with error code 0 and yield an access token different
        // from the first one; refreshed.value is read directly because await has already filled
        // it.
        client.requestToken(true, refreshed);
        assertEquals(0, await(refreshed).getErrorCode());
        assertNotEquals(first, refreshed.value.getAccessToken());
    }

    @Test
    public void userInfoIsTheSignedInUsersData() throws Exception {
        host.login();
        SignInHost.Result<UserInfoResponse> result = new SignInHost.Result<>();
        client.requestUserInfo(result);
        UserInfo info = await(result).getUserInfo();
        assertEquals("Anna", info.getFirstName());
        assertEquals("Muster", info.getLastName());
        assertEquals(UserInfoGender.FEMALE, info.getGender());
        // Only the year is compared, through a Calendar in the default zone, so the exact hour of
        // the stored Date cannot change the outcome.
        Calendar birthdate = Calendar.getInstance();
        birthdate.setTime(info.getBirthdate());
        assertEquals(1985, birthdate.get(Calendar.YEAR));
        // Besides the parsed fields, the raw JSON text must still carry the SPIdPUID key.
        assertTrue(result.value.getJson().contains("\"SPIdPUID\""));
    }

    @Test
    public void logoutDeletesTheTokens() throws Exception {
        host.login();
        SignInHost.Result<Response> logout = new SignInHost.Result<>();
        client.requestLogout(logout);
        assertEquals(0, await(logout).getErrorCode());

        SignInHost.Result<TokenResponse> token = new SignInHost.Result<>();
        // After logout a non-forced token request must fail with SPC_ERROR_INVALID_TOKEN, which
        // shows the stored tokens are gone and not just the session.
        client.requestToken(false, token);
        assertEquals(RequestListener.SPC_ERROR_INVALID_TOKEN, await(token).getErrorCode());
    }

    @Test
    public void registrationInTheBrowserEndsWithTheRegisterRedirect() throws Exception {
        SignInHost.Result<Response> result = new SignInHost.Result<>();
        // The request comes first; openTab then picks up the tab it started, and browse posts the
        // form fields to the tab's URL and returns the app URL the page redirects to.
        client.requestRegistration(result);
        SignInHost.Tab tab = host.openTab();
        String appUrl = SignInHost.browse(tab.url,
                "username=new.user@example.org&password=perron-1&givenname=Nina&sn=Neu");
        // Passing the redirect back into the tab completes the request, after which the tab
        // activity must be finishing.
        tab.redirect(appUrl);
        assertEquals(0, await(result).getErrorCode());
        assertTrue(tab.controller.get().isFinishing());

        // A login with the new credentials must succeed, so the registration really created the
        // account.
        assertEquals(0, host.login("new.user@example.org", "perron-1").getErrorCode());
    }

    @Test
    public void reauthenticationByPasswordChecksThePasswordInTheBrowser() throws Exception {
        host.login();
        SignInHost.Result<Response> result = new SignInHost.Result<>();
        client.requestAuthentication(ReauthenticationMethod.PASSWORD, "Confirm the purchase", result);
        SignInHost.Tab tab = host.openTab();
        // Only the password field is posted, using SignInHost.PASSWORD, the password of the
        // default user signed in above.
        tab.redirect(SignInHost.browse(tab.url, "password=" + SignInHost.PASSWORD));
        assertEquals(0, await(result).getErrorCode());
    }

    @Test
    public void reauthenticationByScreenLockAsksTheDeviceCredential() throws Exception {
        host.login();
        // The screen-lock path runs on a device reported as secure, with the fingerprint
        // permission granted.
        grantFingerprintPermissionAndSecureTheDevice();
        SignInHost.Result<Response> result = new SignInHost.Result<>();
        client.requestAuthentication(ReauthenticationMethod.DEVICE_SCREENLOCK, "Confirm the purchase", result);

        // nextStarted captures the intent the client used to start ScreenLockActivity; building
        // the activity from it and running setup makes it launch the system confirm-credential
        // screen for a result.
        Intent start = host.nextStarted();
        ActivityController<ScreenLockActivity> lock = Robolectric.buildActivity(ScreenLockActivity.class, start).setup();
        Intent confirm = shadowOf(lock.get()).getNextStartedActivityForResult().intent;
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, confirm.getAction());
        // The description extra must be the text passed to requestAuthentication.
        assertEquals("Confirm the purchase", confirm.getCharSequenceExtra(KeyguardManager.EXTRA_DESCRIPTION));
        // Delivering RESULT_OK as the confirm screen's answer must report success and finish
        // ScreenLockActivity.
        shadowOf(lock.get()).receiveResult(confirm, Activity.RESULT_OK, null);

        assertEquals(0, await(result).getErrorCode());
        assertTrue(lock.get().isFinishing());
    }

    @Test
    public void reauthenticationByFingerprintTakesTheFingerprintAcrossARotation() throws Exception {
        host.login();
        grantFingerprintPermissionAndSecureTheDevice();
        // On top of the keyguard setup, fingerprint hardware is declared present with one enrolled
        // finger, so FINGERPRINT_ONLY has something to authenticate against.
        shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints = Shadow.extract(host.app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        SignInHost.Result<Response> result = new SignInHost.Result<>();
        client.requestAuthentication(ReauthenticationMethod.FINGERPRINT_ONLY, "Confirm the purchase", result);

        ActivityController<ScreenLockActivity> lock =
                Robolectric.buildActivity(ScreenLockActivity.class, host.nextStarted()).setup();
        // recreate tears the activity down and rebuilds it as a rotation does, and the pending
        // authentication must survive that.
        lock.recreate();
        // Success is signalled only after recreation; idling the main looper for two seconds then
        // lets the callbacks and any delayed steps run before the wait.
        fingerprints.authenticationSucceeds();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        assertEquals(0, await(result).getErrorCode());
        assertTrue(lock.get().isFinishing());
    }

    @Test
    public void swissPassPageOpensSignedInAndClosesFromThePage() throws Exception {
        host.login();
        SignInHost.Result<Response> result = new SignInHost.Result<>();
        client.openSwissPass(Page.ACCOUNT_MANAGEMENT, result);
        SignInHost.Tab tab = host.openTab();
        // Posting close=1 must make the page redirect to an app URL containing close; the URL
        // doubles as the assertion message, so a failure shows what came back.
        String appUrl = SignInHost.browse(tab.url, "close=1");
        assertTrue(appUrl, appUrl.contains("close"));
        tab.redirect(appUrl);
        assertEquals(0, await(result).getErrorCode());
    }

    private void grantFingerprintPermissionAndSecureTheDevice() {
        shadowOf(host.app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        KeyguardManager keyguard = (KeyguardManager) host.app.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setIsKeyguardSecure(true);
        shadowOf(keyguard).setIsDeviceSecure(true);
    }
}
