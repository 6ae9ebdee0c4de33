/*
 * Lets the user pick a start and a destination on a map screen, asks the map view to compute a
 * walking route between them, and hands the result to RouteActivity for navigation. onCreate reads
 * the start, destination and optional destination item from the launching intent and starts map
 * initialisation. The map's onReady callback binds the views, sets mapReady and runs the first
 * calcRoute. calcRoute either shows a hint saying what is missing or requests a route, whose
 * outcome arrives in finishedRouteCalculation and fills the travel times of the ChooseRouteMode
 * view. Changing the route kind, or picking a new start or destination through onActivityResult,
 * recalculates.
 */
package ch.sbb.oevnavi.route.choose;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.calterix.com.library.LocMapView;
import android.calterix.com.library.LocMapViewListener;
import android.calterix.com.library.mapbox.webservices.Services.route.RouteDefinition;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppLocation;
import ch.sbb.oevnavi.data.AppStrings;
import ch.sbb.oevnavi.data.Consts;
import ch.sbb.oevnavi.data.NamedGeoPoint;
import ch.sbb.oevnavi.data.PosSource;
import ch.sbb.oevnavi.general.ConnectionCheck;
import ch.sbb.oevnavi.general.IConnectionCheck;
import ch.sbb.oevnavi.general.TitleBarController;
import ch.sbb.oevnavi.general.TitleBarDelegate;
import ch.sbb.oevnavi.location.SBBLocationProvider;
import ch.sbb.oevnavi.location.SBBLocationTool;
import ch.sbb.oevnavi.route.routing.RouteActivity;
import ch.sbb.oevnavi.station.LocationHomeActivity;
import ch.sbb.oevnavi.tagging.ATITracker;
import ch.sbb.oevnavi.tagging.ATITrackerActivity;
import ch.sbb.oevnavi.walkingtime.WalkingTimeCalculator;

import com.calterix.geoitems.GeoItem;
import com.calterix.geoitems.GeoPosItem;
import com.mapbox.geojson.Feature;
import com.splunk.mint.Mint;

import java.util.Locale;

public class ChooseLocRouteActivity extends ATITrackerActivity implements TitleBarDelegate, IConnectionCheck, ChooseRouteMode.IModeListener, LocMapViewListener {

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns the most recently created
     * screen while it is alive.
     */
    private static ChooseLocRouteActivity instance;
    private ChooseRouteStartDest destCtrl;
    /**
     * Set from the DEST extra in onCreate or from a pick in onActivityResult; calcRoute asks for a
     * destination while it is null.
     */
    private NamedGeoPoint dest;
    /**
     * Only set when the screen was opened from a geo item, and cleared when a destination is
     * picked by hand; with an automatic start its WALKING_TIME property supplies the travel time.
     */
    private GeoItem destItem;
    private TextView labelHint;
    private RelativeLayout layoutHint;
    private ProgressBar progressBar;
    private ChooseRouteStartDest startCtrl;
    /**
     * From the START extra, else the current location, which may be null; a posSource of Auto
     * marks it as the current position and enables the connection and on-site checks in calcRoute.
     */
    private NamedGeoPoint start;
    private GeoItem startItem;
    private TitleBarController titleBarController;
    private ChooseRouteMode chooseRouteMode;
    private LocMapView locMapView;
    private String apiKey;
    /**
     * Latest message from returnPing; calcRoute treats any non-empty value as a connectivity
     * problem for an automatic start.
     */
    private String resultConnectionCheck = "";
    /**
     * Success flags of the latest calculation, stored by setTravelTimes.
     */
    private ChoouseRouteCalcInfo lastResult;
    private boolean active = true;
    /**
     * Stays false until onReady, so calcRoute does nothing before the views it uses are bound.
     */
    private boolean mapReady = false;
    private ConnectionCheck connectionCheck;
    private View layoutStartChosenRoute;

    /**
     * Map listener callback for the map view initialised in onCreate; the view binding happens
     * here rather than earlier because calcRoute needs both the views and the ready map.
     */
    @Override
    public void onReady() {

        locMapView.setMaxZoomPreference(19.0F);

        // A destination already set is kept; the extras are read again only when none is set.
        if (dest == null) {
            dest = (NamedGeoPoint) getIntent().getSerializableExtra("DEST");
            destItem = (GeoItem)getIntent().getSerializableExtra("GEOITEM");
        }

        chooseRouteMode = (ChooseRouteMode)findViewById(R.id.chooseRouteMode);
        // Both kinds start as not calculated, which ChooseRouteMode shows as -1 until a route
        // succeeds.
        chooseRouteMode.setMinutes(ChooseRouteMode.KIND_ACCESS, false, 0);
        chooseRouteMode.setMinutes(ChooseRouteMode.KIND_NORMAL, false, 0);
        // The listener is attached after the view's own initial setMode in onFinishInflate, so
        // inflation triggers no calcRoute.
        chooseRouteMode.setModeListener(this);

        View ctrlView = findViewById(R.id.titleBarCtrl);
        titleBarController = new TitleBarController(ctrlView, this);
        titleBarController.setDelegate(this);

        String s = AppStrings.getLCIDString(this, "CHOOSEROUTE.TITLE");
        titleBarController.setTitle(s);

        taggingTitle = "Routenplanung";

        ((TextView)findViewById(R.id.labelStartNavi)).setText(AppStrings.getLCIDString(this, "ROUTE.STARTNAV"));

        startCtrl = (ChooseRouteStartDest)findViewById(R.id.startCtrl);
        startCtrl.setMode(ChooseRouteStartDest.MODE_START);
        startCtrl.setSelection(start);

        destCtrl = (ChooseRouteStartDest)findViewById(R.id.destCtrl);
        destCtrl.setMode(ChooseRouteStartDest.MODE_DEST);
        destCtrl.setSelection(dest);

        layoutHint = (RelativeLayout)findViewById(R.id.layoutHint);
        labelHint = (TextView)findViewById(R.id.labelHintChooseRoute);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);


        layoutStartChosenRoute = findViewById(R.id.layoutStartChosenRoute);
        layoutStartChosenRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onStartRoute();
            }
        });

        // The start button stays hidden until finishedRouteCalculation reports success.
        setDisplayRouteStart(false);

        // consume clicks so the map underneath does not receive them
        findViewById(R.id.layoutMapBlocker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });


        //-----------------------------
        //TAGGING
        screen = ATITracker.addScreenWithName(taggingTitle);
        // reportFullyDrawn only exists from API level 19 (KITKAT), hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            reportFullyDrawn();

        sendScreenTaggingEvent();
        // mapReady must become true before calcRoute, otherwise calcRoute returns at its first
        // check.
        mapReady = true;
        calcRoute();
    }

    /**
     * Returns null before the first onCreate and after that screen is destroyed.
     */
    public static Context getInstance() {
        return instance;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choose_route);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

        Mint.initAndStartSession(this.getApplication(), "YOUR_MINT_APP_KEY");

        instance = this;


        AppLocation locationData = AppLocation.getInstance(this);

        // An explicit START extra wins; otherwise the current location is used, and a null there
        // makes calcRoute ask for a start.
        if (getIntent().getSerializableExtra("START")!=null) {
            start = (NamedGeoPoint)getIntent().getSerializableExtra("START");
        }
        else {
            start = SBBLocationProvider.getInstance(this).getCurrentLocationAsNamedGeoPoint();
        }

        dest = (NamedGeoPoint) getIntent().getSerializableExtra("DEST");
        destItem = (GeoItem)getIntent().getSerializableExtra("GEOITEM");


        startCtrl = (ChooseRouteStartDest)findViewById(R.id.startCtrl);
        startCtrl.setMode(ChooseRouteStartDest.MODE_START);
        startCtrl.setSelection(start);

        destCtrl = (ChooseRouteStartDest)findViewById(R.id.destCtrl);
        destCtrl.setMode(ChooseRouteStartDest.MODE_DEST);
        destCtrl.setSelection(dest);


        // The same key is used for map initialisation here and for route requests in calcRoute.
        apiKey = locationData.info.getProperty("APIKEY");

        locMapView = (LocMapView) findViewById(R.id.locMapViewChooseRoute);
        // The activity is passed as listener, so onReady and the other map callbacks arrive here.
        locMapView.init(this, this, this, Consts.MAP_STYLE_ID, apiKey, false);
    }


    /**
     * Checks run in a fixed order and the first one that fails shows its hint and stops: missing
     * start, missing destination, connection problem for an automatic start, automatic start
     * outside the location. Times are reset and the start button hidden first, so a stale route
     * can never be started while a new one is pending.
     */
    private void calcRoute() {

        if (!mapReady)
            return;

        chooseRouteMode.setMinutes(ChooseRouteMode.KIND_ACCESS, false, 0);
        chooseRouteMode.setMinutes(ChooseRouteMode.KIND_NORMAL, false, 0);

        setDisplayRouteStart(false);

        if (start == null) {
            setHint(AppStrings.getLCIDString(this, "HINT.CHOOSE_START"), false);
            return;
        } else if (dest == null) {
            setHint(AppStrings.getLCIDString(this, "HINT.CHOOSE_DEST"), false);
            return;
        }

        // A connection message only blocks a route whose start is the current position; a start
        // picked by hand ignores it.
        if (start.posSource == PosSource.Auto) {
            // start selected, check for connectivity issues
            if (resultConnectionCheck.length() != 0) {
                setHint(resultConnectionCheck, false);
                return;
            }
        }

        if (SBBLocationTool.isInLocation(this) == false && start.posSource == PosSource.Auto) {
            setHint(AppStrings.getLCIDString(this, "HINT.NOT_ON_SITE"), false);
            return;
        }


        if (locMapView == null)
            return;


        // Example: start and destination both Auto while on site, so no route is requested; the
        // old route is removed and the map centres on the start with a marker at zoom 19, the same
        // cap set in onReady.
        if (SBBLocationTool.isInLocation(this) && start.posSource == PosSource.Auto && dest.posSource == PosSource.Auto) {

            locMapView.removeRoute();
            // both auto-selected (means in location anyway), just pan the map to current location
            locMapView.putMarker(start.latitude, start.longitude, start.level, "Your position");
            locMapView.animateTo(start.latitude,start.longitude,start.level,19.0F);

            setHint("", false);
            return;
        }



        // The progress bar stays visible until finishedRouteCalculation replaces this hint.
        setHint(AppStrings.getLCIDString(this, "HINT.CALCULATING_ROUTE"), true);

        RouteDefinition routeDefinition = createRouteData();

        // The result arrives asynchronously in finishedRouteCalculation, since this activity is
        // passed as the listener.
        locMapView.displayRoute(this, apiKey, routeDefinition, this);
    }

    @Override
    public void finishedRouteCalculation(boolean successfull) {

        if (successfull) {
            // success
            setHint("", false);
            setDisplayRouteStart(true);
            locMapView.animateToRouteOverview();

            ChoouseRouteCalcInfo info = new ChoouseRouteCalcInfo();
            info.successfullyNormal = true;
            info.successfullyAccessibility = true;
            setTravelTimes(info);

        }

        else{
            setDisplayRouteStart(false);
            setHint(AppStrings.getLCIDString(this, "HINT.ROUTECALC_FAILED"), false);
        }
    }

    private RouteDefinition createRouteData() {

        // Any mode other than KIND_NORMAL, in practice KIND_ACCESS, requests an accessible route;
        // the language is the default locale's code, such as "de".
        boolean accessibleRoute = (this.chooseRouteMode.getMode()!=ChooseRouteMode.KIND_NORMAL);
        RouteDefinition routeData = new RouteDefinition(start.latitude, start.longitude, start.level, dest.latitude, dest.longitude, dest.level, Locale.getDefault().getLanguage(), accessibleRoute);
        return routeData;
    }


    /**
     * The tagged station is the first entry of the semicolon-separated STATIONIDS property, so
     * "A;B" tags "A".
     */
    private void sendScreenTaggingEvent() {
        AppLocation locationData = AppLocation.getInstance(this);
        String taggingSta = locationData.info.getProperty("STATIONIDS").split(";")[0];

        screen = ATITracker.addScreenWithName(taggingTitle);

        //-------------
        //TAGGING
        ATITracker.addCustomVariableToScreen(screen, ATITracker.TaggingTypes.CurrentScreen, taggingTitle);
        ATITracker.addChapterToScreen(screen, "Bahnhof", taggingSta, taggingTitle);
        ATITracker.sendScreen(screen);
    }


    /**
     * Only reachable through the start button, which is shown only after a successful calculation,
     * so start and dest are set; the route already drawn on the map is passed on together with
     * whether it begins at the current position.
     */
    private void onStartRoute() {
        ATITracker.startLoadTimeMeasurement();

        RouteDefinition routeDefinition = createRouteData();

        Boolean startAtCurrent = start.posSource == PosSource.Auto;

        RouteActivity.show(this, routeDefinition, locMapView.getRoute(), dest.displayName, startAtCurrent);
   }

    private void setDisplayRouteStart(boolean active) {
        if (active)
            layoutStartChosenRoute.setVisibility(View.VISIBLE);
        else
            layoutStartChosenRoute.setVisibility(View.GONE);
    }


    /**
     * A null or empty hint hides the hint box; the progress bar is set independently, so both can
     * be switched off in one call.
     */
    private void setHint(String hint, boolean showProgress) {

        if (hint == null || hint.length() == 0)
            layoutHint.setVisibility(View.GONE);
        else {
            labelHint.setText(hint);
            layoutHint.setVisibility(View.VISIBLE);
        }

        if (showProgress)
            progressBar.setVisibility(View.VISIBLE);
        else
            progressBar.setVisibility(View.GONE);

    }

    @Override
    public void onTitleBarBackClicked() {
        // The transition override comes after finish so the closing screen slides out.
        finish();

        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }


    /**
     * Only the destination is passed; onCreate then falls back to the current location for the
     * start.
     */
    public static void show(Context context, NamedGeoPoint dest) {
        Intent intent = new Intent(context, ChooseLocRouteActivity.class);

        if (dest != null)
            intent.putExtra("DEST", dest);

        context.startActivity(intent);
    }

    /**
     * The start is the current location captured at launch; GEOITEM is only added together with a
     * destination, so setTravelTimes can read its WALKING_TIME property.
     */
    public static void show(Context context, GeoItem destItem) {
        SBBLocationProvider locProvider = SBBLocationProvider.getInstance(context);
        NamedGeoPoint pos = locProvider.getCurrentLocationAsNamedGeoPoint();

        NamedGeoPoint dest = null;

        if (destItem != null)
            dest = new NamedGeoPoint((GeoPosItem) destItem);

        Intent intent = new Intent(context, ChooseLocRouteActivity.class);
        if (dest != null)
           intent.putExtra("DEST", dest);
        if (pos != null)
            intent.putExtra("START", pos);

        if (dest != null)
            intent.putExtra("GEOITEM", destItem);

        // An exit animation id of 0 leaves the calling screen without an animation.
        context.startActivity(intent, ActivityOptions.makeCustomAnimation(context, R.anim.slide_in_left, 0).toBundle());
    }

    /**
     * No GEOITEM is passed here, so travel times are estimated from the distance between the two
     * points.
     */
    public static void show(LocationHomeActivity context, GeoItem startItem, GeoItem destItem) {
        NamedGeoPoint dest = null;
        NamedGeoPoint start = null;

        if (destItem != null)
            dest = new NamedGeoPoint((GeoPosItem) destItem);

        if (startItem != null)
            start = new NamedGeoPoint((GeoPosItem)startItem);

        Intent intent = new Intent(context, ChooseLocRouteActivity.class);
        if (dest != null)
        intent.putExtra("DEST", dest);
        if (start != null)
            intent.putExtra("START", start);

        context.startActivity(intent,ActivityOptions.makeCustomAnimation(context, R.anim.slide_in_left, 0).toBundle());
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without a RESULT extra is ignored; a request code that is neither MODE_START
        // nor MODE_DEST updates no field but still recalculates.
        if (data==null)
            return;

        if (data.getSerializableExtra("RESULT")!=null) {
            NamedGeoPoint point = (NamedGeoPoint)data.getSerializableExtra("RESULT");

            // request code 1 picks the start, 2 picks the destination
            if (requestCode == ChooseRouteStartDest.MODE_START) {
                start = point;
                startCtrl.setSelection(start);
            }
            else if (requestCode == ChooseRouteStartDest.MODE_DEST) {
                dest = point;
                // Cleared so the old item's WALKING_TIME is not used for the new destination.
                destItem = null;
                destCtrl.setSelection(dest);
            }

            calcRoute();
        }

    }


    @Override
    public void initializationFailed() {
    }


    @Override
    public boolean isTrackingAllowed() {
        return false;
    }

    @Override
    public void onTrackingModeChanged(boolean b) {}

    @Override
    public boolean poiClicked(Feature feature) {
        return false;
    }

    @Override
    public void poisDeselected() {
    }

    @Override
    public void positionReceived(double v, double v1, int i) {
    }



    /**
     * Accessible time is always the regular time multiplied by factorToPlanner. Example:
     * WALKING_TIME "300" gives 300 s regular and 390 s accessible. If neither branch applies,
     * empty strings and 0 minutes are passed to the view.
     */
    private void setTravelTimes(ChoouseRouteCalcInfo info) {

        double factorToPlanner = 1.3;

        int minutesRegular = 0;
        String timeRegular = "";

        int minutesAccessible = 0;
        String timeAccessible ="";

        //-------------------------------------------------------------------------------------------------
        // FIRST CASE : user selected start pos 'auto' (current position)

        if (start.posSource==PosSource.Auto && destItem != null) {

            // The property holds seconds as text; Math.round on a float already returns an int.
            float seconds = Float.parseFloat(destItem.getProperty("WALKING_TIME"));
            timeRegular = WalkingTimeCalculator.formatWalkingTimeFromSec(Math.round(seconds));
            minutesRegular = WalkingTimeCalculator.formatWalkingTimeFromSecWithoutMin(Math.round(seconds));

            // Math.round on a double returns a long, hence the int casts below.
            double secondsAccessDouble = seconds*factorToPlanner;
            timeAccessible = WalkingTimeCalculator.formatWalkingTimeFromSec((int) Math.round(secondsAccessDouble));
            minutesAccessible = WalkingTimeCalculator.formatWalkingTimeFromSecWithoutMin((int) Math.round(secondsAccessDouble));

        }


        //-------------------------------------------------------------------------------------------------
        // SECOND CASE : estimate from the distance between start and destination

        else if (start!=null && start.posSource!=null){
            // Seconds come from the distance in metres through WalkingTimeCalculator, then the
            // same factor is applied.
            double distanceMeters = start.getDistanceInMeters(dest);
            double normal = WalkingTimeCalculator.getWalkingTimeInSecsForDistanceInMeters(distanceMeters);
            timeRegular = WalkingTimeCalculator.formatWalkingTimeFromSec((int)Math.round(normal));
            minutesRegular = WalkingTimeCalculator.formatWalkingTimeFromSecWithoutMin((int)Math.round(normal));
            double accessible = normal*factorToPlanner;
            timeAccessible = WalkingTimeCalculator.formatWalkingTimeFromSec((int)Math.round(accessible));
            minutesAccessible = WalkingTimeCalculator.formatWalkingTimeFromSecWithoutMin((int)Math.round(accessible));
        }

        lastResult = info;

        //UPDATE CHOOSE ROUTE MODE TITLE / TIMES
        chooseRouteMode.setMinutes(ChooseRouteMode.KIND_NORMAL, lastResult.successfullyNormal, timeRegular, minutesRegular);
        chooseRouteMode.setMinutes(ChooseRouteMode.KIND_ACCESS, lastResult.successfullyAccessibility, timeAccessible, minutesAccessible);
    }

    @Override
    protected void onResume() {
        super.onResume();

        this.active = true;

        if(locMapView!=null) {
            locMapView.onResume();
        }

        // A fresh check is started on every resume; its messages reach returnPing.
        this.connectionCheck = new ConnectionCheck(this, this);
        this.connectionCheck.start();

    }

    @Override
    protected void onPause() {
        super.onPause();
        this.active = false;

        if(locMapView!=null) {
            locMapView.onPause();
        }

        if (this.connectionCheck!=null) {
            this.connectionCheck.cleanUp();
            // Nulled after cleanup so that onStop following onPause does not clean up a second
            // time.
            this.connectionCheck = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.active = true;

        if(locMapView!=null) {
            locMapView.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.active = false;

        if(locMapView!=null) {
            locMapView.onStop();
        }
        if (this.connectionCheck!=null) {
            this.connectionCheck.cleanUp();
            this.connectionCheck = null;
        }
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();

        if(locMapView!=null) {
            locMapView.onLowMemory();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cleared only if no newer screen has replaced the reference in the meantime.
        if (instance == this)
            instance = null;
        if(locMapView!=null) {
            locMapView.onDestroy();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if(locMapView!=null) {
            locMapView.onSaveInstanceState(outState);
        }
    }


    @Override
    public void returnPing(String anErrorMessage) {
        // An identical message, ignoring case, is skipped; a new value takes effect only at the
        // next calcRoute, not immediately.
        if (resultConnectionCheck.equalsIgnoreCase(anErrorMessage))
            return;

        resultConnectionCheck = anErrorMessage;
    }

    /**
     * Called on every setMode, including a re-selection of the same kind, so each tap
     * recalculates.
     */
    @Override
    public void onRouteKindChanged(int mode) {
        calcRoute();
    }
}
