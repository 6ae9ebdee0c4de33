package com.mapbox.mapboxsdk.maps;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the Mapbox Maps SDK's UI settings (the SDK's renderer cannot run on a JVM): keeps
 * the attribution and logo switches and the compass image, gravity and margins.
 */
public final class UiSettings {
    private boolean attributionEnabled = true;
    private boolean logoEnabled = true;
    private Drawable compassImage;
    private int compassGravity;
    private final int[] compassMargins = new int[4];

    UiSettings() {
    }

    public void setAttributionEnabled(boolean enabled) {
        attributionEnabled = enabled;
    }

    public boolean isAttributionEnabled() {
        return attributionEnabled;
    }

    public void setLogoEnabled(boolean enabled) {
        logoEnabled = enabled;
    }

    public boolean isLogoEnabled() {
        return logoEnabled;
    }

    public void setCompassImage(Drawable compass) {
        compassImage = compass;
    }

    public Drawable getCompassImage() {
        return compassImage;
    }

    public void setCompassGravity(int gravity) {
        compassGravity = gravity;
    }

    public int getCompassGravity() {
        return compassGravity;
    }

    public void setCompassMargins(int left, int top, int right, int bottom) {
        compassMargins[0] = left;
        compassMargins[1] = top;
        compassMargins[2] = right;
        compassMargins[3] = bottom;
    }

    public int getCompassMarginTop() {
        return compassMargins[1];
    }
}
