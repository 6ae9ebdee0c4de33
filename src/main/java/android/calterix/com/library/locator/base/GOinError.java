/*
 * Describes an error as a cause code, a free-text context and an optional exception, with factory
 * methods for the success and no-connection cases. Success depends only on the cause matching the
 * OK code, ignoring letter case.
 */
package android.calterix.com.library.locator.base;

public class GOinError {

    public static GOinError genOK() {
        return new GOinError(GOinError.CAUSE_OK, "");
    }

    public static GOinError genNoConnection() {
        return new GOinError(GOinError.CAUSE_NO_CONNECTION, "");
    }

    /**
     * Package-private codes; code outside this package sees them only through the factories or
     * getCause.
     */
    static final String CAUSE_OK            = "OK";
    static final String CAUSE_NO_CONNECTION = "NoConnection";

    public  String      cause;
    public  String      context;
    public  Exception   exception;

    public GOinError() {
        this.cause = GOinError.CAUSE_OK;
        this.context = "";
        this.exception = null;
    }

    public String getContext() {
        return this.context;
    }

    /**
     * A null argument is ignored and the previous context kept.
     */
    public void setContext(String context) {
        if (context != null) {
            this.context = context;
        }
    }

    public String getCause() {
        return this.cause;
    }

    /**
     * A null argument is ignored and the previous cause kept, so this setter never leaves isOk
     * with a null cause.
     */
    public void setCause(String cause) {
        if (cause != null) {
            this.cause = cause;
        }
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public Exception getException() {
        return this.exception;
    }

    /**
     * Stores both arguments as given, including null, and leaves exception null.
     */
    public GOinError(String cause, String context) {
        this.cause = cause;
        this.context = context;
    }

    /**
     * Both message getters return the context text; there is no separate message field.
     */
    public String getMessage() {
        return this.context;
    }

    public String getDetailMessage() {
        return this.context;
    }

    /**
     * A cause of "ok" or "OK" counts as success, while "NoConnection" does not.
     */
    public boolean isOk() {
        return this.cause.equalsIgnoreCase(GOinError.CAUSE_OK);
    }
}
