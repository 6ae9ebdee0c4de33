package com.mapbox.mapboxsdk.location.modes;

/**
 * Stand-in for the Mapbox Maps SDK's location camera modes (the SDK's renderer cannot run on a JVM).
 */
public final class CameraMode {
    public static final int NONE = 0x00000008;
    public static final int TRACKING_COMPASS = 0x00000020;

    private CameraMode() {
    }
}
