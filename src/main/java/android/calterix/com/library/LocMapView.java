/*
 * A FrameLayout that holds no map until init builds a LocMap, after which it forwards route, step,
 * camera, marker, tracking and lifecycle calls to that LocMap. Before init, each forwarding method
 * does nothing, and most queries return null. The exceptions are isCalculatingRoute and
 * isRoutingInitialized, which return false. A position set through setInitialPosition before init
 * is kept and handed to the LocMap when init runs. Unlike the other methods, setUiTopMargin has no
 * null check and so needs init to have run first.
 */
package android.calterix.com.library;

import android.app.Activity;
import android.content.Context;
import android.calterix.com.library.mapbox.Position;
import android.calterix.com.library.mapbox.map.routeManager.Route;
import android.calterix.com.library.mapbox.map.routeManager.Step;
import android.calterix.com.library.mapbox.map.routeManager.StepLocation;
import android.calterix.com.library.mapbox.webservices.Services.route.RouteDefinition;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class LocMapView extends FrameLayout implements LocAware {

    /**
     * Created once by init and null until then; every method except setUiTopMargin checks it
     * before forwarding.
     */
    private LocMap locMap;
    /**
     * Guards init, so a second call changes nothing, whatever arguments it passes.
     */
    private boolean initCalled = false;
    /**
     * Holds a position given before init so that init can pass it to the new LocMap.
     */
    private Position initialPosition;

    public LocMapView(@NonNull Context context) {
        super(context);
    }

    public LocMapView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LocMapView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * Only the first call builds a map. For example, calling init twice with different styleUrl
     * values keeps the map from the first call.
     */
    public void init(Activity activity, Context context, LocMapViewListener listener, String serverUrl, String styleUrl, boolean showFollowButton) {
        if (!initCalled) {
            initCalled = true;
            locMap = new LocMap(activity, listener, this, context, serverUrl, styleUrl, showFollowButton);
            // A position set before init is handed over here; the location info it waits for
            // arrives later.
            locMap.setInitialPosition(initialPosition);
        }
    }

    /**
     * Shifts both the compass and the view with id locMapViewLayout down by the same number of
     * pixels, so both clear a top overlay of that height. It reads locMap directly, so it must
     * come after init. The cast needs that view's layout params to be FrameLayout.LayoutParams.
     */
    public void setUiTopMargin(int pixel) {
        locMap.getMapboxMap().getUiSettings().setCompassMargins(0, pixel, 0, 0);
        LinearLayout layout = this.findViewById(R.id.locMapViewLayout);
        LayoutParams lp = (LayoutParams) layout.getLayoutParams();
        lp.topMargin = pixel;
        layout.setLayoutParams(lp);

    }

    public void setTrackingButtonVisibility(boolean trackingButtonVisible) {
        if (locMap != null)
            locMap.setTrackingButtonVisibility(trackingButtonVisible);
    }

    public void setMaxZoomPreference(float maxZoom) {
        if (locMap != null)
            locMap.setMaxZoomPreference(maxZoom);
    }

    public void setMinZoomPreference(float minZoom) {
        if (locMap != null)
            locMap.setMinZoomPreference(minZoom);
    }

    @Override
    public void displayRoute(Route route, LocMapViewListener listener) {
        if (locMap != null)
            locMap.displayRoute(route, listener);
    }

    @Override
    public Route getRoute() {
        return locMap != null ? locMap.getRoute() : null;
    }

    @Override
    public void setRouteStep(int stepId) {
        if (locMap != null)
            locMap.setRouteStep(stepId);
    }

    @Override
    public void animateToRouteOverview() {
        if (locMap != null)
            locMap.animateToRouteOverview();
    }


    @Override
    public void displayRoute(Context context, String mode, RouteDefinition routeDefinition, LocMapViewListener listener) {
        if (locMap != null)
            locMap.displayRoute(context, mode, routeDefinition, listener);
    }

    @Override
    public void removeRoute() {
        if (locMap != null)
            locMap.removeRoute();
    }


    @Override
    public Integer getNearestStep(Location location, int maxDistanceInMeters) {
        return (locMap != null) ? locMap.getNearestStep(location, maxDistanceInMeters) : null;
    }


    @Override
    public Boolean isCalculatingRoute() {
        // Before init this returns false rather than null, unlike hasPreviousStep, hasNextStep and
        // isTrackingModeActive.
        return (locMap != null) ? locMap.isCalculatingRoute() : Boolean.FALSE;
    }

    @Override
    public StepLocation getRouteDestination() {
        return (locMap != null) ? locMap.getRouteDestination() : null;
    }

    @Override
    public void setTrackingActive(boolean active) {
        if (locMap != null)
            locMap.setTrackingActive(active);
    }


    @Override
    public Location getLastUserLocation() {
        return (locMap != null) ? locMap.getLastUserLocation() : null;
    }

    @Override
    public boolean isRoutingInitialized() {
        return locMap != null && locMap.isRoutingInitialized();
    }

    @Override
    public Integer getCurrentStepId() {
        return (locMap != null) ? locMap.getCurrentStepId() : null;
    }

    @Override
    public Step getStep(int index) {
        return (locMap != null) ? locMap.getStep(index) : null;
    }

    @Override
    public void selectPreviousStep() {
        if (locMap != null)
            locMap.selectPreviousStep();
    }

    @Override
    public Integer getUserLevel() {
        return (locMap != null) ? locMap.getUserLevel() : null;
    }

    @Override
    public void selectNextStep() {
        if (locMap != null)
            locMap.selectNextStep();

    }

    @Override
    public Boolean hasPreviousStep() {
        // Returns null before init rather than false, so unboxing the result straight into a
        // boolean would throw.
        return (locMap != null) ? locMap.hasPreviousStep() : null;
    }

    @Override
    public Boolean hasNextStep() {
        return (locMap != null) ? locMap.hasNextStep() : null;
    }

    @Override
    public void animateToCurrentStep() {
        if (locMap != null)
            locMap.animateToCurrentStep();
    }

    @Override
    public void animateTo(double latitude, double longitude, int level, float zoom) {
        if (locMap != null)
            locMap.animateTo(latitude, longitude, level, zoom);
    }

    @Override
    public void putMarker(double latitude, double longitude, int level, final String title) {

        if (locMap != null)
            locMap.putMarker(latitude, longitude, level, title);
    }

    @Override
    public void setInitialPosition(Position position) {
        initialPosition = position;
        if (locMap != null)
            locMap.setInitialPosition(position);
    }

    @Override
    public Boolean isTrackingModeActive() {
        return (locMap != null) ? locMap.isTrackingModeActive() : null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * The host must call these lifecycle methods from the matching Activity callbacks. Calls made
     * before init are dropped, not queued.
     */
    public void onStart() {
        if (locMap != null)
            locMap.onStart();
    }

    public void onResume() {
        if (locMap != null)
            locMap.onResume();
    }

    public void onPause() {
        if (locMap != null)
            locMap.onPause();
    }

    public void onStop() {
        if (locMap != null)
            locMap.onStop();
    }

    public void onLowMemory() {
        if (locMap != null)
            locMap.onLowMemory();
    }

    public void onDestroy() {
        if (locMap != null)
            locMap.onDestroy();
    }

    /**
     * Saves nothing before init, because the Bundle is only written through LocMap.
     */
    public void onSaveInstanceState(Bundle outState) {
        if (locMap != null)
            locMap.onSaveInstanceState(outState);
    }


}
