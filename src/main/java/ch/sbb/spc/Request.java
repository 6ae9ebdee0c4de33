/*
 * One queued client operation: its type, settings, listener, a random id and the parameters that
 * type needs. Every constructor chains to the three-argument one, which sets the defaults:
 * forceRefresh false, reauthentication PASSWORD and a new UUID. scope, page and screenLockInfoText
 * stay null unless a constructor or setter fills them.
 */
package ch.sbb.spc;

import java.util.UUID;

class Request {
    private RequestType requestType;
    private Settings settings;
    /**
     * Raw type: the result type is not checked here and depends on the request type.
     */
    private RequestListener requestListener;
    private String requestId;
    private boolean forceRefresh;
    private Scope scope;
    private Page page;
    private ReauthenticationMethod reauthenticationMethod;
    private String screenLockInfoText;

    public Request(RequestType requestType, Settings settings, RequestListener requestClientListener) {
        this.forceRefresh = false;
        // A fresh random UUID each time, so two requests with identical parameters still have
        // different ids.
        this.requestId = UUID.randomUUID().toString();
        this.requestType = requestType;
        this.settings = settings;
        this.requestListener = requestClientListener;
        // PASSWORD unless the reauthentication constructor or setReauthenticationMethod replaces
        // it.
        this.reauthenticationMethod = ReauthenticationMethod.PASSWORD;
    }

    public ReauthenticationMethod getReauthenticationMethod() {
        return reauthenticationMethod;
    }

    public void setReauthenticationMethod(ReauthenticationMethod reauthenticationMethod) {
        this.reauthenticationMethod = reauthenticationMethod;
    }

    /**
     * Null unless the reauthentication constructor was used.
     */
    public String getScreenLockInfoText() {
        return screenLockInfoText;
    }

    public String getRequestId() {
        return requestId;
    }

    public RequestType getRequestType() {
        return requestType;
    }

    public RequestListener getRequestListener() {
        return requestListener;
    }

    /**
     * Returns the Settings passed to the constructor.
     */
    public Settings getSidSettings() {
        return settings;
    }

    public boolean isForceRefresh() {
        return forceRefresh;
    }

    public Scope getScope() {
        return scope;
    }

    public void setScope(Scope scope) {
        this.scope = scope;
    }

    public Page getPage() {
        return page;
    }

    enum RequestType {
        LOGIN,
        LOGOUT,
        TOKEN,
        USERINFO,
        SWISSPASS_PAGE,
        REAUTHENTICATE,
        REGISTER,
        FILL_USERINFO
    }

    /**
     * Chains through the scope constructor to the base one, then overrides forceRefresh; for
     * example (TOKEN, s, l, scope, true) ends with scope set, forceRefresh true and
     * reauthentication PASSWORD.
     */
    public Request(RequestType requestType, Settings settings, RequestListener requestClientListener, Scope scope, boolean forceRefresh) {
        this(requestType, settings, requestClientListener, scope);
        this.forceRefresh = forceRefresh;

    }

    public Request(RequestType requestType, Settings settings, RequestListener requestClientListener, Scope scope) {
        this(requestType, settings, requestClientListener);
        this.scope = scope;
    }

    public Request(RequestType requestType, Settings settings, RequestListener requestClientListener, boolean forceRefresh) {
        this(requestType, settings, requestClientListener);
        this.forceRefresh = forceRefresh;
    }

    /**
     * Only this constructor sets page; with any other, getPage returns null.
     */
    public Request(RequestType requestType, Settings settings, RequestListener requestClientListener, Page page) {
        this(requestType, settings, requestClientListener);
        this.page = page;
    }

    /**
     * Both values are stored as given, including null, and replace the PASSWORD default.
     */
    public Request(RequestType requestType, Settings settings, RequestListener listener, ReauthenticationMethod reauthenticationMethod, String screenLockInfoText) {
        this(requestType,settings, listener);
        this.reauthenticationMethod = reauthenticationMethod;
        this.screenLockInfoText = screenLockInfoText;
    }
}
