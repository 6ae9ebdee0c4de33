/*
 * Outcome of a request: an error code plus a message for developers and one for users. The
 * no-argument constructor means success, with SPC_ERROR_NO_ERROR and empty messages. Constructors
 * that omit the user message set it to an empty string, so neither message starts out null unless
 * null is passed in.
 */
package ch.sbb.spc;

public class Response {

    private int errorCode;
    private String developerErrorMessage;
    private String userErrorMessage;

    public Response() {
        this.errorCode = RequestListener.SPC_ERROR_NO_ERROR;
        this.developerErrorMessage = "";
        this.userErrorMessage = "";
    }

    public Response(int errorCode, String developerErrorMessage) {
        this.errorCode = errorCode;
        this.developerErrorMessage = developerErrorMessage;
        this.userErrorMessage = "";
    }

    public Response(int errorCode, String developerErrorMessage, String userErrorMessage) {
        this.errorCode = errorCode;
        this.developerErrorMessage = developerErrorMessage;
        this.userErrorMessage = userErrorMessage;
    }

    /**
     * Copies the three fields through the getters; the source must not be null.
     */
    public Response(Response response) {
        this.errorCode = response.getErrorCode();
        this.developerErrorMessage = response.getDeveloperErrorMessage();
        this.userErrorMessage = response.getUserErrorMessage();
    }

    public String getDeveloperErrorMessage() {
        return developerErrorMessage;
    }

    public void setDeveloperErrorMessage(String errorMessage) {
        this.developerErrorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getUserErrorMessage() {
        return userErrorMessage;
    }

    public void setUserErrorMessage(String userErrorMessage) {
        this.userErrorMessage = userErrorMessage;
    }
}
