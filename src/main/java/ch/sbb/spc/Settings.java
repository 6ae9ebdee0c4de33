/*
 * Holds the client id, provider and app redirect URL, plus a set of service endpoint URLs derived
 * from the chosen Environment. Each constructor stores its inputs and then calls setUrls. setUrls
 * picks a login host and an OAuth host for the environment and appends fixed paths, some ending in
 * the client id. Getters return the stored values. The deprecated setters overwrite a single field
 * without recomputing any other.
 */
package ch.sbb.spc;

@SuppressWarnings({"JavadocType", "PMD.TooManyMethods"})
public class Settings {

    // Set only by the constructors; it selects the hosts in setUrls, and no setter exists for it.
    private Environment environment;
    private String clientId;
    private String authorizeUrl;
    private String tokenUrl;
    // Built by setUrls from the OAuth host and client id, unlike redirectAppUrl, which is stored
    // as given and never derived.
    private String redirectUrl;
    private String redirectAppUrl;
    private String userinfoUrl;
    private String refreshTokenUrl;
    private String tokenManagementUrl;
    private String accountManagementUrl;
    private String swissPassInfoUrl;
    private String abosInfoUrl;
    private String reauthenticateUrl;
    private String logoutUrl;
    private String registerUrl;
    private String ssoUrl;
    private String loginDataManagementUrl;
    private String contactFormUrl;
    private String provider;
    private String linkCardManagementUrl;
    private String swissPassMobileBaseUrl;
    private String swissPassMobileAgbUrl;

    // clientId, provider and redirectAppUrl stay null here, so setUrls runs with a null clientId
    // and string concatenation puts the text null into the three OAuth URLs, the authorize URL and
    // the userinfo URL.
    protected Settings(final Environment environment) {
        this.environment = environment;
        setUrls(environment);
    }

    /**
     * @param clientId       swissPass partner client identifier
     * @param redirectAppUrl redirect URL of the app
     */
    public Settings(final String clientId, final String redirectAppUrl, final Environment environment) {
        // clientId has to be assigned before setUrls, because several URLs embed it.
        this.clientId = clientId;
        this.redirectAppUrl = redirectAppUrl;
        this.environment = environment;
        setUrls(environment);
    }

    /**
     * @param clientId       swissPass partner client identifier
     * @param redirectAppUrl redirect URL of the app
     * @param provider       login provider
     */
    public Settings(final String clientId, final String provider, final String redirectAppUrl, final Environment environment) {
        this.clientId = clientId;
        this.provider = provider;
        this.redirectAppUrl = redirectAppUrl;
        this.environment = environment;
        setUrls(environment);
    }

    /**
     * @param clientId swisspass partner client identifier
     */
    @Deprecated
    public void setClientId(final String clientId) {
        // Only the field changes; URLs already built from the old client id keep it.
        this.clientId = clientId;
    }

    @Deprecated
    public void setAuthorizeUrl(final String authorizeUrl) {
        // setUrls is private and called only from the constructors, so values set through these
        // setters last for the life of the object.
        this.authorizeUrl = authorizeUrl;
    }

    @Deprecated
    public void setTokenUrl(final String tokenUrl) {
        this.tokenUrl = tokenUrl;
    }

    @Deprecated
    public void setRedirectUrl(final String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    @Deprecated
    public void setUserinfoUrl(final String userinfoUrl) {
        this.userinfoUrl = userinfoUrl;
    }

    public String getTokenUrl() {
        return tokenUrl;
    }

    public String getClientId() {
        return clientId;
    }

    public String getAuthorizeUrl() {
        return authorizeUrl;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getUserinfoUrl() {
        return userinfoUrl;
    }

    public String getRefreshTokenUrl() {
        return refreshTokenUrl;
    }

    /**
     * @param refreshTokenUrl Url where the SPC refresh the access tokens
     */
    @Deprecated
    public void setRefreshTokenUrl(final String refreshTokenUrl) {
        this.refreshTokenUrl = refreshTokenUrl;
    }

    public String getTokenManagementUrl() {
        return tokenManagementUrl;
    }

    @Deprecated
    public void setTokenManagementUrl(final String tokenManagementUrl) {
        this.tokenManagementUrl = tokenManagementUrl;
    }

    public String getAccountManagementUrl() {
        return accountManagementUrl;
    }

    @Deprecated
    public void setAccountManagementUrl(final String accountManagementUrl) {
        this.accountManagementUrl = accountManagementUrl;
    }

    public String getSwissPassInfoUrl() {
        return swissPassInfoUrl;
    }

    @Deprecated
    public void setSwissPassInfoUrl(final String swissPassInfoUrl) {
        this.swissPassInfoUrl = swissPassInfoUrl;
    }

    public String getAbosInfoUrl() {
        return abosInfoUrl;
    }

    @Deprecated
    public void setAbosInfoUrl(final String abosInfoUrl) {
        this.abosInfoUrl = abosInfoUrl;
    }

    public String getReauthenticateUrl() {
        return reauthenticateUrl;
    }

    @Deprecated
    public void setReauthenticateUrl(final String reauthenticateUrl) {
        this.reauthenticateUrl = reauthenticateUrl;
    }

    public String getRedirectAppUrl() {
        return redirectAppUrl;
    }

    @Deprecated
    public void setRedirectAppUrl(final String redirectAppUrl) {
        this.redirectAppUrl = redirectAppUrl;
    }

    public String getLogoutUrl() {
        return logoutUrl;
    }

    @Deprecated
    public void setLogoutUrl(final String logoutUrl) {
        this.logoutUrl = logoutUrl;
    }

    public String getRegisterUrl() {
        return registerUrl;
    }

    @Deprecated
    public void setRegisterUrl(final String registerUrl) {
        this.registerUrl = registerUrl;
    }

    public String getSsoUrl() {
        return ssoUrl;
    }

    @Deprecated
    public void setSsoUrl(final String ssoUrl) {
        this.ssoUrl = ssoUrl;
    }

    public String getLoginDataManagementUrl() {
        return loginDataManagementUrl;
    }

    @Deprecated
    public void setLoginDataManagementUrl(final String loginDataManagementUrl) {
        this.loginDataManagementUrl = loginDataManagementUrl;
    }

    public String getContactFormUrl() {
        return contactFormUrl;
    }

    @Deprecated
    public void setContactFormUrl(final String contactFormUrl) {
        this.contactFormUrl = contactFormUrl;
    }

    public String getProvider() {
        return provider;
    }

    @Deprecated
    public void setProvider(final String provider) {
        this.provider = provider;
    }

    public String getLinkCardManagementUrl() {
        return linkCardManagementUrl;
    }

    @Deprecated
    public void setLinkCardManagementUrl(final String linkCardManagementUrl) {
        this.linkCardManagementUrl = linkCardManagementUrl;
    }

    public String getSwissPassMobileBaseUrl() {
        return swissPassMobileBaseUrl;
    }

    @Deprecated
    public void setSwissPassMobileBaseUrl(String swissPassMobileBaseUrl) {
        this.swissPassMobileBaseUrl = swissPassMobileBaseUrl;
    }

    public String getSwissPassMobileAgbUrl() {
        return swissPassMobileAgbUrl;
    }

    @Deprecated
    public void setSwissPassMobileAgbUrl(String swissPassMobileAgbUrl) {
        this.swissPassMobileAgbUrl = swissPassMobileAgbUrl;
    }

    // final, so subclasses cannot change which environment is reported.
    public final Environment getEnvironment() {
        return environment;
    }

    private void setUrls(final Environment environment) {
        // Rebuilds every URL field from the environment and the current clientId. Example with
        // clientId abc: tokenUrl becomes the OAuth host plus /tokens/abc, and userinfoUrl the
        // login host plus /oev-oauth/oauth2-resource/abc/userinfo.
        final String hostLogin = hostLogin(environment);
        final String hostOAuth = hostOAuth(environment);
        redirectUrl = hostOAuth + "/authorize/" + clientId;
        tokenUrl = hostOAuth + "/tokens/" + clientId;
        refreshTokenUrl = hostOAuth + "/refresh/" + clientId;
        authorizeUrl = hostLogin + "/oevlogin/oauth2/" + clientId;
        userinfoUrl = hostLogin + "/oev-oauth/oauth2-resource/" + clientId + "/userinfo";
        // From here on the paths do not depend on the client id.
        logoutUrl = hostLogin + "/oev-oauth/logout";
        reauthenticateUrl = hostLogin + "/oev-oauth/oauth2-password-check";
        ssoUrl = hostLogin + "/oev-oauth-restricted";
        registerUrl = hostLogin + "/register";
        tokenManagementUrl = hostLogin + "/oev-oauth/oauth2-manage";
        accountManagementUrl = hostLogin + "/profile";
        loginDataManagementUrl = hostLogin + "/profile/login-data";
        linkCardManagementUrl = hostLogin + "/profile/link-card";
        swissPassInfoUrl = hostLogin + "/info/swisspass";
        abosInfoUrl = hostLogin + "/info/abos";
        contactFormUrl = hostLogin + "/contact";
        // Mobile URLs are set last and pick their own hosts from the same environment.
        setSwissPassMobileUrls(environment);
    }

    private void setSwissPassMobileUrls(final Environment environment) {
        swissPassMobileAgbUrl = hostLogin(environment) + "/swisspassmobile-agb";
        // This start value is overwritten by every branch of the switch.
        String suffix = "spm-novaproxy";

        switch (environment) {
            case PRODUCTION:
                suffix = "spm-novaproxy";
                break;
            case INTEGRATION:
                suffix = "spm-novaproxy-int";
                break;
            // DEVELOPMENT falls through to default, so it and any constant not named above get the
            // dev suffix; INTEGRATION, for example, gives the label spm-novaproxy-int.
            case DEVELOPMENT:
                //this intentionally left blank
            default:
                suffix = "spm-novaproxy-dev";
        }
        // The suffix becomes the first host label, so PRODUCTION yields spm-novaproxy ahead of the
        // fixed domain and the /swisspassmobile path.
        swissPassMobileBaseUrl = "https://" + suffix + ".app.sbb.ch/swisspassmobile";
    }

    /**
     * Gets login host based on the selected environment
     */
    private String hostLogin(final Environment environment) {
        String hostLogin = "";
        // A null environment makes this switch throw NullPointerException, so every constructor
        // needs a non-null Environment; a constant with no case here returns the initial value.
        switch (environment) {
            case PRODUCTION:
                hostLogin = "https://www.swisspass.ch";
                break;
            case INTEGRATION:
                hostLogin = "https://www-int.swisspass.ch";
                break;
            case DEVELOPMENT:
                hostLogin = "https://www-test.swisspass.ch";
        }
        return hostLogin;
    }

    /**
     * Gets OAuth host based on the selected environment
     */
    private String hostOAuth(final Environment environment) {
        String hostOAuth = "";
        // Same mapping as hostLogin, but to the OAuth hosts used for the authorize-redirect, token
        // and refresh URLs.
        switch (environment) {
            case PRODUCTION:
                hostOAuth = "https://authmodule.oauth.swisspass.ch";
                break;
            case INTEGRATION:
                hostOAuth = "https://authmodule-inte.oauth.swisspass.ch";
                break;
            case DEVELOPMENT:
                hostOAuth = "https://authmodule-test.oauth.swisspass.ch";
        }
        return hostOAuth;
    }

}
