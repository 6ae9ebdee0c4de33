package ch.sbb.spc;

/**
 * Request uses PASSWORD when it is built without an explicit method.
 */
public enum ReauthenticationMethod {
    /**
     * Will use device lockout method, fingerprint and if neither are available the password
     */
    DEVICE_SCREENLOCK,
    /**
     * Will open a dialog to request fingerprint
     */
    FINGERPRINT_ONLY,
    /**
     * Will open password dialog
     */
    PASSWORD;
}
