/*
 * Each method works whether or not activateLocationComponent was called, unlike the SDK, which
 * throws when the component is used before activation. Camera moves here happen at once rather
 * than animated.
 */
package com.mapbox.mapboxsdk.location;

import android.location.Location;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.modes.CameraMode;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Mapbox Maps SDK's location component (the SDK's renderer cannot run on a JVM;
 * the user's puck is not drawn). It keeps its activation, enabled state, render and camera mode and
 * the last location it was given. In a tracking camera mode the map's camera follows that location;
 * a gesture that moves the map ends tracking. Camera mode changes are reported to the tracking
 * listeners.
 */
public final class LocationComponent {
    private final MapboxMap mapboxMap;
    private final List<OnCameraTrackingChangedListener> trackingListeners = new ArrayList<>();
    private LocationComponentActivationOptions options;
    private boolean enabled;
    private int renderMode;
    private int cameraMode = CameraMode.NONE;
    private Location lastLocation;

    public LocationComponent(MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
        mapboxMap.addOnCameraMoveStartedListener(new MapboxMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
                if (reason == REASON_API_GESTURE && cameraMode != CameraMode.NONE) {
                    for (OnCameraTrackingChangedListener listener : new ArrayList<>(trackingListeners)) {
                        listener.onCameraTrackingDismissed();
                    }
                    setCameraMode(CameraMode.NONE);
                }
            }
        });
    }

    public void activateLocationComponent(LocationComponentActivationOptions options) {
        this.options = options;
    }

    public boolean isLocationComponentActivated() {
        return options != null;
    }

    public void addOnCameraTrackingChangedListener(OnCameraTrackingChangedListener listener) {
        trackingListeners.add(listener);
    }

    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    public int getRenderMode() {
        return renderMode;
    }

    public void setCameraMode(int cameraMode) {
        setCameraMode(cameraMode, 750, null, null, null, null);
    }

    /**
     * transitionDuration is ignored, and the transition listener is told at once that the
     * transition finished. The SDK animates the transition and can report it canceled, but this
     * stub never calls onLocationCameraTransitionCanceled.
     */
    public void setCameraMode(int cameraMode, long transitionDuration, Double zoom, Double bearing, Double tilt,
                              OnLocationCameraTransitionListener transitionListener) {
        boolean changed = this.cameraMode != cameraMode;
        this.cameraMode = cameraMode;
        if (cameraMode != CameraMode.NONE && lastLocation != null) {
            CameraPosition.Builder builder = new CameraPosition.Builder()
                    .target(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
            if (zoom != null) {
                builder.zoom(zoom);
            }
            if (bearing != null) {
                builder.bearing(bearing);
            }
            if (tilt != null) {
                builder.tilt(tilt);
            }
            mapboxMap.moveCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
        }
        if (transitionListener != null) {
            transitionListener.onLocationCameraTransitionFinished(cameraMode);
        }
        if (changed) {
            for (OnCameraTrackingChangedListener listener : new ArrayList<>(trackingListeners)) {
                listener.onCameraTrackingChanged(cameraMode);
            }
        }
    }

    public int getCameraMode() {
        return cameraMode;
    }

    public void setLocationComponentEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isLocationComponentEnabled() {
        return enabled;
    }

    /** Shows the location; in a tracking mode the camera moves to it. */
    public void forceLocationUpdate(Location location) {
        lastLocation = location;
        if (cameraMode != CameraMode.NONE && location != null) {
            mapboxMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                    .target(new LatLng(location.getLatitude(), location.getLongitude())).build()));
        }
    }

    public Location getLastKnownLocation() {
        return lastLocation;
    }
}
