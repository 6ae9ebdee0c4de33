/*
 * Carries the outcome of an asynchronous operation as an optional GOinError state plus an optional
 * message. An unset state counts as success and an unset message reads as an empty string.
 */
package android.calterix.com.library.locator.base;

public class GOinAsyncResult {

    private GOinError state = null;
    private String    message;

    public GOinError getState() {
        // While no state is set, each call creates a fresh OK error, so changes to the returned
        // object are not kept.
        if (this.state == null) {
            return GOinError.genOK();
        }
        return this.state;
    }

    public void setState(GOinError state) {
        this.state = state;
    }

    public boolean isOK() {
        if (this.state == null) {
            return true; // not set, so not error
        }
        // Delegates to the state's cause check, so any state whose cause is not "OK" reports
        // failure.
        return this.state.isOk();
    }

    public String getMessage() {
        if (this.message == null) {
            return "";
        }
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public GOinAsyncResult() {
        super();
    }

    public GOinAsyncResult(GOinError state) {
        this.state = state;
    }

    public GOinAsyncResult(String message, GOinError state) {
        this.message = message;
        this.state = state;
    }

    public GOinAsyncResult(String message) {
        this.message = message;
        this.state = null;
    }
}
