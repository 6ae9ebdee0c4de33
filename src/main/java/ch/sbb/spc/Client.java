package ch.sbb.spc;

/**
 * Public SwissPass client API. The request methods return nothing; each result reaches the caller
 * only through the RequestListener passed in. The two availability checks are the only methods
 * that answer directly.
 */
public interface Client {

    /**
     * Check whether swiss pass mobile is available and supported on this device
     *
     * @return true if swiss pass mobile is available on this device
     */
    boolean isSwissPassMobileAvailable();

    /**
     * Checks whether key store is available on the device
     *
     * @return true if key store is available on the device
     */
    boolean isKeyStoreAvailable();

    /**
     * Opens the SwissPass website in a custom tab
     *
     * @param page     the page to open
     * @param callback the request listener that will handle the result of this request
     */
    void openSwissPass(Page page, RequestListener<Response> callback);

    /**
     * Executes a login request
     *
     * @param forcedScope for creating a SwissPass mobile account
     * @param callback    the request listener that will handle the result of this request
     */
    void requestLogin(Scope forcedScope, RequestListener<TokenResponse> callback);

    /**
     * Start registration for new SwissPass
     *
     * @param callback the request listener that will handle the result of this request
     */
    void requestRegistration(RequestListener<Response> callback);

    /**
     * Executes a logout request
     *
     * @param callback the request listener that will handle the result of this request
     */
    void requestLogout(RequestListener<Response> callback);

    /**
     * Executes a token request
     *
     * @param forceTokenRefresh specify whether the token should be forced to be refreshed
     * @param callback          the request listener that will handle the result of this request
     */
    void requestToken(boolean forceTokenRefresh, RequestListener<TokenResponse> callback);

    /**
     * Executes a user info request
     *
     * @param callback the request listener that will handle the result of this request
     */
    void requestUserInfo(RequestListener<UserInfoResponse> callback);

    /**
     * Starts the user authentication based on the given reauthentication method
     *
     * @param method     specifies how the reauthentication shall be performed
     * @param scopeValue represents the scope for which the access token shall be updated
     * @param callback   the request listener that will handle the result of this request
     */
    void requestAuthentication(ReauthenticationMethod method, String scopeValue,
                               RequestListener<Response> callback);

    /**
     * Executes the account status request for SwissPass mobile. This request will determine if the user has already registered a SwissPass mobile account.
     *
     * @param callback the request listener that will handle the result of this request
     */
    void requestSwissPassMobileAccountStatus(RequestListener<SwissPassMobileAccountStatusResponse> callback);

    /**
     * Executes the SwissPass mobile activation request. After a SwissPass has been associated to a SwissPass mobile account, a key pair will be generated and registered on the user device, and used to enable authorization and transaction signing using SwissPass mobile.
     *
     * @param callback the request listener that will handle the result of this request
     */
    void requestSwissPassMobileActivation(RequestListener<Response> callback);

    /**
     * Executes the SwissPass mobile deactivation request.
     *
     * @param callback the request listener that will handle the result of this request
     */
    void requestSwissPassMobileDeactivation(RequestListener<Response> callback);
}
