/*
 * Mutable holder pairing a BrowserStatus with a browser package name; the package-private
 * constructor sets both, and plain getters and setters let other package code read or replace
 * either value.
 */
package ch.sbb.spc;

class BrowserInfo {

    BrowserStatus browserStatus;
    String packageName;

    BrowserInfo(final BrowserStatus browserStatus, final String packageName) {
        this.browserStatus = browserStatus;
        this.packageName = packageName;
    }

    public BrowserStatus getBrowserStatus() {
        return browserStatus;
    }

    public void setBrowserStatus(final BrowserStatus browserStatus) {
        this.browserStatus = browserStatus;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(final String packageName) {
        this.packageName = packageName;
    }

}
