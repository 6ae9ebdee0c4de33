/*
 * Callbacks a fingerprint dialog uses to report success, cancellation, an error or a backup
 * choice.
 */
package ch.sbb.spc;

interface FingerprintDialogFragmentListener {
    void onSuccess(String message);
    void onCancel(String errorMessage);
    void onError(String errorMessage, int errorCode, String userInfo);
    void onBackup(String errorMessage);
}
