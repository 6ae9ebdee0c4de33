package com.mapbox.mapboxsdk.location;

/**
 * Stand-in for the Mapbox Maps SDK's camera tracking listener (the SDK's renderer cannot run on a
 * JVM): told when the location camera mode changes and when a gesture ends tracking.
 */
public interface OnCameraTrackingChangedListener {
    void onCameraTrackingDismissed();

    void onCameraTrackingChanged(int currentMode);
}
