package com.mapbox.mapboxsdk.location.modes;

/**
 * Stand-in for the Mapbox Maps SDK's location render modes (the SDK's renderer cannot run on a JVM).
 */
public final class RenderMode {
    public static final int COMPASS = 0x00000004;

    private RenderMode() {
    }
}
