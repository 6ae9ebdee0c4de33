/*
 * Receives FingerprintUIHelper's final outcome, after its display delay, as authenticated or
 * error.
 */
package ch.sbb.spc;

interface FingerprintUIHelperListener {
    void onAuthenticated();
    void onError();
}
