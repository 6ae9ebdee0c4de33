/*
 * Displays a route on a LocMapView and keeps a step player in sync while the user walks it.
 * onCreate reads the destination name and start flag from the intent, then sets up the title bar
 * and the map. The map's onReady callback displays the serialized Route from the intent. Once the
 * calculation finishes, the last step's text is patched, tracking starts or the camera moves to
 * the current step, and RoutePlayerCtrl is initialised. Each onResume registers for location
 * updates and starts a fresh RouteSyncThread, which reports step switches, recalculations and
 * arrival. onPause undoes both.
 */
package ch.sbb.oevnavi.route.routing;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.calterix.com.library.LocMapView;
import android.calterix.com.library.LocMapViewListener;
import android.calterix.com.library.mapbox.map.routeManager.Route;
import android.calterix.com.library.mapbox.map.routeManager.Step;
import android.calterix.com.library.mapbox.routing_help.RouteSyncThread;
import android.calterix.com.library.mapbox.routing_help.RouteThreadListener;
import android.calterix.com.library.mapbox.webservices.Services.route.RouteDefinition;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppLocation;
import ch.sbb.oevnavi.data.AppStrings;
import ch.sbb.oevnavi.data.Consts;
import ch.sbb.oevnavi.general.TitleBarController;
import ch.sbb.oevnavi.general.TitleBarDelegate;
import ch.sbb.oevnavi.location.ISBBLocationProviderListener;
import ch.sbb.oevnavi.location.SBBLocation;
import ch.sbb.oevnavi.location.SBBLocationProvider;
import ch.sbb.oevnavi.location.SBBLocationTool;
import ch.sbb.oevnavi.tagging.ATITracker;
import ch.sbb.oevnavi.tagging.ATITrackerActivity;

import com.mapbox.geojson.Feature;
import com.splunk.mint.Mint;

public class RouteActivity extends ATITrackerActivity implements TitleBarDelegate, ISBBLocationProviderListener, LocMapViewListener, RouteThreadListener {

    /**
     * Stays true until tracking has been switched on automatically once. This happens either from
     * a known last user location or from the first received position.
     */
    private boolean waitingForFirstPosition = true;

    private TitleBarController titleBarController;
    private LocMapView locMapView;
    private RouteSyncThread routeSyncThread;
    private View layoutResumeNavi;
    private RoutePlayerCtrl routePlayerController;
    /**
     * Set in onReady and used later by recalcRoute when a new route definition is requested.
     */
    private String apiKey;
    private String destinationName;
    /**
     * Filled from getBooleanExtra with default false, so it is non-null after onCreate and safe to
     * unbox in finishedRouteCalculation.
     */
    private Boolean isStartPosUserPos;
    /**
     * Set by recalcRoute and reset by every finishedRouteCalculation, so the "recalculated" toast
     * appears only for results that follow a recalculation.
     */
    private boolean routeRecentlyRecalced = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route);

        Mint.initAndStartSession(this.getApplication(), "YOUR_MINT_API_KEY");

        TextView labelResumeNavi = (TextView) findViewById(R.id.labelResumeNavi);
        labelResumeNavi.setText(AppStrings.getLCIDString(this, "ROUTE.RESUMENAV"));

        View viewTitleBar = findViewById(R.id.titleBarCtrl);
        titleBarController = new TitleBarController(viewTitleBar, this);
        titleBarController.setDelegate(this);

        String title = AppStrings.getLCIDString(this, "ROUTE.TITLE");

        destinationName = getIntent().getStringExtra("DESTNAME");

        // The localized title contains a [NAME] placeholder. The same placeholder is later
        // replaced in the final step's instructions.
        title = title.replace("[NAME]", destinationName);

        titleBarController.setTitle(title);

        isStartPosUserPos = getIntent().getBooleanExtra("ISSTARTPOSUSERPOS", false);

        String apiKEy = AppLocation.getInstance(this).info.getProperty("APIKEY");
        locMapView = (LocMapView)findViewById(R.id.routingLocMapViewRoute);
        // Passes this activity as context and as listener. The map signals readiness through
        // onReady, where the route is actually displayed.
        locMapView.init(this, this, this, Consts.MAP_STYLE_ID, apiKEy, true);

        taggingTitle = "Navigation";
        screen = ATITracker.addScreenWithName(taggingTitle);

        // reportFullyDrawn is only called on KitKat and newer.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            reportFullyDrawn();
        }

        // Only looked up here. The player is initialised in finishedRouteCalculation, because it
        // builds its pages from the route's steps.
        routePlayerController = (RoutePlayerCtrl)findViewById(R.id.routePlayerCtrl);

        sendScreenTaggingEvent();
    }


    private void sendScreenTaggingEvent() {
        // STATIONIDS is semicolon-separated and only the first entry is tagged, e.g. "A;B" gives
        // "A".
        String stationID = AppLocation.getInstance(this).info.getProperty("STATIONIDS").split(";")[0];

        ATITracker.addChapterToScreen(screen, "Bahnhof", stationID, "Navigation");
        ATITracker.addCustomVariableToScreen(screen, ATITracker.TaggingTypes.CurrentScreen, taggingTitle);
        ATITracker.sendScreen(screen);
    }

    protected void onResumeRoute() {
        // Turning tracking back on leads to onTrackingModeChanged(true), which hides the resume
        // banner.
        locMapView.setTrackingActive(true);
    }

    /**
     * Starts this activity with a slide-in animation. Each extra is only added when non-null, so
     * missing values are read back as null, or as false for ISSTARTPOSUSERPOS.
     */
    public static void show(Context context, RouteDefinition rd, Route route, String destinationName, Boolean isStartPosUserPos) {
        Intent intent = new Intent(context, RouteActivity.class);

        if (rd != null) { intent.putExtra("ROUTEDEFINITION", rd); }
        if (route != null) { intent.putExtra("ROUTE", route); }
        if (destinationName != null) { intent.putExtra("DESTNAME", destinationName); }
        if (isStartPosUserPos != null ) { intent.putExtra("ISSTARTPOSUSERPOS", isStartPosUserPos); }


        ActivityOptions options = ActivityOptions.makeCustomAnimation(context, R.anim.slide_in_left, 0);
        context.startActivity(intent, options.toBundle());
    }

    private void updateCurrentLocation() {
        SBBLocation userLocation = SBBLocationProvider.getInstance(this).getCurrentLocation();

        // Nothing happens until the provider has a location.
        if (userLocation == null) {
            return;
        }

        if (userLocation.isOnSite(this)) {
        } else {
        }
    }

    // TitleBar delegate
    @Override
    public void onTitleBarBackClicked() {
        finish();
        // Runs after finish() so the exit uses the slide-out animation instead of the default.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
    // Maps

    @Override
    public void onStart() {
        super.onStart();

        if (this.locMapView != null) {
            locMapView.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (locMapView != null) {
            locMapView.onResume();
        }

        updateCurrentLocation();

        // register for location updates
        SBBLocationProvider locationProvider = SBBLocationProvider.getInstance(this);
        // Added on every resume and removed on every pause, so the listener is only registered
        // while the activity is in the foreground.
        locationProvider.addListener(this);

        // A new thread is built on each resume because onPause cleans up and drops the previous
        // one.
        routeSyncThread = new RouteSyncThread(this, this.locMapView, this, new SBBLocationValidator(this));
        routeSyncThread.start();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (locMapView != null) {
            locMapView.onPause();
        }

        SBBLocationProvider locationProvider = SBBLocationProvider.getInstance(this);
        locationProvider.removeListener(this);

        if(routeSyncThread != null) {
            // Cleaning up and nulling the field keeps a later pause from touching a finished
            // thread.
            routeSyncThread.cleanUp();
            routeSyncThread = null;
        }
    }

    @Override
    public void onStop() { super.onStop(); if (locMapView != null) { locMapView.onStop(); } }

    @Override
    public void onLowMemory() { super.onLowMemory(); if (locMapView != null) { locMapView.onLowMemory(); } }

    @Override
    protected void onDestroy() { super.onDestroy(); if (locMapView != null) { locMapView.onDestroy(); } }

    @Override
    protected void onSaveInstanceState(Bundle outState) { super.onSaveInstanceState(outState); if (locMapView != null) { locMapView.onSaveInstanceState(outState); }
    }

    //ISBBLocationProviderListener
    @Override
    public void onLocationChanged(SBBLocation userLocation) {
        updateCurrentLocation();
    }

    @Override
    public void initializationFailed() {}

    @Override
    public void onDestinationReached() {

        try {
            // The callback may arrive off the UI thread, so the toast is posted to it. Any
            // exception while posting is only printed.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(RouteActivity.this,
                            AppStrings.getLCIDString(RouteActivity.this, "ROUTE.DESTINATION_ARRIVED"),
                            Toast.LENGTH_LONG).show();
                }
            });
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void switchSelectedStep(final int stepId) {

        // Skips the update when the map is already on that step, so the player is not set to the
        // step it already shows.
        if (locMapView.getCurrentStepId() != stepId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    routePlayerController.setStep(stepId);
                }
            });
        }
    }

    @Override
    public void recalcRoute(final double userLat, final double userLon, final int userLevel) {
        final RouteActivity context = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reuses the route definition passed in the intent and replaces its start with the
                // user's latitude, longitude and level. displayRoute then reports back through
                // finishedRouteCalculation.
                RouteDefinition routeDefinition = (RouteDefinition)getIntent().getSerializableExtra("ROUTEDEFINITION");
                routeDefinition.setStartLat(userLat);
                routeDefinition.setStartLon(userLon);
                routeDefinition.setStartLevel(userLevel);
                locMapView.displayRoute(context, apiKey, routeDefinition, context);

            }
        });
        // Marks the next calculation result as a recalculation so it shows the "recalculated"
        // toast.
        routeRecentlyRecalced = true;
    }

    @Override
    public void finishedRouteCalculation(boolean success) {

        if (success) {
            if (routeRecentlyRecalced) {
                Toast.makeText(RouteActivity.this,
                        AppStrings.getLCIDString(RouteActivity.this, "ROUTE.RECALCED"),
                        Toast.LENGTH_LONG).show();
            }

            Route route = locMapView.getRoute();
            Step[] steps = route.getSteps();
            // Fills the destination into the last step. Example: "Walk to [NAME]" with destination
            // "Platform 7" becomes "Walk to Platform 7".
            Step finalStep = steps[steps.length - 1];
            finalStep.instructions = finalStep.instructions.replace("[NAME]", destinationName);

            // When the route starts at the user's position, tracking starts now only if the map
            // already knows the user location. Otherwise positionReceived starts it on the first
            // fix.
            if (isStartPosUserPos) {
                // wait for first location positioning
                if (locMapView.getLastUserLocation() != null) {

                    waitingForFirstPosition = false;
                    locMapView.setTrackingActive(true);
                }
            }
            else {
                locMapView.animateToCurrentStep();
            }
            // The route is now available, so the player can build one page and one list row per
            // step.
            routePlayerController.init(locMapView);
        }
        else {
            Toast.makeText(RouteActivity.this,
                    AppStrings.getLCIDString(RouteActivity.this, "HINT.ROUTECALC_FAILED"),
                    Toast.LENGTH_LONG).show();
        }
        // Reset on both success and failure so a later, unrelated result shows no "recalculated"
        // toast.
        routeRecentlyRecalced = false;

    }

    @Override
    public void onReady() {

        // Hides the library's own tracking button and shows the resume banner, which serves as the
        // way back into tracking. Zoom is capped at 19.
        this.locMapView.setTrackingButtonVisibility(false);
        this.updateTrackingMode(false);
        this.locMapView.setMaxZoomPreference(19.0f);

        layoutResumeNavi = findViewById(R.id.layoutResumeNavi);
        layoutResumeNavi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onResumeRoute();
            }
        });

        // The precomputed route from the intent is displayed without a new calculation. Completion
        // still comes back through finishedRouteCalculation.
        Route route = (Route)getIntent().getSerializableExtra("ROUTE");
        apiKey = AppLocation.getInstance(this).info.getProperty("APIKEY");
        locMapView.displayRoute(route, this);
    }

    @Override
    public void onTrackingModeChanged(boolean isEnabled) {
        this.updateTrackingMode(isEnabled);
    }

    private void updateTrackingMode(boolean isEnabled) {
        // The banner is found only in onReady, so calls made before then do nothing. Afterwards it
        // is shown exactly while tracking is off.
        if (layoutResumeNavi != null) {
            if (isEnabled) {
                layoutResumeNavi.setVisibility(View.GONE);
            } else {
                layoutResumeNavi.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void positionReceived(double watchLat, double watchLon, int watchLevel) {
        // Switches tracking on automatically only once, then leaves it to the user.
        if (waitingForFirstPosition) {
            locMapView.setTrackingActive(true);
            waitingForFirstPosition = false;
        }


    }

    @Override
    public boolean isTrackingAllowed() {
        // Tracking is only allowed while SBBLocationTool reports the user inside the location.
        return SBBLocationTool.isInLocation(this);
    }

    @Override
    public void onOrientationChanged(double newOrientation) {

    }

    @Override
    public boolean poiClicked(Feature feature) {
        return false;
    }

    @Override
    public void poisDeselected() {

    }

}
