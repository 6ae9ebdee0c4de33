package com.mapbox.mapboxsdk.location;

/**
 * Stand-in for the Mapbox Maps SDK's location camera transition listener (the SDK's renderer
 * cannot run on a JVM).
 */
public interface OnLocationCameraTransitionListener {
    void onLocationCameraTransitionFinished(int cameraMode);

    void onLocationCameraTransitionCanceled(int cameraMode);
}
