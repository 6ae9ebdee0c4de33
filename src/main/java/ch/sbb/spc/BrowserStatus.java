/*
 * Package-private set of four states a browser can be reported in.
 */
package ch.sbb.spc;

enum BrowserStatus {
    INSTALLED, NOT_INSTALLED, DISABLED, OLD
}
