/*
 * Shows a route on a Mapbox style and steps through it. At construction it finds a GeoJSON route
 * source and the route symbol, fill (arrow) and line layers in the style. A route arrives either
 * from the route service, which calls back onRouteServiceFinished, or directly through
 * displayRoute; either way its GeoJSON goes into the source, the layers are shown and the callback
 * learns whether it worked. Step navigation moves the route's cursor, rebuilds the layer filters
 * for the new step, pushes the step's level to the map and moves the camera.
 */
package android.calterix.com.library.mapbox.map.routeManager;

import android.content.Context;
import android.calterix.com.library.LocMap;
import android.calterix.com.library.LocMapViewListener;
import android.calterix.com.library.mapbox.map.geojson.RouteGeoJsonObject;
import android.calterix.com.library.mapbox.webservices.Services.route.RouteDefinition;
import android.calterix.com.library.mapbox.webservices.Services.route.RouteServiceListener;
import android.calterix.com.library.mapbox.webservices.Services.route.RouteServices;

import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.FillLayer;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.ArrayList;
import java.util.List;

import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.visibility;

/**
 * Methoden zum Anzeigen der Route
 */

public class RouteManager implements RouteManagement, RouteServiceListener {

    private LocMap locMap;
    private Style style;
    private final int DEFAULT_LEVEL = 0;
    private Route route;
    /**
     * True from a service request until its result or failure is handled; it can also be set from
     * outside.
     */
    private boolean calculatingRoute = false;


    private GeoJsonSource routeSource;
    private SymbolLayer iconLayer;
    private LineLayer lineLayer;
    private FillLayer arrowLayer;

    /**
     * Set by each displayRoute call and used when the service result comes back, so displayRoute
     * must run before onRouteServiceFinished.
     */
    private LocMapViewListener callback;

    public RouteManager(Style style, LocMap locMap) {

        this.style = style;
        this.locMap = locMap;

        //Quelle und Layer laden
        getRouteSourceAndLayers(this.style);
    }

    /**
     * Matches by substring: any GeoJSON source whose id contains "route", and any layer whose id
     * contains both "locls" and "route", sorted into the field for its type. If several match, the
     * last one in the style's list wins; with no match a field keeps its earlier value, which is
     * null on first use.
     */
    public void getRouteSourceAndLayers(Style style) {


        List<Source> sources = style.getSources();
        for (Source s : sources) {
            if (s.getId().contains("route")) {
                if (s instanceof GeoJsonSource) {
                    this.routeSource = (GeoJsonSource) s;
                }
            }
        }

        List<Layer> layers = style.getLayers();
        for (Layer l : layers) {
            String layerId = l.getId();
            if (layerId.contains("locls")) {
                if (layerId.contains("route")) {
                    if (l instanceof SymbolLayer) {
                        this.iconLayer = (SymbolLayer) l;

                    } else if (l instanceof FillLayer) {
                        this.arrowLayer = (FillLayer) l;

                    } else if (l instanceof LineLayer) {
                        this.lineLayer = (LineLayer) l;
                    }
                }
            }
        }
    }

    @Override
    public void previousStep() {
        // Nothing happens without a route; at the first step the cursor stays put, but filters,
        // level and camera are still refreshed.
        if (route != null) {
            route.previousStep();
            updateFiltrs();
            updateLevel(route.getCurrentLevel());
            animateToCurrentStep();
        }
    }

    @Override
    public void setStep(int step) {
        if (route != null) {
            // Unlike previousStep and nextStep, the camera is not moved here.
            route.setStep(step);

            // Filters are rebuilt for the new step before the level update, which then sets the
            // level in them.
            updateFiltrs();
            updateLevel(this.route.getCurrentLevel());

        }
    }

    public void nextStep() {
        if (route != null) {
            route.nextStep();
            updateFiltrs();
            updateLevel(this.route.getCurrentLevel());
            animateToCurrentStep();
        }
    }

    /**
     * Every layer is filtered to level 0 through DEFAULT_LEVEL, a placeholder that
     * LevelButtons.updateFilters replaces with the shown level when updateLevel follows.
     * Arrows show only the current step's polygons. Lines show all "route" lines plus only the
     * current step's "routedirection" lines.
     */
    private void updateFiltrs() {
        // Icons are filtered by level only, so the icons of every step on that level stay visible.
        this.iconLayer.setFilter(Expression.all(Expression.eq(Expression.get("level"), DEFAULT_LEVEL)));


        Expression arrowFilter = Expression.all(
                Expression.eq(Expression.geometryType(), "Polygon"),
                Expression.eq(Expression.get("level"), DEFAULT_LEVEL),
                Expression.eq(Expression.get("step"), this.route.getCurrentStepId())
        );
        this.arrowLayer.setFilter(arrowFilter);

        // Example: on step 2, a line with style "route" passes whatever its step, while a
        // "routedirection" line passes only if its step is 2.
        Expression lineFilter = Expression.all(
                Expression.eq(Expression.geometryType(), "LineString"),
                Expression.eq(Expression.get("level"), DEFAULT_LEVEL),
                Expression.any(
                        Expression.eq(Expression.get("style"), "route"),
                        Expression.all(Expression.eq(Expression.get("style"), "routedirection"),
                                Expression.eq(Expression.get("step"), this.route.getCurrentStepId()))
                )

        );
        this.lineLayer.setFilter(lineFilter);
    }

    private Expression addStepFilter(Expression style, int step) {
        return Expression.all(style, Expression.eq(Expression.get("step"), step));
    }

    /**
     * Zoomen auf die Übersicht der gesamten Route
     */
    public void animateToRouteOverview() {

        // Acts only when a route with at least one step is loaded; every step's polyline must be
        // non-null.
        if (route != null && route.getSteps() != null && route.getSteps().length != 0) {
            List<StepLocation> points = new ArrayList<>();

            if (route.getSteps() != null) {
                Step[] steps = route.getSteps();
                Step cur;

                StepLocation[] polyline;
                for (int i = 0; i < steps.length; i++) {
                    cur = steps[i];

                    points.add(cur.startLocation);
                    points.add(cur.endLocation);

                    polyline = cur.polyline;
                    for (StepLocation o : polyline) {
                        points.add(o);
                    }
                }
            }

            // The camera fits the start, end and polyline points of every step, at the current
            // step's level.
            this.locMap.animateTo(points, route.getCurrentLevel());
        }
    }

    /**
     * Zoomen auf aktuellen Step
     */
    public void animateToCurrentStep() {

        if (route != null && route.getSteps() != null && route.getSteps().length != 0) {
            List<StepLocation> points = new ArrayList<>();

            // getCurrentStepId must be a valid index into steps.
            Step step = route.getSteps()[route.getCurrentStepId()];

            points.add(step.startLocation);
            points.add(step.endLocation);

            StepLocation[] polyline = step.polyline;
            for (StepLocation o : polyline) {
                points.add(o);
            }

            this.locMap.animateTo(points, route.getCurrentLevel());
        }
    }

    public void displayRoute(Context context, String restBaseAddress, RouteDefinition routeDefinition, LocMapViewListener callback) {


        this.callback = callback;
        this.calculatingRoute = true;
        // Runs the request through RouteServices with this object as listener; the outcome arrives
        // in onRouteServiceFinished.
        RouteServices routeServices = new RouteServices(context, restBaseAddress, routeDefinition, this);
        routeServices.execute();

    }

    /**
     * Loads a ready route: a non-null route has its GeoJSON set on the source, its layers shown
     * and success reported, while null clears the route, hides the layers and reports failure.
     * callback must be non-null.
     */
    public void displayRoute(Route route, LocMapViewListener callback) {

        this.callback = callback;

        if (route != null) {
            routeSource.setGeoJson(route.getGeoJson());
            this.route = route;

            setRouteVisibility(true);

            this.calculatingRoute = false;

            callback.finishedRouteCalculation(true);

        } else {
            this.route = null;
            setRouteVisibility(false);

            callback.finishedRouteCalculation(false);
        }
    }

    /**
     * All three layers switch together; their data and filters are left as they are.
     */
    private void setRouteVisibility(boolean visible) {
        if (visible) {
            this.lineLayer.setProperties(visibility(Property.VISIBLE));
            this.arrowLayer.setProperties(visibility(Property.VISIBLE));
            this.iconLayer.setProperties(visibility(Property.VISIBLE));
        } else {
            this.lineLayer.setProperties(visibility(Property.NONE));
            this.arrowLayer.setProperties(visibility(Property.NONE));
            this.iconLayer.setProperties(visibility(Property.NONE));
        }
    }

    /**
     * Any exception while building the route, for example a missing Duration, Steps, GeoJson or
     * StartLocation, clears the route, hides the route layers and reports failure. The map source
     * is left as it was.
     */
    @Override
    public void onRouteServiceFinished(RouteGeoJsonObject geoJsonRoute) {

        try {
            Route result = new Route();
            result.setDuration(geoJsonRoute.duration.value);
            result.setDurationText(geoJsonRoute.duration.text);
            result.setValid(geoJsonRoute.valid);
            result.setSteps(geoJsonRoute.steps);
            result.setGeoJson(geoJsonRoute.geoJson.toString());
            result.setNumberSteps(geoJsonRoute.steps.length);
            // A route built here starts at step 0, with currentLevel taken from the response's
            // start location rather than from step 0.
            result.setCurrentStep(0);
            result.setCurrentLevel(geoJsonRoute.startLocation.level);

            this.routeSource.setGeoJson(result.getGeoJson());

            this.route = result;

            setRouteVisibility(true);

            this.calculatingRoute = false;

            this.callback.finishedRouteCalculation(true);

        } catch (Exception e) {
            this.route = null;
            setRouteVisibility(false);
            this.calculatingRoute = false;

            this.callback.finishedRouteCalculation(false);
        }
    }

    /**
     * Hides the layers and drops the route; the source keeps its GeoJSON and calculatingRoute is
     * unchanged.
     */
    public void removeRoute() {
        setRouteVisibility(false);
        route = null;
    }

    /**
     * Setzen des aktuellen Levels
     */
    public void updateLevel(int level) {
        locMap.triggerLevelUpdate(level);
    }

    public Route getRoute() {
        return this.route;
    }

    /**
     * Replaces the route without touching the source, layers or filters.
     */
    public void setRoute(Route route) {
        this.route = route;
    }

    /**
     * Both this and getInstruction need a loaded route and read from its current step.
     */
    public String getDistance() {
        return route.getDistance();
    }

    public String getInstruction() {
        return route.getInstructions();
    }

    @Override
    public boolean isCalculatingRoute() {
        return calculatingRoute;
    }

    @Override
    public void setCalculatingRoute(boolean calculatingRoute) {
        this.calculatingRoute = calculatingRoute;
    }
}
