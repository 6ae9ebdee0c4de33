/*
 * Response that may carry an account status. Only the constructor taking a status sets it; the
 * copy and HTTP-error constructors leave it null, so getSwissPassMobileAccountStatus returns null
 * for those.
 */
package ch.sbb.spc;

public class SwissPassMobileAccountStatusResponse extends Response {

    private SwissPassMobileAccountStatus accountStatus;

    public SwissPassMobileAccountStatusResponse(Response response) {
        super(response);
    }

    public SwissPassMobileAccountStatusResponse(SwissPassMobileAccountStatus accountStatus) {
        this.accountStatus = accountStatus;
    }

    public SwissPassMobileAccountStatusResponse(int httpStatus, String rawResponseBody, String error) {
        super(httpStatus, rawResponseBody, error);
    }

    public SwissPassMobileAccountStatus getSwissPassMobileAccountStatus() {
        return accountStatus;
    }
}
