/*
 * Runs the OAuth login, logout, token, user info, registration, reauthentication and account-page
 * flows for the app through one process-wide instance. Callers queue a Request, and each run gets
 * its own thread where processRequest dispatches it by type. A request is then answered from the
 * TokenStore, sent to the server with OkHttp inside an AsyncTask, or opened in a custom tab or
 * browser whose result returns later through a public process...Response method keyed by request
 * id. finalizeRequest removes a finished request from the shared list and calls its listeners.
 * init must run before any request, because the store and context are set there.
 */
package ch.sbb.spc;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Browser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class OAuthManager {

    private static final String GRANT_TYPE = "grant_type";
    private static final String REFRESH_TOKEN = "refresh_token";
    private static final String REDIRECT_URI = "redirect_uri";
    private static final String LANG = "lang";
    private static final String PROVIDER = "provider";
    private static final String PARAM = "param";
    private static final String RESPONSE_ERROR_INVALID_GRANT = "invalid_grant";
    /**
     * Safety margin subtracted from the access token's expiry, so a token within 15 seconds of
     * expiring already counts as expired and gets refreshed.
     */
    private static final long ACCESS_TOKEN_VALID_MARGIN_MILLISEC = 15 * 1000;
    private static final String AUTHORIZATION = "Authorization";
    private static final String BEARER = "Bearer";
    public static final String STATE = "state";
    public static final String REAUTHENTICATE = "reauthenticate";
    public static final String REGISTER = "register";
    public static final String ERROR = "error";
    public static final String CORRELATION_ID = "correlation_id";
    public static final String CLOSE = "close";
    private static final String RESPONSE_ERROR_KEY = "error";
    /**
     * VERSION_PARAM and ROOTED_PARAM are query parameters appended to both the token URL and the
     * refresh-token URL.
     */
    private static final String VERSION_PARAM = "vSDK";
    private static final String ROOTED_PARAM = "rooted";

    private static final Logger LOGGER = LoggerFactory.getLogger(OAuthManager.class);
    private static final Gson gson = new Gson();

    /**
     * The instance is created eagerly. init stores only the application context in it, not an
     * activity.
     */
    @SuppressLint("StaticFieldLeak")
    private static final OAuthManager instance = new OAuthManager();
    /**
     * Pending requests shared by all worker threads and the main thread. Iteration works on a
     * snapshot, so finalizeRequest can remove an entry while another thread is looping over the
     * list.
     */
    private CopyOnWriteArrayList<Request> requestList;
    /**
     * Set by compareAndSet in token() and cleared in RefreshAccessTokenTask.onPostExecute. This
     * keeps the number of refresh-token calls in flight at one at most.
     */
    private AtomicBoolean refreshTokenRequestIsActive = new AtomicBoolean(false);
    private Context context;
    private TokenStore store;
    /**
     * Listener of the custom tab that delivered the latest browser result. It is called once,
     * either when the request with customTabRequestId finishes or when no such request is found,
     * and is then cleared.
     */
    private CustomTabListener customTabRequestListener;
    private volatile String customTabRequestId;


    public static OAuthManager getInstance() {
        return instance;
    }

    private OAuthManager() {
        this.requestList = new CopyOnWriteArrayList<>();
    }

    /**
     * Precondition for every request path: store and context stay null until this runs, and most
     * handlers dereference them. The application context is kept so that the singleton holds no
     * activity.
     */
    public void init(Context context, String keyAlias) {
        LOGGER.info("initialize");
        this.context = context.getApplicationContext();
        this.store = new TokenStore(context, keyAlias);
        CustomTabBrowserHelper.initCustomTab(this.context);
    }

    /**
     * The request is added before it runs so that finalizeRequest and the process...Response
     * lookups can find it. With runImmediately false, it waits until runRequest(String) is called
     * with its id.
     */
    public void addRequest(Request request, boolean runImmediately) {
        LOGGER.info("add request requestType: {}", request.getRequestType());
        requestList.add(request);
        if (runImmediately) {
            runRequest(request);
        }
    }

    /**
     * Runs only the first request whose id matches. An unknown id does nothing.
     */
    public void runRequest(String requestId) {
        for (Request request : requestList) {
            if (request.getRequestId().equals(requestId)) {
                runRequest(request);
                break;
            }
        }
    }


    /**
     * Every waiting TOKEN request is restarted. Each re-reads the token that was just stored, so it
     * usually gets an answer without a second refresh.
     */
    private void runNextTokenRequest() {
        LOGGER.info("find next tokenRequest");
        for (Request request : requestList) {
            if (Request.RequestType.TOKEN.equals(request.getRequestType())) {
                LOGGER.info("next token request found");
                runRequest(request);
            }
        }
    }

    /**
     * Each run gets a fresh thread, so the token store access and the set-up of network calls stay
     * off the caller's thread. Running the same request twice starts two independent threads.
     */
    private void runRequest(final Request request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                processRequest(request);
            }
        }).start();
    }

    /**
     * Only the first segment of the id, up to the first '-', is logged. Request types with no case
     * here, FILL_USERINFO among them, are removed from the list without any listener callback.
     */
    private void processRequest(Request request) {
        LOGGER.info("process request requestId: " + request.getRequestId().split("-")[0] + " requestType:" + request.getRequestType());
        switch (request.getRequestType()) {
            case LOGIN:
                login(request);
                break;
            case LOGOUT:
                logout(request);
                break;
            case USERINFO:
                userinfo(request);
                break;
            case TOKEN:
                token(request);
                break;
            case SWISSPASS_PAGE:
                swissPassPage(request);
                break;
            case REAUTHENTICATE:
                reauthenticate(request);
                break;
            case REGISTER:
                register(request);
                break;

            default:
                requestList.remove(request);
        }
    }

    /**
     * Registration is refused while a refresh token is stored. The user must log out first,
     * otherwise the listener gets SPC_ERROR_USER_LOGGED_IN.
     */
    private void register(Request request) {
        LOGGER.info("register");
        Token token = getTokenFromStore();
        if (token == null || StringUtils.isEmpty(token.getRefreshToken())) {
            executeRegisterRequest(request);
        } else {
            finalizeRequest(request, new Response(RequestListener.SPC_ERROR_USER_LOGGED_IN, "Request cannot be processed while user is logged in"));
        }
    }

    private void executeRegisterRequest(Request request) {
        // The register page URL carries the request id as param. The whole URL is then passed as
        // the Location query parameter of the logout URL. Uri.Builder percent-encodes it, so its
        // own '?' and '&' stay inside that single parameter.
        String redirectUri = request.getSidSettings().getRegisterUrl() + "?" + PROVIDER + "=" + request.getSidSettings().getProvider() + "&" + PARAM + "=" + request.getRequestId() + "&" + LANG + "=" + LanguageHelper.getLanguage();
        Uri.Builder builder = Uri.parse(request.getSidSettings().getLogoutUrl()).buildUpon();
        builder.appendQueryParameter(LANG, LanguageHelper.getLanguage()).appendQueryParameter("Location", redirectUri);
        openUri(builder.build(), request);
    }


    private void login(Request request) {
        LOGGER.info("login");
        // A missing scope, or one without SCOPE_CUSTOMER, is replaced by a freshly constructed
        // Scope before the authorize URL is built.
        if (request.getScope() == null || !request.getScope().contains(Scope.ScopeValue.SCOPE_CUSTOMER)) {
            request.setScope(new Scope());
        }
        executeAuthorizeRequest(request);
    }

    /**
     * Logout is purely local. It deletes the stored token and reports success without contacting
     * the server.
     */
    private void logout(Request request) {
        LOGGER.info("logout");
        store.deleteToken();
        finalizeRequest(request, new Response());
    }

    /**
     * User info needs a stored, unexpired access token. No refresh is attempted here, so an
     * expired token gives SPC_ERROR_INVALID_TOKEN right away.
     */
    private void userinfo(Request request) {
        LOGGER.info("userinfo");
        Token token = getTokenFromStore();
        if (isAccessTokenValid(token)) {
            executeUserInfoRequest(request, token);
        } else {
            finalizeRequest(request, new UserInfoResponse(RequestListener.SPC_ERROR_INVALID_TOKEN, "Invalid token"));
        }
    }

    /**
     * With a refresh token stored, a forced refresh or an expired access token leads to a refresh
     * call. Otherwise the stored access token is returned directly. If a refresh is already in
     * flight, the request gets no answer now: it stays in requestList until RefreshAccessTokenTask
     * reruns every TOKEN request. Without a refresh token, a still-valid access token is returned
     * only when the key store is unavailable.
     */
    private void token(Request request) {
        LOGGER.info("token");
        Token token = getTokenFromStore();
        if (token != null && isRefreshTokenValid(token)) {
            if (request.isForceRefresh() || !isAccessTokenValid(token)) {
                // A refresh URL that HttpUrl cannot parse fails the request at once. It does not
                // wait behind a running refresh.
                if (isValidUrl(request.getSidSettings().getRefreshTokenUrl())) {
                    if (refreshTokenRequestIsActive.compareAndSet(false, true)) {
                        executeRefreshTokenRequest(request, token);
                    } else {
                        LOGGER.info("refreshTokenRequest is already ongoing, wait until complete");
                    }
                } else {
                    finalizeRequest(request, new TokenResponse(RequestListener.SPC_ERROR_IO, "Invalid url"));
                }

            } else {
                finalizeRequest(request, convertToSPCTokenResponse(token));

            }
        } else {
            if (token != null && !store.isKeyStoreAvailable() && isAccessTokenValid(token)) {
                finalizeRequest(request, convertToSPCTokenResponse(token));
            } else {
                finalizeRequest(request, new TokenResponse(RequestListener.SPC_ERROR_INVALID_TOKEN, "Invalid token"));
            }
        }
    }

    /**
     * Like userinfo, the account pages need an unexpired access token, because the token is
     * embedded in the check-login URL.
     */
    private void swissPassPage(Request request) {
        LOGGER.info("SwissPass page");
        Token token = getTokenFromStore();
        if (isAccessTokenValid(token)) {
            executeSwissPassPage(request, token);
        } else {
            finalizeRequest(request, new TokenResponse(RequestListener.SPC_ERROR_INVALID_TOKEN, "Invalid token"));
        }
    }

    private void reauthenticate(Request request) {
        LOGGER.info("reauthenticate");

        Token token = getTokenFromStore();
        // A stored refresh token is required. The local screen-lock path is chosen only when the
        // device passes every ScreenLockHelper check. FINGERPRINT_ONLY also needs an enrolled
        // fingerprint. Any other case, including a failed check, falls back to browser
        // reauthentication.
        if (isRefreshTokenValid(token)) {
            if (request.getReauthenticationMethod() == ReauthenticationMethod.DEVICE_SCREENLOCK && ScreenLockHelper.isScreenLockRequestSupported() && ScreenLockHelper.hasFingerprintPermisson(context) && ScreenLockHelper.isScreenLockSet(context)) {
                executeScreenLockRequest(request, ReauthenticationMethod.DEVICE_SCREENLOCK);
            } else if (request.getReauthenticationMethod() == ReauthenticationMethod.FINGERPRINT_ONLY && ScreenLockHelper.isScreenLockRequestSupported() && ScreenLockHelper.hasFingerprintPermisson(context) && ScreenLockHelper.isScreenLockSet(context) && ScreenLockHelper.isFingerprintSet(context)) {
                executeScreenLockRequest(request, ReauthenticationMethod.FINGERPRINT_ONLY);
            } else {
                executeReauthenticateRequest(request);
            }

        } else {
            finalizeRequest(request, new TokenResponse(RequestListener.SPC_ERROR_INVALID_TOKEN, "Invalid token"));
        }
    }

    /**
     * The activity is started from the application context, and Android requires
     * FLAG_ACTIVITY_NEW_TASK for that. The request id goes along as an extra, and
     * processScreenLockResponse looks the REAUTHENTICATE request up by that same id.
     */
    private void executeScreenLockRequest(Request request, ReauthenticationMethod reauthenticationMethod) {
        LOGGER.info("execute screenlock request");

        Intent intent = new Intent(context, ScreenLockActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("REQUEST_ID", request.getRequestId());

        if (reauthenticationMethod == ReauthenticationMethod.DEVICE_SCREENLOCK) {
            intent.putExtra("USE_SCREEN_LOCK", true);
        } else if (reauthenticationMethod == ReauthenticationMethod.FINGERPRINT_ONLY) {
            intent.putExtra("USE_FINGERPRINT_LOCK", true);
        }
        intent.putExtra("SCREEN_LOCK_INO_TEXT", request.getScreenLockInfoText());
        context.startActivity(intent);
    }


    public boolean isKeyStoreAvailable() {
        LOGGER.info("isKeyStoreAvailable()");
        return store.isKeyStoreAvailable();
    }

    /**
     * Both the reauthenticate URL and the SSO URL must be configured, else the request ends with
     * SPC_ERROR_IO. The inner URL, with its return Location of redirectAppUrl/reauthenticate/<id>,
     * is URL-encoded whole. Its '?' and '&' become %3F and %26, so the check-login URL sees it as
     * one Location value.
     */
    private void executeReauthenticateRequest(Request request) {
        LOGGER.info("executeReauthenticateRequest()");
        if (!StringUtils.isEmpty(request.getSidSettings().getReauthenticateUrl()) && !StringUtils.isEmpty(request.getSidSettings().getSsoUrl())) {

            String reathenticateLocationWithoutEncoding = request.getSidSettings().getReauthenticateUrl() + "?" + LANG + "=" + LanguageHelper.getLanguage()
                    + "&Location=" + request.getSidSettings().getRedirectAppUrl() + "/reauthenticate/" + request.getRequestId();
            String reathenticateLocation = "";
            try {
                reathenticateLocation = URLEncoder.encode(reathenticateLocationWithoutEncoding, "utf-8");
            } catch (UnsupportedEncodingException e) {
                LOGGER.error("URLEncoder failed: ", e);
            }

            // The token is loaded from the store again here rather than passed in. This method is
            // also reached from processScreenLockResponse as a fallback.
            Uri uri = Uri.parse(request.getSidSettings().getSsoUrl() + "/check-login?access_token=" + getTokenFromStore().getAccessToken() + "&Location=" + reathenticateLocation);
            openUri(uri, request);
        } else {
            finalizeRequest(request, new TokenResponse(RequestListener.SPC_ERROR_IO, "Not valid url"));
        }
    }

    /**
     * Builds a successful response from the stored token alone, with no network call, turning the
     * stored scope string back into scope values.
     */
    private TokenResponse convertToSPCTokenResponse(Token token) {
        LOGGER.info("convert to token response");
        TokenResponse response = new TokenResponse();
        response.setAccessToken(token.getAccessToken());
        response.setSidScope(ScopeConverter.convertStringToScope(token.getScope()));
        return response;
    }

    /**
     * Each supported page adds the same lang, param and provider query, with the request id as
     * param. A page with no configured URL leaves url empty and ends as "Not valid url". A page
     * outside these cases ends as "Not valid Page".
     */
    private void executeSwissPassPage(Request request, Token token) {
        String url = "";
        String param = "?" + LANG + "=" + LanguageHelper.getLanguage()
                + "&" + PARAM + "=" + request.getRequestId()
                + "&" + PROVIDER + "=" + request.getSidSettings().getProvider();
        switch (request.getPage()) {
            case ACCOUNT_MANAGEMENT:
                if (!StringUtils.isEmpty(request.getSidSettings().getAccountManagementUrl())) {
                    url = request.getSidSettings().getAccountManagementUrl() + param;
                }
                break;
            case TOKEN_MANAGEMENT:
                if (!StringUtils.isEmpty(request.getSidSettings().getTokenManagementUrl())) {
                    url = request.getSidSettings().getTokenManagementUrl() + param;
                }
                break;
            case LOGIN_DATA_MANAGEMENT:
                if (!StringUtils.isEmpty(request.getSidSettings().getLoginDataManagementUrl())) {
                    url = request.getSidSettings().getLoginDataManagementUrl() + param;
                }
                break;
            case LINK_CARD_MANAGEMENT:
                if (!StringUtils.isEmpty(request.getSidSettings().getLinkCardManagementUrl())) {
                    url = request.getSidSettings().getLinkCardManagementUrl() + param;
                }
                break;
            case INFO_ABOS:
                if (!StringUtils.isEmpty(request.getSidSettings().getAbosInfoUrl())) {
                    url = request.getSidSettings().getAbosInfoUrl() + param;
                }
                break;
            case INFO_SWISSPASS:
                if (!StringUtils.isEmpty(request.getSidSettings().getSwissPassInfoUrl())) {
                    url = request.getSidSettings().getSwissPassInfoUrl() + param;
                }
                break;
            case CONTACT_FORM:
                if (!StringUtils.isEmpty(request.getSidSettings().getContactFormUrl())) {
                    url = request.getSidSettings().getContactFormUrl() + param;
                }
                break;
            default:
                finalizeRequest(request, new Response(RequestListener.SPC_ERROR_IO, "Not valid Page"));
                return;
        }

        // The page URL is encoded twice. First it is encoded into check-login's Location, where
        // "?lang=de&param=x" becomes "%3Flang%3Dde%26param%3Dx". Then the whole check-login URL is
        // encoded into the logout URL's Location, which turns each '%' into %25. A logout URL is
        // required for this outer wrapping.
        if (!StringUtils.isEmpty(url) && !StringUtils.isEmpty(request.getSidSettings().getSsoUrl())) {
            String locationEnc = "";
            try {
                locationEnc = URLEncoder.encode(url, "utf-8");
            } catch (UnsupportedEncodingException e) {
                LOGGER.error("URLEncoder failed: ", e);
                finishRequestNotValidUrl(request);
                return;
            }
            String ssoEncUrl = request.getSidSettings().getSsoUrl() + "/check-login?access_token=" + token.getAccessToken() + "&Location=" + locationEnc;
            if (!StringUtils.isEmpty(request.getSidSettings().getLogoutUrl())) {
                try {
                    ssoEncUrl = "Location=" + URLEncoder.encode(ssoEncUrl, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    LOGGER.error("URLEncoder failed: ", e);
                    finishRequestNotValidUrl(request);
                    return;
                }
                String mergedEncUrl = request.getSidSettings().getLogoutUrl() + "?" + ssoEncUrl;
                openUri(Uri.parse(mergedEncUrl), request);
            } else {
                finishRequestNotValidUrl(request);
            }
        } else {
            finishRequestNotValidUrl(request);
        }
    }

    private void finishRequestNotValidUrl(Request request) {
        finalizeRequest(request, new Response(RequestListener.SPC_ERROR_IO, "Not valid url"));
    }


    /**
     * Removing the request first means later lookups and runNextTokenRequest no longer see it.
     * Calls come from worker threads, from the main thread through onPostExecute, and from the
     * caller of cancelCustomTabRequest. The custom tab listener is told only when this request is
     * the one its last browser result named.
     */
    private void finalizeRequest(Request request, Response response) {
        LOGGER.info("Finalize RequestType: '{}', errorCode: '{}'", request.getRequestType(), response.getErrorCode());
        requestList.remove(request);

        if (customTabRequestListener != null && request.getRequestId().equals(customTabRequestId)) {
            customTabRequestListener.onResponseProcessed();
            customTabRequestListener = null;
        }
        if (request.getRequestListener() != null) {
            request.getRequestListener().onResult(response);
        }
    }

    /**
     * Wraps a generic response in the class the request type's listener expects: a token response
     * for the login-like types, a user info response for USERINFO, and a plain response for logout
     * and account pages. Any other type yields null.
     */
    private Response convertResponse(Request request, Response response) {
        LOGGER.info("convert response");
        Response result = null;
        switch (request.getRequestType()) {
            case LOGIN:
            case TOKEN:
            case REAUTHENTICATE:
            case REGISTER:
                result = new TokenResponse(response);
                break;
            case LOGOUT:
            case SWISSPASS_PAGE:
                result = new Response(response);
                break;
            case USERINFO:
                result = new UserInfoResponse(response);
                break;
            default:
                result = null;
        }

        return result;

    }

    /**
     * Result of the local screen-lock activity. On success the REAUTHENTICATE request ends with an
     * empty response. On failure, doFallback switches to browser reauthentication, otherwise the
     * request ends as cancelled. An empty id is ignored, and an unmatched id is only logged.
     */
    public void processScreenLockResponse(final String requestId, final boolean success, final boolean doFallback) {
        LOGGER.info("process screenlock response");
        if (!StringUtils.isEmpty(requestId)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (Request request : requestList) {
                        if (request.getRequestType() == Request.RequestType.REAUTHENTICATE && request.getRequestId().equals(requestId)) {
                            if (success) {
                                finalizeRequest(request, new Response());
                            } else {
                                if (doFallback) {
                                    executeReauthenticateRequest(request);
                                } else {
                                    finalizeRequest(request, new Response(RequestListener.SPC_ERROR_CANCELLED, "user cancelled the action"));
                                }

                            }
                            return;
                        }
                    }
                    requestNotFound();
                }
            }).start();
        }
    }

    /**
     * The given response is passed on unchanged to the matching FILL_USERINFO request. An empty or
     * unmatched id does nothing, and no not-found callback is made.
     */
    public void processFillUserinfoResponse(final String requestId, final Response oAuthResponse) {
        LOGGER.info("process fill userinfo response");

        if (!StringUtils.isEmpty(requestId)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (Request request : requestList) {
                        if (request.getRequestType() == Request.RequestType.FILL_USERINFO && request.getRequestId().equals(requestId)) {
                            finalizeRequest(request, oAuthResponse);
                            return;
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * The tab id and listener are stored before the worker thread starts, so finalizeRequest can
     * notify the tab once the matching request ends. A LOGIN request with this id also ends, with
     * an internal code saying registration completed but no one is logged in.
     */
    public void processRegisterResponse(final String requestId, final CustomTabListener customTabRequestListener) {
        LOGGER.info("process register response");
        this.customTabRequestId = requestId;
        this.customTabRequestListener = customTabRequestListener;

        if (!StringUtils.isEmpty(requestId)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (Request request : requestList) {
                        if (request.getRequestType() == Request.RequestType.REGISTER && request.getRequestId().equals(requestId)) {
                            finalizeRequest(request, new Response());
                            return;
                        } else if (request.getRequestType() == Request.RequestType.LOGIN && request.getRequestId().equals(requestId)) {
                            TokenResponse response = new TokenResponse(RequestListenerInternal.SPC_ERROR_INTERNAL_REGISTRATION_IN_LOGIN_REQUEST, "registration complete, not logged in");
                            finalizeRequest(request, response);
                            return;
                        }
                    }
                    customTabRequestNotFound(requestId);
                }
            }).start();

        } else {
            customTabRequestNotFound(requestId);
        }
    }

    /**
     * Matches a LOGIN or TOKEN request by the returned id. Success continues with the token
     * request, and an error code ends the request with that code and message. An empty or unknown
     * id calls onRequestNotFound on the tab listener.
     */
    public void processLoginResponse(final String requestId, final int errorCode, final String errorMessage, final CustomTabListener customTabListener) {
        LOGGER.info("process login response");
        this.customTabRequestId = requestId;
        this.customTabRequestListener = customTabListener;
        if (!StringUtils.isEmpty(requestId)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (Request request : requestList) {
                        if ((request.getRequestType() == Request.RequestType.LOGIN || request.getRequestType() == Request.RequestType.TOKEN) && request.getRequestId().equals(requestId)) {
                            if (errorCode == RequestListener.SPC_ERROR_NO_ERROR) {
                                executeTokenRequest(request);
                            } else {
                                finalizeRequest(request, new TokenResponse(errorCode, errorMessage));
                            }
                            return;
                        }
                    }
                    customTabRequestNotFound(requestId);
                }
            }).start();

        } else {
            customTabRequestNotFound(requestId);
        }
    }


    /**
     * A non-zero errorCode adds a localized error text to the response. Either way the request
     * ends after a half-second pause. An interrupted pause is logged, and the request is finalized
     * at once.
     */
    public void processReauthenticateResponse(final String requestId, final int errorCode, final String errorMessage, final CustomTabListener customTabListener) {
        LOGGER.info("process reauthenticate response");
        this.customTabRequestId = requestId;
        this.customTabRequestListener = customTabListener;

        if (!StringUtils.isEmpty(requestId)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (Request request : requestList) {
                        if (request.getRequestType() == Request.RequestType.REAUTHENTICATE && request.getRequestId().equals(requestId)) {
                            Response response = new Response();
                            if (errorCode != RequestListener.SPC_ERROR_NO_ERROR) {
                                response = new Response(errorCode, errorMessage, context.getResources().getString(R.string.error_reauth));
                            }
                            try {
                                Thread.sleep(500, 0);
                            } catch (InterruptedException e) {
                                LOGGER.debug("processReauthenticateResponse timer interrupted: ", e);
                            }
                            finalizeRequest(request, response);
                            return;
                        }
                    }
                    customTabRequestNotFound(requestId);
                }
            }).start();

        } else {
            customTabRequestNotFound(requestId);
        }
    }

    /**
     * Runs on the caller's thread. Closing an account page counts as success, while any other
     * request type ends with SPC_ERROR_CANCELLED. The result is converted to the type's response
     * class before finalizing.
     */
    public void cancelCustomTabRequest(String requestId, CustomTabListener tabListener) {
        LOGGER.info("cancel customtab request");
        this.customTabRequestId = requestId;
        this.customTabRequestListener = tabListener;
        Response response = new Response();
        if (!StringUtils.isEmpty(requestId)) {
            for (Request request : requestList) {
                if (request.getRequestId().equals(requestId)) {
                    if (!Request.RequestType.SWISSPASS_PAGE.equals(request.getRequestType())) {
                        response.setDeveloperErrorMessage("user cancelled the request");
                        response.setErrorCode(RequestListener.SPC_ERROR_CANCELLED);
                    }
                    finalizeRequest(request, convertResponse(request, response));
                    return;
                }
            }
        }
        customTabRequestNotFound(requestId);
    }

    /**
     * The listener is cleared after this single notification, so a later finalizeRequest does not
     * call it again.
     */
    private void customTabRequestNotFound(String requestId) {
        LOGGER.error("request not found ");
        if (customTabRequestListener != null) {
            customTabRequestListener.onRequestNotFound(requestId);
            customTabRequestListener = null;
        }
    }

    private void requestNotFound() {
        LOGGER.error("request not found ");
    }

    private boolean tokenIncludesScope(Token token, Scope scope) {
        boolean result = true;

        if (token == null || StringUtils.isEmpty(token.getScope())) {
            result = false;
        } else {
            if (scope != null) {
                result = ScopeConverter.convertStringToScope(token.getScope()).containsAll(scope.getAll());
            } else {
                result = false;
            }
        }

        if (result) {
            LOGGER.info("tokenIncludesScope true");
        } else {
            LOGGER.info("tokenIncludesScope false");
        }

        return result;
    }

    /**
     * Example: expires_in 3600 and a timestamp T give an expiry of T + 3,600,000 ms. Subtracting
     * the margin gives T + 3,585,000 ms, so the token is valid only while now is earlier than
     * that. A missing expiry or timestamp counts as invalid.
     */
    private boolean isAccessTokenValid(Token token) {
        boolean result = true;

        if (token == null || StringUtils.isEmpty(token.getAccessToken())) {
            result = false;
            LOGGER.error("isAccessTokenValid false");
        } else {
            if (token.getExpiresInSeconds() == null || token.getTimestampMillis() == null) {
                result = false;
            } else {
                long expires = token.getExpiresInSeconds() * 1000L + token.getTimestampMillis();
                expires = expires - ACCESS_TOKEN_VALID_MARGIN_MILLISEC;
                long now = System.currentTimeMillis();
                if (now < expires) {
                    result = true;
                } else {
                    result = false;
                }
            }
            if (result) {
                LOGGER.info("isAccessTokenValid true");
            } else {
                LOGGER.info("isAccessTokenValid false");
            }
        }

        return result;
    }

    /**
     * Only checks that a refresh token is present. It has no expiry of its own here, so the server
     * decides whether it still works.
     */
    private boolean isRefreshTokenValid(Token token) {
        boolean result = true;

        if (token == null || StringUtils.isEmpty(token.getRefreshToken())) {
            result = false;
            LOGGER.error("isRefreshTokenValid false");
        } else {
            LOGGER.info("isRefreshTokenValid true");
        }
        return result;
    }

    private Token getTokenFromStore() {
        LOGGER.info("loadToken token");
        return store.loadToken();
    }


    /**
     * Builds an authorization-code URL whose state is the request id. Only the scope is encoded
     * here. The whole authorize URL then becomes the encoded Location parameter of the logout URL,
     * the same wrapping used for registration.
     */
    private void executeAuthorizeRequest(Request request) {
        LOGGER.info("execute authorize request");
        Settings settings = request.getSidSettings();
        String redirectURIWithState = settings.getAuthorizeUrl() + "?client_id=" + settings.getClientId();
        redirectURIWithState += "&redirect_uri=" + settings.getRedirectUrl();
        redirectURIWithState += "&response_type=code";
        redirectURIWithState += "&scope=" + Uri.encode(ScopeConverter.convertScopeToString(request.getScope()));
        redirectURIWithState += "&state=" + request.getRequestId();
        redirectURIWithState += "&lang=" + LanguageHelper.getLanguage();
        Uri.Builder builder = Uri.parse(settings.getLogoutUrl()).buildUpon();
        builder.appendQueryParameter(LANG, LanguageHelper.getLanguage()).appendQueryParameter("Location", redirectURIWithState);
        openUri(builder.build(), request);

    }

    /**
     * A custom tab is used when the helper finds a package that supports it. Otherwise the helper
     * shows an error with the browser info and the target URI.
     */
    private void openUri(Uri uri, Request request) {
        LOGGER.info("open chrome custom tab");

        String packageName = CustomTabBrowserHelper.getCustomTabPackageName(context);
        if (packageName != null && !packageName.isEmpty()) {
            CustomTabBrowserHelper.openCustomTabActivity(context, uri, packageName, request);
        } else {
            BrowserInfo browserInfo = CustomTabBrowserHelper.getBrowserInfo(context);
            CustomTabBrowserHelper.showChromeError(context, request, browserInfo, uri);
        }
    }

    /**
     * Browser.EXTRA_APPLICATION_ID tells the browser which app launched it. If no activity can
     * handle the intent, the request whose id contains requestId ends with
     * SPC_ERROR_NO_WEB_BROWSER_FOUND, in its type's response class.
     */
    public void openUriInDefaultBrowser(Uri uri, String requestId) {
        LOGGER.info("open default browser");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
        intent.setData(uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LOGGER.info("no browser installed or enabled");
            for (Request request : requestList) {
                if (request.getRequestId().contains(requestId)) {
                    finalizeRequest(request, convertResponse(request, new Response(RequestListener.SPC_ERROR_NO_WEB_BROWSER_FOUND, "no browser installed or enabled")));
                    return;
                }
            }
        }
    }


    private void saveToken(Token token) {
        LOGGER.info("save token");
        store.storeToken(token);
    }

    /**
     * The id goes both as the state query parameter and as a state header. The POST body is empty.
     * A token URL that does not parse ends the request before any network call.
     */
    private void executeTokenRequest(Request request) {
        LOGGER.info("execute token request");
        if (!isValidUrl(request.getSidSettings().getTokenUrl())) {
            finalizeRequest(request, new TokenResponse(RequestListener.SPC_ERROR_IO, "Invalid url"));
            return;
        }
        String url = request.getSidSettings().getTokenUrl() + "?" +
                STATE + "=" + request.getRequestId() + "&" +
                REDIRECT_URI + "=" + request.getSidSettings().getRedirectUrl() + "&" +
                ROOTED_PARAM + "=" + (DeviceTools.isRooted() ? "true" : "false") + "&" +
                VERSION_PARAM + "=Android." + "2.0.10";
        okhttp3.Request httpRequest = new okhttp3.Request.Builder()
                .url(url)
                .addHeader(STATE, request.getRequestId())
                .post(RequestBody.create(null, "")).build();
        new RetrieveTokenTask(request).execute(httpRequest);

    }

    /**
     * HttpUrl.parse returns null for strings that are not well-formed http or https URLs.
     */
    private boolean isValidUrl(String url) {
        return HttpUrl.parse(url) != null;
    }

    /**
     * Each call builds a new client with 60-second read and write timeouts. The connect timeout
     * stays at the OkHttp default.
     */
    private OkHttpClient getHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(60, TimeUnit.SECONDS);
        builder.writeTimeout(60, TimeUnit.SECONDS);
        return builder.build();
    }

    /**
     * Runs only while refreshTokenRequestIsActive is held. RefreshAccessTokenTask.onPostExecute
     * releases it on every outcome, because doInBackground converts both IO and JSON failures into
     * an error response.
     */
    private void executeRefreshTokenRequest(Request request, Token token) {
        LOGGER.info("execute refreshToken request");


        String url = request.getSidSettings().getRefreshTokenUrl() + "?" +
                REDIRECT_URI + "=" + request.getSidSettings().getRedirectUrl() + "&" +
                ROOTED_PARAM + "=" + (DeviceTools.isRooted() ? "true" : "false") + "&" +
                VERSION_PARAM + "=Android." + "2.0.10";

        // The refresh token goes in the form body, so it stays out of server and proxy logs.
        okhttp3.Request httpRequest = new okhttp3.Request.Builder()
                .url(url)
                .post(new FormBody.Builder()
                        .add(REFRESH_TOKEN, token.getRefreshToken())
                        .add(GRANT_TYPE, REFRESH_TOKEN).build()).build();

        new RefreshAccessTokenTask(request).execute(httpRequest);
    }

    /**
     * Sends the stored access token as a Bearer Authorization header on a plain GET to the user
     * info URL.
     */
    private void executeUserInfoRequest(Request request, Token token) {
        LOGGER.info("execute userinfo request");
        okhttp3.Request httpRequest = new okhttp3.Request.Builder()
                .url(request.getSidSettings().getUserinfoUrl())
                .addHeader(AUTHORIZATION, BEARER + " " + token.getAccessToken())
                .build();
        new RetrieveUserinfoTask(request).execute(httpRequest);
    }


    /**
     * Performs the user info GET off the main thread. The result is delivered in onPostExecute on
     * the main thread.
     */
    private class RetrieveUserinfoTask extends AsyncTask<okhttp3.Request, Void, UserInfoResponse> {
        private Request request;

        public RetrieveUserinfoTask(Request request) {
            this.request = request;
        }

        @Override
        protected UserInfoResponse doInBackground(okhttp3.Request... requests) {
            // Only status 200 with a body counts as success. Any other status ends with
            // SPC_ERROR_IO and a developer message of "<code> <message>", for example "401
            // Unauthorized".
            UserInfoResponse response = new UserInfoResponse();
            OkHttpClient client = new OkHttpClient();
            okhttp3.Request httpRequest = requests[0];
            try (okhttp3.Response httpResponse = client.newCall(httpRequest).execute()) {
                if (httpResponse.code() == 200 && httpResponse.body() != null) {
                    LOGGER.info("userinfo received");
                    try {
                        String json = httpResponse.body().string();
                        // A dedicated Gson instance registers the gender deserializer for
                        // UserInfoGender. The raw JSON is kept next to the parsed object.
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.registerTypeAdapter(UserInfoGender.class,
                                new UserInfoGenderDeserializer());
                        Gson gson = gsonBuilder.create();
                        UserInfo userInfo = gson.fromJson(json, UserInfo.class);
                        response.setUserInfo(userInfo);
                        response.setJson(json);
                    } catch (JsonSyntaxException e) {
                        LOGGER.error("userinfo json conversion failed: ", e);
                        response.setDeveloperErrorMessage(e.getMessage());
                        response.setErrorCode(RequestListener.SPC_ERROR_IO);
                    }
                } else {
                    LOGGER.error("UserInfo failed IO: {} ", httpResponse.code());
                    response.setErrorCode(RequestListener.SPC_ERROR_IO);
                    response.setDeveloperErrorMessage(httpResponse.code() + " " + httpResponse.message());
                }

            } catch (IOException e) {
                LOGGER.error("UserInfo failed: ", e);
                response.setErrorCode(RequestListener.SPC_ERROR_IO);
                response.setDeveloperErrorMessage(e.getMessage());
            }
            return response;
        }

        @Override
        protected void onPostExecute(UserInfoResponse response) {
            finalizeRequest(request, response);
        }
    }

    /**
     * Performs the token call that follows a successful login result, then stores the new token
     * before the listener is called.
     */
    private class RetrieveTokenTask extends AsyncTask<okhttp3.Request, Void, TokenResponse> {
        private Request request;

        public RetrieveTokenTask(Request request) {
            this.request = request;
        }

        @Override
        protected TokenResponse doInBackground(okhttp3.Request... requests) {
            TokenResponse response = new TokenResponse();
            okhttp3.Request httpRequest = requests[0];
            try (okhttp3.Response httpResponse = getHttpClient().newCall(httpRequest).execute()) {
                if (httpResponse.code() == 200) {
                    LOGGER.info("Got token response");
                    Token token = gson.fromJson(httpResponse.body().charStream(), Token.class);

                    // When the server's scope string is not valid, the scope the request asked for
                    // is stored in its place.
                    if (!ScopeConverter.isValidScopeString(token.getScope())) {
                        token.setScope(ScopeConverter.convertScopeToString(request.getScope()));
                    }
                    // The receive time is stored so that isAccessTokenValid can add expires_in to
                    // it later.
                    token.setTimestampMillis(System.currentTimeMillis());
                    saveToken(token);
                    response.setAccessToken(token.getAccessToken());
                    response.setSidScope(ScopeConverter.convertStringToScope(token.getScope()));
                } else {
                    LOGGER.error("Request token failed: {}", httpResponse.code());
                    response.setErrorCode(RequestListener.SPC_ERROR_IO);
                    response.setDeveloperErrorMessage(httpResponse.code() + " " + httpResponse.message());
                }
            } catch (IOException e) {
                LOGGER.error("Request token failed: ", e);
                response.setErrorCode(RequestListener.SPC_ERROR_IO);
                response.setDeveloperErrorMessage(e.getMessage());
            } catch (JsonSyntaxException e) {
                LOGGER.error("Request token failed: ", e);
                response.setErrorCode(RequestListener.SPC_ERROR_IO);
                response.setDeveloperErrorMessage(e.getMessage());
            }
            return response;
        }

        @Override
        protected void onPostExecute(TokenResponse response) {
            finalizeRequest(request, response);

        }
    }


    /**
     * Performs the refresh call. Its completion also releases the refresh flag and restarts every
     * TOKEN request that waited behind it.
     */
    private class RefreshAccessTokenTask extends AsyncTask<okhttp3.Request, Void, TokenResponse> {
        private Request request;

        public RefreshAccessTokenTask(Request request) {
            this.request = request;
        }

        @Override
        protected TokenResponse doInBackground(okhttp3.Request... requests) {
            TokenResponse response = new TokenResponse();
            okhttp3.Request httpRequest = requests[0];
            try (okhttp3.Response httpResponse = getHttpClient().newCall(httpRequest).execute()) {
                if (httpResponse.code() == 200) {
                    LOGGER.info("refreshToken received");
                    Token token = gson.fromJson(httpResponse.body().charStream(), Token.class);

                    if (!ScopeConverter.isValidScopeString(token.getScope())) {
                        token.setScope(ScopeConverter.convertScopeToString(request.getScope()));
                    }
                    token.setTimestampMillis(System.currentTimeMillis());

                    saveToken(token);
                    response.setAccessToken(token.getAccessToken());
                    response.setSidScope(ScopeConverter.convertStringToScope(token.getScope()));
                } else {
                    LOGGER.error("refreshToken failed: {}", httpResponse.code());
                    response.setErrorCode(RequestListener.SPC_ERROR_IO);
                    response.setDeveloperErrorMessage(httpResponse.code() + " " + httpResponse.message());
                    // Only a 400 response whose JSON error is invalid_grant deletes the stored
                    // token and reports SPC_ERROR_INVALID_TOKEN. Other failures keep the token, so
                    // a later request can try again.
                    if (httpResponse.code() == 400 && containsInvalidGrant(httpResponse)) {
                        store.deleteToken();
                        response.setErrorCode(RequestListener.SPC_ERROR_INVALID_TOKEN);
                    }
                }
            } catch (IOException e) {
                LOGGER.error("refreshToken failed: ", e);
                response.setErrorCode(RequestListener.SPC_ERROR_IO);
                response.setDeveloperErrorMessage(e.getMessage());
            } catch (JsonSyntaxException e) {
                LOGGER.error("Request token failed: ", e);
                response.setErrorCode(RequestListener.SPC_ERROR_IO);
                response.setDeveloperErrorMessage(e.getMessage());
            }
            return response;
        }

        @Override
        protected void onPostExecute(TokenResponse response) {
            // The flag is cleared before finalizing and rerunning, so a rerun TOKEN request can
            // start a new refresh if it still needs one. Finalizing first removes this request
            // from the list, so it is not rerun itself.
            refreshTokenRequestIsActive.set(false);
            finalizeRequest(request, response);
            runNextTokenRequest();
        }


        /**
         * Reads the error body as a string map. A response body can be read only once, and the
         * failure branch has not read it before this point. Unparsable JSON or a read error counts
         * as not invalid_grant.
         */
        private boolean containsInvalidGrant(okhttp3.Response httpResponse) {
            boolean result = false;
            if (httpResponse.body() != null) {
                try {
                    HashMap map = gson.fromJson(httpResponse.body().string(), new TypeToken<HashMap<String, String>>() {
                    }.getType());
                    if (map != null && map.containsKey(RESPONSE_ERROR_KEY) && map.get(ERROR).equals(RESPONSE_ERROR_INVALID_GRANT)) {
                        LOGGER.info("response contain invalid grant");
                        result = true;
                    }
                } catch (JsonSyntaxException | IOException e) {
                    LOGGER.error("response json conversion failed: ", e);
                }
            }
            return result;
        }
    }
}
