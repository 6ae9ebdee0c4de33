package ch.sbb.spc;

/**
 * Response with an access token and a scope. The error constructors leave accessToken null, so
 * callers check getErrorCode() before using it.
 */
public class TokenResponse extends Response {

    private String accessToken;
    private Scope scope;

    /**
     * empty constructor to be used for setting via access methods
     */
    public TokenResponse() {
    }

    /**
     * @param response a response
     */
    public TokenResponse(final Response response) {
        super(response);
    }

    /**
     * create an error response
     *
     * @param errorCode    the error code
     * @param errorMessage the error message
     */
    public TokenResponse(final int errorCode, final String errorMessage) {
        super(errorCode, errorMessage);
    }

    /**
     * create an error response
     *
     * @param errorCode             the error code
     * @param errorMessage          the error message
     * @param developerErrorMessage the developer error message
     */
    public TokenResponse(final int errorCode, final String errorMessage, final String developerErrorMessage) {
        super(errorCode, errorMessage, developerErrorMessage);
    }

    /**
     * The accessor is named getSidScope and the field is scope.
     */
    public Scope getSidScope() {
        return scope;
    }

    public void setSidScope(final Scope scope) {
        this.scope = scope;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(final String accessToken) {
        this.accessToken = accessToken;
    }
}
