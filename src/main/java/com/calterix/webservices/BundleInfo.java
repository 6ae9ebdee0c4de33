/*
 * Holds one bundle record from the bundle service: identity, state, version, revision, size,
 * download URL and a list of key-value properties. A fresh record has UNDEF numbers, empty strings
 * and size 0. It counts as valid only once its state reads exactly "Found".
 */
package com.calterix.webservices;

import java.util.ArrayList;

public class BundleInfo {
    /**
     * Marks numeric fields that the service has not filled.
     */
    public static final int UNDEF = -1;
    static final String TAG_OK = "Found";

    private int locationID;
    private String bundleName;
    private String bundleState;
    private int bundleVersion;
    private int bundleRevision;
    private int bundleSize;
    private String downloadURL;

    private ArrayList<BundleProperty> properties = new ArrayList<BundleProperty>();

    public BundleInfo() {
        setLocationID(UNDEF);
        setBundleName("");
        setBundleVersion(UNDEF);
        setBundleRevision(UNDEF);
        setBundleSize(0);
        setBundleState("");
        setDownloadURL("");
    }

    public boolean isValid() {
        return bundleState.equals(TAG_OK);
    }

    public void addProperty(BundleProperty property) {
        properties.add(property);
    }

    /**
     * Keys compare ignoring case, and the first match in insertion order wins. With "Color"="red"
     * added before "color"="blue", getProperty("COLOR", x) returns "red"; with no match,
     * defaultValue is returned.
     */
    public String getProperty(String keyName, String defaultValue) {
        for (BundleProperty property : properties) {
            if (property.getKey().equalsIgnoreCase(keyName))
                return property.getValue();
        }
        return defaultValue;
    }

    /**
     * The parser calls this when a Properties element starts, so each such element replaces the
     * properties read before it.
     */
    public void clearProperties() {
        properties.clear();
    }

    public void setBundleName(String bundleName) {
        this.bundleName = bundleName;
    }

    public String getBundleName() {
        return bundleName;
    }

    public void setLocationID(int locationID) {
        this.locationID = locationID;
    }

    public int getLocationID() {
        return locationID;
    }

    public void setBundleVersion(int bundleVersion) {
        this.bundleVersion = bundleVersion;
    }

    public int getBundleVersion() {
        return bundleVersion;
    }

    public void setBundleRevision(int bundleRevision) {
        this.bundleRevision = bundleRevision;
    }

    public int getBundleRevision() {
        return bundleRevision;
    }

    public void setBundleSize(int bundleSize) {
        this.bundleSize = bundleSize;
    }

    public int getBundleSize() {
        return bundleSize;
    }

    public void setBundleState(String bundleState) {
        this.bundleState = bundleState;
    }

    public String getBundleState() {
        return bundleState;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    public String getDownloadURL() {
        return downloadURL;
    }
}
