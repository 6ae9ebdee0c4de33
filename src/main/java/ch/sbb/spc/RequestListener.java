/*
 * Callback that receives one typed result, plus the error codes a Response can carry: 0 for no
 * error, 1000x values for failures.
 */
package ch.sbb.spc;

public interface RequestListener<T> {

    int SPC_ERROR_NO_ERROR = 0;
    int SPC_ERROR_IO = 10001;
    int SPC_ERROR_ACCESS_DENIED = 10002;
    int SPC_ERROR_INVALID_TOKEN = 10003;
    int SPC_ERROR_CANCELLED = 10004;
    int SPC_ERROR_NO_WEB_BROWSER_FOUND = 10005;
    int SPC_ERROR_USER_LOGGED_IN = 10006;
    int SPC_ERROR_MIN_API_LEVEL_18 = 10007;
    int SPC_ERROR_TERMS_NOT_ACCEPTED = 10008;

    void onResult(T result);
}
