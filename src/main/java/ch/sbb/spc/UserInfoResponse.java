package ch.sbb.spc;

/**
 * Response for retrieving user detailed info
 *
 * @see Response
 */
public class UserInfoResponse extends Response {

    /**
     * Holds the parsed user info and the raw JSON separately. Neither is derived from the other,
     * and both stay null until set.
     */
    private UserInfo userInfo;
    private String json;

    /**
     * Basic constructor, leaves object without any values assigned.
     */
    public UserInfoResponse() {
        super();
    }

    /**
     * Create new UserInfoResponse with other Response instance.
     *
     * @param response other Response object
     */
    public UserInfoResponse(final Response response) {
        // Only status fields from the given response are taken over, so userInfo and json start
        // out null.
        super(response);
    }

    /**
     * Basic constructor with values for message and statusCode.
     *
     * @param statusCode HTTP/error status code.
     * @param message    Error or status message.
     */
    public UserInfoResponse(final int statusCode, final String message) {
        super(statusCode, message);
    }

    /**
     * Constructor with values for message, statusCode and details.
     *
     * @param statusCode HTTP/error status code.
     * @param message    Error or status message.
     * @param details    Details to/for the error/status.
     */
    public UserInfoResponse(final int statusCode, final String message, final String details) {
        super(statusCode, message, details);
    }

    /**
     * Detailed userInfo. May be null if it was not set.
     *
     * @return userInfo object.
     */
    public UserInfo getUserInfo() {
        return this.userInfo;
    }

    /**
     * Set {@link UserInfo}
     *
     * @param userInfo new User Info
     */
    public void setUserInfo(final UserInfo userInfo) {
        // Stores the given reference without copying it.
        this.userInfo = userInfo;
    }

    /**
     * Get JSON string of user info.
     *
     * @return json string.
     */
    public String getJson() {
        return this.json;
    }

    /**
     * Set JSON string of user info.
     *
     * @param json JSON string
     */
    public void setJson(final String json) {
        this.json = json;
    }
}
