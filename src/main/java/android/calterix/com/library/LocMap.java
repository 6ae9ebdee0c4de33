/*
 * Sets up an indoor Mapbox map inside a host view in asynchronous stages. The constructor fetches
 * location data, and onLocationInfoServiceFinished inflates the layout and requests the map.
 * onMapReady then loads a style, and onStyleLoaded builds the levels, route manager, buttons,
 * marker clicks and location updates before calling onReady. Until then most fields are null, so
 * the public methods check them and do nothing or return null. Positions flow from the location
 * provider through updateUserPosition to the map, the level buttons and the listener. The on*
 * lifecycle methods forward to the MapView and attach or detach the location listener.
 */
package android.calterix.com.library;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.calterix.com.library.mapbox.Position;
import android.calterix.com.library.mapbox.location_component.LocAwareLocationListener;
import android.calterix.com.library.mapbox.location_component.LocAwareLocationProvider;
import android.calterix.com.library.mapbox.map.CompassButton;
import android.calterix.com.library.mapbox.map.DimensionsButton;
import android.calterix.com.library.mapbox.map.Level;
import android.calterix.com.library.mapbox.map.LevelButtonListener;
import android.calterix.com.library.mapbox.map.LevelButtons;
import android.calterix.com.library.mapbox.map.Marker.MarkerManager;
import android.calterix.com.library.mapbox.map.TrackingButton;
import android.calterix.com.library.mapbox.map.routeManager.Route;
import android.calterix.com.library.mapbox.map.routeManager.RouteManager;
import android.calterix.com.library.mapbox.map.routeManager.Step;
import android.calterix.com.library.mapbox.map.routeManager.StepLocation;
import android.calterix.com.library.mapbox.map.routeManager.ZoomRect;
import android.calterix.com.library.mapbox.webservices.Services.location.LocationInfo;
import android.calterix.com.library.mapbox.webservices.Services.location.LocationInfoListener;
import android.calterix.com.library.mapbox.webservices.Services.location.LocationService;
import android.calterix.com.library.mapbox.webservices.Services.route.RouteDefinition;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.maps.widgets.CompassView;

import java.util.List;

public class LocMap implements LevelButtonListener, OnMapReadyCallback, LocationInfoListener, Style.OnStyleLoaded, LocAwareLocationListener {
    private double defaultLat;
    private double defaultLon;
    private List<Level> levels;
    private LevelButtons levelButtons;
    private RouteManager routeManager;
    private Position initialPosition;
    private TrackingButton trackingButton;
    private LocAwareLocationProvider locAwareLocationProvider;
    private MarkerManager markerManager;
    private boolean threeDimensional = false;
    /**
     * Set only at the end of onStyleLoaded; until then, position updates reach the map but are not
     * passed to the listener.
     */
    private boolean onReadyCalled = false;

    private ImageButton trackingButtonView;
    private CompassView compassView;
    private Button dimensionButtonView;
    private LinearLayout levelButtonView;
    private LinearLayout linearLayout;
    private MapView mapView;
    private MapboxMap mapboxMap;
    private LocMapViewListener locMapViewListener;
    private Context c;
    private LocMapView locMapView;
    private Activity parentActivity;
    /**
     * Parsed from the location info's id and handed to the location provider.
     */
    private Integer locationId;
    private String apiKey;
    private String mapStyleId;
    private boolean uiVisibility;
    private Drawable compassImage;

    /**
     * Only stores its arguments and starts the LocationService with the API key; clientId becomes
     * the style id, and all other setup waits for onLocationInfoServiceFinished.
     */
    public LocMap(Activity parentActivity, LocMapViewListener locMapViewListener, LocMapView locMapView, Context c, String clientId, String apiKey, boolean uiVisibility) {
        this.uiVisibility = uiVisibility;
        this.c = c;
        this.parentActivity = parentActivity;
        mapStyleId = clientId;
        // Mapbox is initialised here, before the layout holding the MapView is inflated in the
        // later callback.
        Mapbox.getInstance(c, "pk.");
        this.locMapView = locMapView;
        this.locMapViewListener = locMapViewListener;
        this.apiKey = apiKey;

        LocationService locationService = new LocationService(c, this);
        locationService.execute(apiKey);
    }

    @Override
    public void onLocationInfoServiceFinished(LocationInfo locationInfo) {
        // A missing or empty level list, centre or location id ends setup here with
        // initializationFailed, so onReady is never called in that case.
        if (locationInfo == null || locationInfo.getLevels() == null || locationInfo.getCentre() == null ||
                locationInfo.getLocationid() == null || locationInfo.getLevels().isEmpty() ||
                locationInfo.getCentre().isEmpty() || locationInfo.getLocationid().isEmpty()) {
            locMapViewListener.initializationFailed();
            return;
        }
        try {
            // A non-numeric id throws NumberFormatException, which the catch below reports as
            // initializationFailed, as it does any other exception during inflation.
            locationId = Integer.parseInt(locationInfo.getLocationid().trim());
            // calcLatLong runs before the latitude and longitude getters are read.
            locationInfo.calcLatLong();
            levels = locationInfo.getLevels();
            // initialPosition overrides the centre only if setInitialPosition ran before this
            // callback; if the info has no latitude or longitude, both defaults stay 0.0 even when
            // an initial position was set.
            if (locationInfo.getLatitude() != null && locationInfo.getLongitude() != null) {
                if (initialPosition != null) {
                    defaultLat = initialPosition.getLatitude();
                    defaultLon = initialPosition.getLongitude();
                } else {
                    defaultLat = locationInfo.getLatitude();
                    defaultLon = locationInfo.getLongitude();
                }
            }
            // The views looked up below exist only after this inflation into locMapView.
            locMapView.inflate(c, R.layout.locmapview, locMapView);
            trackingButtonView = locMapView.findViewById(R.id.buttonMyLocation);
            compassImage = locMapView.getResources().getDrawable(R.drawable.mapcompass);
            compassView = locMapView.findViewById(R.id.compassView);
            dimensionButtonView = locMapView.findViewById(R.id.dimension_button);
            levelButtonView = locMapView.findViewById(R.id.level_layout);
            linearLayout = locMapView.findViewById(R.id.locMapViewLayout);
            mapView = locMapView.findViewById(R.id.mapView);
            // The MapView is started and resumed right away; getMapAsync then leads to onMapReady.
            mapView.onStart();
            mapView.onResume();
            mapView.getMapAsync(this);
        } catch (Exception ex) {
            locMapViewListener.initializationFailed();
        }
    }

    @Override
    public void onMapReady(@NonNull MapboxMap mapboxMap) {
        // Relies on linearLayout, which was looked up during inflation in the previous stage.
        setBaseUiVisibility(uiVisibility);
        this.mapboxMap = mapboxMap;
        // The style URI is built from apiKey and mapStyleId; passing this as the callback makes
        // onStyleLoaded the next stage.
        this.mapboxMap.setStyle(new Style.Builder().fromUri("https://tilesservices.webservices.example/api/mapstyle/style/" +
                apiKey + "?config=mapstyle:" + mapStyleId), this);
        //hide mapbox attribution and logo
        this.mapboxMap.getUiSettings().setAttributionEnabled(false);
        this.mapboxMap.getUiSettings().setLogoEnabled(false);
    }

    @Override
    public void onStyleLoaded(@NonNull Style style) {
        // The order matters. The level buttons and route manager read the loaded style. The
        // tracking button must exist before it is handed to the location component. The final
        // filter update uses the level that LevelButtons chose.
        initLevelmanager(levels);
        initRouteManager();
        goToDefaultPosition(mapboxMap);
        DimensionsButton dimensionBtn = new DimensionsButton(this, dimensionButtonView);
        dimensionBtn.initDimensionsButton();
        trackingButton = new TrackingButton(this, trackingButtonView);
        trackingButton.init();
        initLocationComponent(parentActivity, apiKey, locationId, trackingButton);
        initClickEvents(mapboxMap);
        CompassButton compassButton = new CompassButton(this, c, compassView, compassImage);
        compassButton.initCompass();
        levelButtons.updateFilters(levelButtons.getDisplayedLevel());
        // The flag is set just before onReady, so that earlier position updates are applied to the
        // map but not forwarded to the listener.
        onReadyCalled = true;
        locMapViewListener.onReady();
    }

    private void initRouteManager() {
        routeManager = new RouteManager(this.mapboxMap.getStyle(), this);
    }

    /**
     * Starts north-up and flat at zoom 15 over the defaults, which are the location info centre
     * when no initial position was set.
     */
    private void goToDefaultPosition(MapboxMap mapboxMap) {
        mapboxMap.setCameraPosition(new CameraPosition.Builder()
                .target(new LatLng(defaultLat, defaultLon))
                .zoom(15)
                .bearing(0)
                .tilt(0)
                .build());
    }

    /**
     * locationId is unboxed here. It was set before the map was requested, so it is not null.
     * Adding this map as a listener is what starts positionReceived calls.
     */
    private void initLocationComponent(Activity activity, String apiKey, int locationId, TrackingButton trackingButton) {
        locAwareLocationProvider = LocAwareLocationProvider.getInstance(activity, apiKey, locationId);
        locAwareLocationProvider.initLocationComponent(this.mapboxMap.getLocationComponent(), c, this.mapboxMap.getStyle(), trackingButton);
        locAwareLocationProvider.addListener(this);
    }

    /**
     * Detaches this map from position updates; onResume adds it again.
     */
    public void debugStopListeningToLocationUpdates() {
        locAwareLocationProvider.removeListener(this);
    }

    private void initLevelmanager(List<Level> levels) {
        //a preset initial position determines the starting level
        Integer initialLevel = initialPosition != null ? initialPosition.getSelectedLevel() : null;
        levelButtons = new LevelButtons(this.mapboxMap.getStyle(), levels, this.mapboxMap, initialLevel);
        levelButtons.initLevelButtons(c, levelButtonView, this);
    }

    /**
     * The MarkerManager is created once and kept, so its markers outlive repeated calls; a click
     * listener is added on every call.
     */
    private void initClickEvents(MapboxMap mapboxMap) {
        if (markerManager == null) {
            markerManager = new MarkerManager(this, this.locMapViewListener);
        }
        markerManager.addClickListener(mapboxMap);
    }

    /**
     * Acts only when a last known location exists. It overwrites that object's coordinates, then
     * pushes the same values through updateUserPosition, level included.
     */
    public void updateUserPositionDebug(Double lat, Double lon, int level) {
        Location location = getLastUserLocation();
        if (location != null) {
            location.setLatitude(lat);
            location.setLongitude(lon);
            updateUserPosition(lat, lon, level);
        }
    }

    @Override
    public void positionReceived(double lat, double lng, int level) {
        updateUserPosition(lat, lng, level);
    }

    /**
     * Needs levelButtons. Those exist before any provider callback, because the listener is added
     * only after the level buttons are built. The new Location carries only coordinates; the level
     * goes to the level buttons separately.
     */
    private void updateUserPosition(double lat, double lng, int level) {
        Location location = new Location("");
        location.setLatitude(lat);
        location.setLongitude(lng);
        getMapboxMap().getLocationComponent().forceLocationUpdate(location);
        levelButtons.setUserLevel(level);
        if (onReadyCalled && this.locMapViewListener != null) {
            locMapViewListener.positionReceived(lat, lng, level);
        }
    }

    /**
     * Passes false to updateLevels, as both animateTo methods do.
     */
    public void triggerLevelUpdate(int level) {
        levelButtons.updateLevels(level, false);
    }

    @Override
    public void levelButtonPressed(int level) {
        trackingButton.setTrackingActive(false);
        markerManager.onLevelSet(mapboxMap, level);
    }

    public MapboxMap getMapboxMap() {
        return mapboxMap;
    }

    /**
     * Has no null checks, so calling it before onStyleLoaded throws. ZoomRect reduces the steps to
     * two corner points. The camera fitting that box keeps the current bearing, uses tilt 0 and no
     * padding, and is eased over 100 ms before the level switches.
     */
    public void animateTo(List<StepLocation> steps, int level) {
        trackingButton.setTrackingActive(false);
        CameraPosition currentPlace = this.mapboxMap.getCameraPosition();
        ZoomRect zoomRect = new ZoomRect(steps);
        CameraPosition cameraPosition =
                CameraUpdateFactory.newLatLngBounds(new LatLngBounds.Builder().include(zoomRect.getFirst()).include(zoomRect.getSecond()).build(),
                        currentPlace.bearing, 0.0, 0).getCameraPosition(this.mapboxMap);
        this.mapboxMap.easeCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 100);
        levelButtons.updateLevels(level, false);
    }

    /**
     * Does nothing until the map, tracking button and level buttons all exist. The level is
     * switched before the 100 ms ease to the target.
     */
    public void animateTo(double latitude, double longitude, int level, float zoom) {
        if (mapboxMap != null && trackingButton != null && levelButtons != null) {
            trackingButton.setTrackingActive(false);
            CameraPosition position = new CameraPosition.Builder()
                    .target(new LatLng(latitude, longitude))
                    .zoom(zoom)
                    .bearing(0)
                    .tilt(0)
                    .build();
            triggerLevelUpdate(level);
            mapboxMap.easeCamera(CameraUpdateFactory.newCameraPosition(position), 100);
        }
    }

    public void removeRoute() {
        if (routeManager != null) {
            routeManager.removeRoute();
        }
    }

    public void setRouteStep(int id) {
        if (routeManager != null) {
            routeManager.setStep(id);
        }
    }

    /**
     * Boxed Boolean: null means no route manager or no route yet, which differs from false; the
     * other Boolean and Integer getters below follow the same rule.
     */
    public Boolean hasPreviousStep() {
        if (routeManager != null && routeManager.getRoute() != null) {
            return routeManager.getRoute().hasPreviousStep();
        }
        return null;
    }

    public Boolean hasNextStep() {
        if (routeManager != null && routeManager.getRoute() != null) {
            return routeManager.getRoute().hasNextStep();
        }
        return null;
    }

    public void selectPreviousStep() {
        if (routeManager != null) {
            routeManager.previousStep();
        }
    }

    public void selectNextStep() {
        if (routeManager != null) {
            routeManager.nextStep();
        }
    }

    public Route getRoute() {
        if (routeManager != null) {
            return routeManager.getRoute();
        } else {
            return null;
        }
    }

    public void animateToRouteOverview() {
        if (routeManager != null) {
            routeManager.animateToRouteOverview();
        }
    }

    public Integer getUserLevel() {
        if (levelButtons != null) {
            return levelButtons.getUserLevel();
        } else {
            return null;
        }
    }

    /**
     * GONE removes the overlay layout from layout passes instead of only hiding it.
     */
    private void setBaseUiVisibility(boolean show) {
        if (show) {
            linearLayout.setVisibility(View.VISIBLE);
        }
        else {
            linearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A marker put before onStyleLoaded is dropped, because markerManager is still null then.
     */
    public void putMarker(double latitude, double longitude, int level, String markerInformation) {
        if (markerManager != null) {
            markerManager.putMarker(mapboxMap, latitude, longitude, level, markerInformation);
        }
    }

    /**
     * Zoom limits set before onMapReady are ignored, because mapboxMap is null until then.
     */
    public void setMaxZoomPreference(float maxZoom) {
        if (mapboxMap != null) {
            mapboxMap.setMaxZoomPreference(maxZoom);
        }
    }

    public void setMinZoomPreference(float minZoom) {
        if (mapboxMap != null) {
            mapboxMap.setMinZoomPreference(minZoom);
        }
    }

    /**
     * Both displayRoute overloads are ignored until onStyleLoaded has created the route manager.
     */
    public void displayRoute(Route route, LocMapViewListener locMapViewListener) {
        if (routeManager != null) {
            this.routeManager.displayRoute(route, locMapViewListener);
        }
    }

    public void displayRoute(Context c, String markerId, RouteDefinition routeDefinition, LocMapViewListener locMapViewListener) {
        if (routeManager != null) {
            this.routeManager.displayRoute(c, markerId, routeDefinition, locMapViewListener);
        }
    }

    public Boolean isCalculatingRoute() {
        if (routeManager != null) {
            return routeManager.isCalculatingRoute();
        }
        return null;
    }

    /**
     * levelId is passed through to the route's nearest-step search; null means there is no route.
     */
    public Integer getNearestStep(Location location, int levelId){
        if (routeManager != null && routeManager.getRoute() != null) {
            return routeManager.getRoute().getNearestStep(location, levelId);
        }
        return null;
    }

    public StepLocation getRouteDestination() {
        if (routeManager != null && routeManager.getRoute() != null) {
            return routeManager.getRoute().getDestination();
        }
        return null;
    }

    /**
     * Returns null before onMapReady; after that it returns whatever the location component last
     * knew, which can itself be null.
     */
    public Location getLastUserLocation() {
        if (mapboxMap != null && mapboxMap.getLocationComponent() != null) {
            return getMapboxMap().getLocationComponent().getLastKnownLocation();
        }
        return null;
    }

    public void animateToCurrentStep() {
        if (routeManager != null) {
            routeManager.animateToCurrentStep();
        }
    }

    public void setTrackingButtonVisibility(boolean visibility) {
        if (trackingButton != null) {
            trackingButton.setTrackingButtonVisibility(visibility);
        }
    }

    public Boolean isTrackingModeActive() {
        if (trackingButton != null) {
            return trackingButton.isTrackingModeActive();
        }
        return null;
    }

    public void setTrackingActive(boolean isTrackingActive) {
        if (trackingButton != null) {
            trackingButton.setTrackingActive(isTrackingActive);
        }
    }

    public Integer getCurrentStepId() {
        if (routeManager != null && routeManager.getRoute() != null) {
            return routeManager.getRoute().getCurrentStepId();
        }
        return null;

    }

    /**
     * stepID indexes the step array directly, so a value outside 0 to length-1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public Step getStep(int stepID) {
        if (routeManager != null && routeManager.getRoute() != null) {
            return routeManager.getRoute().getSteps()[stepID];
        }
        return null;
    }

    /**
     * True only after onStyleLoaded, which creates both objects.
     */
    public boolean isRoutingInitialized() {
        return routeManager != null && levelButtons != null;
    }

    /**
     * Takes effect only if called before the location info arrives and before the style loads,
     * because those stages read it once each.
     */
    public void setInitialPosition(Position initialPosition) {
        this.initialPosition = initialPosition;
    }

    public boolean isThreeDimensional() {
        return threeDimensional;
    }

    public void setThreeDimensional(boolean threeDimensional) {
        this.threeDimensional = threeDimensional;
    }

    public LocMapViewListener getLocMapViewListener() {
        return locMapViewListener;
    }

    public LevelButtons getLevelButtons() {
        return levelButtons;
    }

    public void onStart() {
        if (mapView != null) {
            mapView.onStart();
        }
    }

    /**
     * Re-registers the listener that onPause removed; before the location component exists, the
     * provider is null and only the MapView is resumed.
     */
    public void onResume() {
        if (mapView != null) {
            mapView.onResume();
        }
        if (locAwareLocationProvider != null) {
            locAwareLocationProvider.addListener(this);
        }
    }

    public void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
        if (locAwareLocationProvider != null) {
            locAwareLocationProvider.removeListener(this);
        }
    }

    public void onStop() {
        if (mapView != null) {
            mapView.onStop();
        }
    }

    public void onLowMemory() {
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    /**
     * Also detaches this map, so the provider stops sending it positions.
     */
    public void onDestroy() {
        if (mapView != null) {
            mapView.onDestroy();
        }
        if (locAwareLocationProvider != null) {
            locAwareLocationProvider.removeListener(this);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }
}
