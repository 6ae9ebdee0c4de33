package ch.sbb.spc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

import stubs.SignInStandIn;

/**
 * The rules the sign-in jobs rest on: token expiry, refresh refusal, scope, error codes.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInRulesTest {
    private SignInHost host;
    private Client client;

    @Before
    public void setUp() {
        host = new SignInHost();
        client = OAuthClient.getInstance();
    }

    /**
     * Asks the client for a token and waits for the listener's answer, running the main looper for
     * up to 20 s.
     */
    private TokenResponse token(boolean forceRefresh) {
        SignInHost.Result<TokenResponse> result = new SignInHost.Result<>();
        client.requestToken(forceRefresh, result);
        return SignInHost.await(result);
    }

    private TokenStore store() {
        return new TokenStore(host.app, host.settings.getClientId());
    }

    /**
     * Backdates the token's receipt time and writes it back through a second TokenStore on the
     * same client id, so the client sees an older token.
     */
    private void receivedSecondsAgo(Token token, long seconds) {
        token.setTimestampMillis(System.currentTimeMillis() - seconds * 1000);
        store().storeToken(token);
    }

    @Test
    public void accessTokenIsRefreshedFrom15SecondsBeforeItExpires() throws Exception {
        String first = host.login().getAccessToken();
        Token token = store().loadToken();
        long lifetime = token.getExpiresInSeconds();

        // With 20 s of lifetime left the stored token is returned; with 10 s left, inside the 15-s
        // margin, a new one is fetched.
        receivedSecondsAgo(token, lifetime - 20);
        assertEquals(first, token(false).getAccessToken());
        receivedSecondsAgo(token, lifetime - 10);
        assertNotEquals(first, token(false).getAccessToken());
    }

    @Test
    public void refreshRefusedWithInvalidGrantDeletesTheToken() throws Exception {
        host.login();
        SignInStandIn.start(); // the service starts anew: it no longer knows the refresh token

        assertEquals(RequestListener.SPC_ERROR_INVALID_TOKEN, token(true).getErrorCode());
        // The stored record remains but holds no access token, so the next unforced request fails
        // the same way instead of refreshing.
        assertNull(store().loadToken().getAccessToken());
        assertEquals(RequestListener.SPC_ERROR_INVALID_TOKEN, token(false).getErrorCode());
    }

    @Test
    public void loginAlwaysAsksForTheCustomerScope() throws Exception {
        Scope tickets = new Scope(new ArrayList<>(Collections.singletonList(new Scope.ScopeValue("tickets"))));
        SignInHost.Result<TokenResponse> result = new SignInHost.Result<>();
        client.requestLogin(tickets, result);
        SignInHost.Tab tab = host.openTab();
        // The tab's URL carries the authorize URL in its Location query parameter; its scope is
        // customer even though tickets was asked for.
        Uri authorize = Uri.parse(Uri.parse(tab.url).getQueryParameter("Location"));
        assertEquals("customer", authorize.getQueryParameter("scope"));

        tab.close();
        assertEquals(RequestListener.SPC_ERROR_CANCELLED, SignInHost.await(result).getErrorCode());
        // A space-separated scope string converts to a Scope that keeps its values in order, as
        // toString shows.
        Scope scope = ScopeConverter.convertStringToScope("customer tickets");
        assertTrue(scope.containsAll(tickets.getAll()));
        assertEquals("customer tickets", scope.toString());
    }

    @Test
    public void refusedTokenCallAndWrongPasswordGiveTheirErrorCodes() throws Exception {
        SignInHost.Result<TokenResponse> login = new SignInHost.Result<>();
        client.requestLogin(new Scope(), login);
        SignInHost.Tab tab = host.openTab();
        String appUrl = SignInHost.browse(tab.url, "username=" + SignInHost.USER + "&password=" + SignInHost.PASSWORD);
        // The browser has already reached the app URL, so only the token exchange meets the
        // restarted service, which answers 400 and gives SPC_ERROR_IO.
        SignInStandIn.start(); // the login's state is forgotten before the app asks for its tokens
        tab.redirect(appUrl);
        assertEquals(RequestListener.SPC_ERROR_IO, SignInHost.await(login).getErrorCode());
        assertTrue(login.value.getDeveloperErrorMessage().startsWith("400"));

        host.login();
        SignInHost.Result<Response> reauth = new SignInHost.Result<>();
        client.requestAuthentication(ReauthenticationMethod.PASSWORD, "", reauth);
        tab = host.openTab();
        // Only a wrong password is sent; the refusal becomes SPC_ERROR_ACCESS_DENIED, with the
        // error_reauth text as the user message.
        tab.redirect(SignInHost.browse(tab.url, "password=wrong"));
        assertEquals(RequestListener.SPC_ERROR_ACCESS_DENIED, SignInHost.await(reauth).getErrorCode());
        assertEquals(host.app.getString(R.string.error_reauth), reauth.value.getUserErrorMessage());
    }
}
