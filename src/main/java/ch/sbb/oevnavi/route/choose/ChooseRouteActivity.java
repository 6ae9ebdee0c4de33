/*
 * Lets the user pick a start and a destination, computes a normal and an accessible walking route
 * between them in the background, draws the chosen one on a map and hands it to the navigation
 * screen. onCreate reads the START, DEST and GEOITEM intent extras, builds the views and overlays,
 * and then calls calcRoute. calcRoute checks its inputs and starts a ChoouseRouteCalcThread, whose
 * result comes back through onRouteCaled. That method fills in the walking-time estimates, and
 * applyRoute then shows the route for the currently selected mode. A new start or destination from
 * onActivityResult, or a change in connection state from returnPing, starts the calculation again;
 * the active and recalcOnResume flags hold back results that arrive while the screen is paused.
 */
package ch.sbb.oevnavi.route.choose;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppLocation;
import ch.sbb.oevnavi.data.AppStrings;
import ch.sbb.oevnavi.data.NamedGeoPoint;
import ch.sbb.oevnavi.data.PosSource;
import ch.sbb.oevnavi.general.ConnectionCheck;
import ch.sbb.oevnavi.general.IConnectionCheck;
import ch.sbb.oevnavi.general.TitleBarController;
import ch.sbb.oevnavi.general.TitleBarDelegate;
import ch.sbb.oevnavi.location.SBBLocationProvider;
import ch.sbb.oevnavi.location.SBBLocationTool;
import ch.sbb.oevnavi.map.MapOverlayDrawer;
import ch.sbb.oevnavi.map.MapTools;
import ch.sbb.oevnavi.route.data.RouteInstance;
import ch.sbb.oevnavi.route.routing.RouteActivity;
import ch.sbb.oevnavi.route.routing.RouteOverlay;
import ch.sbb.oevnavi.route.routing.RoutePartTools;
import ch.sbb.oevnavi.route.routing.RouteRect;
import ch.sbb.oevnavi.station.LocationHomeActivity;
import ch.sbb.oevnavi.tagging.ATITracker;
import ch.sbb.oevnavi.tagging.ATITrackerActivity;
import ch.sbb.oevnavi.walkingtime.WalkingTimeCalculator;

import com.calterix.geoitems.GeoItem;
import com.calterix.geoitems.GeoPoint;
import com.calterix.geoitems.GeoPosItem;
import com.calterix.map.MapView;
import com.calterix.routes.RouteParts;
import com.calterix.routes.RoutePoints;
import com.calterix.routes.RouteProvider;
import com.splunk.mint.Mint;

import java.util.ArrayList;

public class ChooseRouteActivity extends ATITrackerActivity implements TitleBarDelegate, IConnectionCheck, ChoouseRouteCalcThread.IListener, ChooseRouteMode.IModeListener {

	/**
	 * Set in onCreate to the most recently created activity; getInstance returns it as a plain
	 * Context and is null before any onCreate has run.
	 */
	private static ChooseRouteActivity instance;
	public static Context getInstance() { return instance; }

	private TitleBarController titleBarController;

	private RouteOverlay routeOverlay;

	private NamedGeoPoint start;
	private ChooseRouteStartDest startCtrl;
	private GeoItem startItem;

	private NamedGeoPoint dest;
	private ChooseRouteStartDest destCtrl;
	private GeoItem destItem;

	private TextView labelHint;
	private RelativeLayout layoutHint;
	private ProgressBar progressBar;

	private MapView mapView;
	private ConnectionCheck connectionCheck;
	/**
	 * A non-empty value is the latest connection-check message; calcRoute shows it as the hint and
	 * refuses to route from an automatic start position.
	 */
	private String resultConnectionCheck = "";
	/**
	 * Null until the first result arrives; applyRoute reads it inside a try, so a mode change
	 * before any result leaves success false and shows the failure hint.
	 */
	private ChoouseRouteCalcInfo lastResult;
	private ChooseRouteMode chooseRouteMode;

	private View layoutRouteStart;
	/**
	 * Set only when applyRoute succeeds, and the start button is visible only then, so
	 * onStartRoute always finds it non-null.
	 */
	private RouteProvider lastValidRouteProvider;
	
	private boolean active = true;
	/**
	 * Incremented by each calcRoute; a background result is used only if its captured id still
	 * equals this counter. Example: calcs 1 and 2 start, result 1 arrives after the counter is 2
	 * and is dropped.
	 */
	private int calcCounter = 0;
	/**
	 * Set when a result arrives while the screen is inactive, so onResume runs the calculation
	 * again instead of losing it.
	 */
	private boolean recalcOnResume = false;
	
	private GeoItem justForTesting_GetPOIByName(String name)
	{
		for (GeoItem poi : AppLocation.getInstance(this).pois) {
			if (poi.getProperty("NAME").equalsIgnoreCase(name))
				return poi;
		}
		return null;
	}

	private void justForTesting()
	{
		GeoItem startItem = justForTesting_GetPOIByName("Au Premier");
		if (startItem != null)
			start = new NamedGeoPoint((GeoPosItem)startItem);

		GeoItem destItem = justForTesting_GetPOIByName("Mövenpick");
		if (destItem != null)
			dest = new NamedGeoPoint((GeoPosItem)destItem);
	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_route);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        Mint.initAndStartSession(this.getApplication(), "YOUR_MINT_API_KEY");

		ChooseRouteActivity.instance = this;

		// get start / dest parameter
		if (getIntent().getSerializableExtra("START") != null) {
			this.start = (NamedGeoPoint) getIntent().getSerializableExtra("START");
		} else {
			this.start = SBBLocationProvider.getInstance(this).getCurrentLocationAsNamedGeoPoint();
		}
		// dest may be null when no DEST extra was passed; calcRoute then only asks the user to
		// choose a destination.
		this.dest = (NamedGeoPoint) getIntent().getSerializableExtra("DEST");
		// Only the GeoItem-based show methods supply this; onRouteCaled needs it to read the
		// WALKING_TIME property when the start is automatic.
		this.destItem = (GeoItem)getIntent().getSerializableExtra("GEOITEM");

		AppLocation appLoc = AppLocation.getInstance(this);
		
		this.chooseRouteMode = (ChooseRouteMode)findViewById(R.id.chooseRouteMode);
		// Both mode buttons start disabled with zero minutes until a route result arrives.
		this.chooseRouteMode.setMinutes(ChooseRouteMode.KIND_ACCESS, false, 0);
		this.chooseRouteMode.setMinutes(ChooseRouteMode.KIND_NORMAL, false, 0);
		this.chooseRouteMode.setModeListener(this);

		// setup titlebar
		View titleBarCtrl = findViewById(R.id.titleBarCtrl);
		titleBarController = new TitleBarController(titleBarCtrl, this);
		titleBarController.setDelegate(this);
		String title = AppStrings.getLCIDString(this, "CHOOSEROUTE.TITLE");
		titleBarController.setTitle(title);

		this.taggingTitle = "Routenplanung";
		
		// create map
		String apiKey = appLoc.info.getProperty("APIKEY");
		LinearLayout layoutMap = (LinearLayout)findViewById(R.id.layoutMap);
		this.mapView = new MapView(this, apiKey);
		layoutMap.addView(this.mapView);

		MapTools.animateToMapCentre(this.mapView);

		TextView labelStartNavi = (TextView)findViewById(R.id.labelStartNavi);
		labelStartNavi.setText(AppStrings.getLCIDString(this, "ROUTE.STARTNAV"));
		
		// render start and dest points
		this.startCtrl = (ChooseRouteStartDest)this.findViewById(R.id.startCtrl);
		this.startCtrl.setMode(ChooseRouteStartDest.MODE_START);
		this.startCtrl.setSelection(this.start);

		this.destCtrl = (ChooseRouteStartDest)this.findViewById(R.id.destCtrl);
		this.destCtrl.setMode(ChooseRouteStartDest.MODE_DEST);
		this.destCtrl.setSelection(this.dest);

		this.layoutHint = (RelativeLayout)this.findViewById(R.id.layoutHint);
		this.labelHint = (TextView)this.findViewById(R.id.labelHint);
		this.progressBar = (ProgressBar)this.findViewById(R.id.progressBar);
		// Hides both the hint and the progress bar until calcRoute decides which hint applies.
		setHint("", false);

		this.layoutRouteStart = findViewById(R.id.layoutRouteStart);
		this.layoutRouteStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onStartRoute();
			}
		});
		// The start-navigation button stays hidden until applyRoute has a successful route.
		setDisplayRouteStart(false);

		// render route
		this.routeOverlay = new RouteOverlay(this.mapView);
		this.routeOverlay.setRoute(null);
		
		this.mapView.getOverlays().add(this.routeOverlay);

		// add an overlay so that the poi labels are rendered
		MapOverlayDrawer mapOverlayDrawer = new MapOverlayDrawer(this);
		this.mapView.getOverlays().add(mapOverlayDrawer);

		// add an additional overlay which hides all clicks in the empty areas
		// under the map
		View mapBlocker = findViewById(R.id.layoutMapBlocker);
		mapBlocker.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
			}
		});

		this.screen = ATITracker.addScreenWithName(taggingTitle);

		this.calcRoute();

		// reportFullyDrawn exists only from API level 19, so older devices skip it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			this.reportFullyDrawn();
		}

		this.sendScreenTaggingEvent();
	}

	private void sendScreenTaggingEvent() {
        AppLocation appLoc = AppLocation.getInstance(this);
        // STATIONIDS holds semicolon-separated ids, and only the first one is sent; "A;B" becomes
        // "A".
        String[] stationIds = appLoc.info.getProperty("STATIONIDS").split(";");
        String stationId = stationIds[0];

		ATITracker.addCustomVariableToScreen(this.screen, ATITracker.TaggingTypes.CurrentScreen, this.taggingTitle);
		ATITracker.addChapterToScreen(this.screen, "Bahnhof", stationId, this.taggingTitle);
		ATITracker.sendScreen(this.screen);
	}

	private void onStartRoute() {
        ATITracker.startLoadTimeMeasurement();
		// create instance for route activity
		RouteInstance instance = RouteInstance.createInstance(this);
		instance.setDest(dest);
		instance.setRoutePoints(this.lastValidRouteProvider.getRoutePoints());
		instance.setStartMyLocation(this.start.posSource == PosSource.Auto);
		RouteActivity.show(this);		
	}

	private void setDisplayRouteStart(boolean displayRouteStart)
	{
		if (displayRouteStart)
			this.layoutRouteStart.setVisibility(View.VISIBLE);
		else
			this.layoutRouteStart.setVisibility(View.GONE);
	}
	
	private void setHint(String hint, boolean showProgressBar)
	{
		if ((hint != null) && hint.length() != 0) {
			this.labelHint.setText(hint);
			this.layoutHint.setVisibility(View.VISIBLE);
		} else {
			this.layoutHint.setVisibility(View.GONE);
		}
		if (showProgressBar) {
			this.progressBar.setVisibility(View.VISIBLE);
		} else {
			this.progressBar.setVisibility(View.GONE);	
		}
	}
	
	// respond to taps on back button
	public void onTitleBarBackClicked() {
		finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

	// static method which creates and starts an activity
	// the activity calculates by itself start route 
	public static void show(Context context, NamedGeoPoint dest) {
		// No START extra is added, so the new activity routes from the current location; a null
		// dest leaves it waiting for a destination choice.
		Intent intent = new Intent(context, ChooseRouteActivity.class);
		if (dest != null)
			intent.putExtra("DEST", dest);
		context.startActivity(intent);
	} 
	
	public static void show(Context context, GeoItem destItem) {
		// destItem must be a GeoPosItem or the cast throws; passing it as GEOITEM lets the
		// activity use its stored walking time.
		NamedGeoPoint namedGeoPoint = new NamedGeoPoint((GeoPosItem)destItem);
		
		Intent intent = new Intent(context, ChooseRouteActivity.class);
		intent.putExtra("DEST", namedGeoPoint);
		intent.putExtra("GEOITEM", destItem);
		Bundle bundle = ActivityOptions.makeCustomAnimation(context, R.anim.slide_in_left, 0).toBundle();
		context.startActivity(intent, bundle);
	} 
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent returnedIntent) {

		// A missing intent or RESULT, for example when the picker is cancelled, changes nothing
		// and does not start a new calculation.
		if ((returnedIntent == null) || (returnedIntent.getSerializableExtra("RESULT") == null))
			return;
		
		NamedGeoPoint result = (NamedGeoPoint)returnedIntent.getSerializableExtra("RESULT");
		
		// The request code selects which end is replaced; any other code keeps both ends but still
		// recalculates.
		if (requestCode == ChooseRouteStartDest.MODE_START) {
			this.start = result;
			this.startCtrl.setSelection(result);
		} else if (requestCode == ChooseRouteStartDest.MODE_DEST) {
			this.dest = result;
			this.destCtrl.setSelection(result);
		}
		this.calcRoute();
	}

	private void zoomTo(RoutePoints routePoints)
	{
		// Centre and zoom level come from the rectangle that encloses all route points, so the
		// whole route fits on screen.
		RouteRect route = RoutePartTools.createSurroundingRectForRoutePoints(routePoints); 
		GeoPoint center = route.getCentre();
		int zoomLevel = route.getZoomLevel(this);
		this.mapView.animateTo(center, zoomLevel);
	}
	
	private void calcRoute()
	{
		// The id is captured before the thread starts, so the callback can tell whether a newer
		// calculation has replaced it.
		final int calcId = ++this.calcCounter;
		this.recalcOnResume = false;
		// disable all buttons
		this.chooseRouteMode.setMinutes(ChooseRouteMode.KIND_ACCESS, false, 0);
		this.chooseRouteMode.setMinutes(ChooseRouteMode.KIND_NORMAL, false, 0);
		this.setDisplayRouteStart(false);

		// notice that calculating route has begun / destroy old route
		this.routeOverlay.setRoute(null);
		this.routeOverlay.setRouteParts(null);
		
		// always show dest
		this.routeOverlay.setDest(this.dest);
		this.mapView.updateOverlays();
		
		if (this.start == null) {
			this.setHint(AppStrings.getLCIDString(this, "HINT.CHOOSE_START"), false);
			return;
		}
		if (this.dest == null) {
			this.setHint(AppStrings.getLCIDString(this, "HINT.CHOOSE_DEST"), false);
			return;
		}
		
		// automatic route not possible if not on site
		if ((this.start.posSource == PosSource.Auto ) && (this.resultConnectionCheck.length() != 0)) {
			this.setHint(this.resultConnectionCheck, false);
			return;
		}
		
		if ((SBBLocationTool.isInLocation(this) == false) && (this.start.posSource == PosSource.Auto)) {
			this.setHint(AppStrings.getLCIDString(this, "HINT.NOT_ON_SITE"), false);
			return;		
		}
		
		// now here start and dest are not null

		this.setHint(AppStrings.getLCIDString(this, "HINT.CALCULATING_ROUTE"), true);
		
		// create gps position collection for route caller
		ArrayList<GeoPoint> gpsPosCollection = new ArrayList<GeoPoint>();
		// Start comes first and dest second; the thread passes this list unchanged as the route's
		// points.
		gpsPosCollection.add(new GeoPoint(this.start.latitude, this.start.longitude, this.start.level));
		gpsPosCollection.add(new GeoPoint(this.dest.latitude, this.dest.longitude, this.dest.level));

		// calculate route in background thread
		new ChoouseRouteCalcThread(this, gpsPosCollection, new ChoouseRouteCalcThread.IListener() {
			@Override
			public void onRouteCaled(ChoouseRouteCalcInfo info) {
				if (calcId == ChooseRouteActivity.this.calcCounter)
					ChooseRouteActivity.this.onRouteCaled(info);
			}
		}).start();
	}
	
	/**
	 * Called on the main thread once both routes are computed. Results arriving after onPause are
	 * dropped because active is false, so views are not touched while the screen is in the
	 * background, and the route is calculated again on resume.
	 */
	@Override
	public void onRouteCaled(ChoouseRouteCalcInfo info) {
		if (this.active == false) {
			this.recalcOnResume = true;
			return;
		}
		
		String estimatedWalkingTimeString = "";
		int estimatedWalkingTimeInMin = 0;
		String estimatedWalkingTimeString1_3rdString = "";
		int estimatedWalkingTimeInMin1_3rd = 0;
		// The walking time comes from the destination's stored seconds for an automatic start, or
		// from the start-to-dest distance for a POI start; any other case leaves empty strings and
		// 0 minutes.
		if ((this.start.posSource == PosSource.Auto) && (this.destItem != null)) {
			// get estimated walking time from location map
			float walkingTimeInSecs = Float.parseFloat(this.destItem.getProperty("WALKING_TIME"));
			estimatedWalkingTimeString = WalkingTimeCalculator.formatWalkingTimeFromSec(Math.round(walkingTimeInSecs));
			estimatedWalkingTimeInMin = WalkingTimeCalculator.formatWalkingTimeFromSecWithoutMin(Math.round(walkingTimeInSecs));
			// The accessible estimate is the normal time times 1.3; a stored WALKING_TIME of 120
			// seconds gives 156 seconds. The cast is needed because rounding a double yields a
			// long.
			estimatedWalkingTimeString1_3rdString = WalkingTimeCalculator.formatWalkingTimeFromSec((int)Math.round(walkingTimeInSecs * 1.3));
			estimatedWalkingTimeInMin1_3rd = WalkingTimeCalculator.formatWalkingTimeFromSecWithoutMin((int)Math.round(walkingTimeInSecs * 1.3));
		}
		else if (this.start.posSource == PosSource.POI){
			// get estimated walking time from start and destination coordinates
			double walkingTimeInSecs = WalkingTimeCalculator.getWalkingTimeInSecsForDistanceInMeters(this.start.getDistanceInMeters(this.dest));
			estimatedWalkingTimeString = WalkingTimeCalculator.formatWalkingTimeFromSec((int)Math.round(walkingTimeInSecs));
			estimatedWalkingTimeInMin = WalkingTimeCalculator.formatWalkingTimeFromSecWithoutMin((int)Math.round(walkingTimeInSecs));
			estimatedWalkingTimeString1_3rdString = WalkingTimeCalculator.formatWalkingTimeFromSec((int)Math.round(walkingTimeInSecs * 1.3));
			estimatedWalkingTimeInMin1_3rd = WalkingTimeCalculator.formatWalkingTimeFromSecWithoutMin((int)Math.round(walkingTimeInSecs * 1.3));
		}
		
		this.lastResult = info;
		// Each button is enabled by its own success flag, the normal one showing the base estimate
		// and the accessible one the 1.3 times estimate.
		this.chooseRouteMode.setMinutes(ChooseRouteMode.KIND_NORMAL, this.lastResult.successfullyNormal, estimatedWalkingTimeString, estimatedWalkingTimeInMin);
		this.chooseRouteMode.setMinutes(ChooseRouteMode.KIND_ACCESS, this.lastResult.successfullyAccessibility, estimatedWalkingTimeString1_3rdString, estimatedWalkingTimeInMin1_3rd);
		this.applyRoute();
	}

	/**
	 * Shows the stored route for the current mode without recalculating; it is called after each
	 * new result and after each mode switch.
	 */
	private void applyRoute()
	{
		int mode = this.chooseRouteMode.getMode();
		RouteProvider provider = null;
		boolean success = false;
		try {
			// Any mode other than KIND_NORMAL selects the accessible route.
			if (mode == ChooseRouteMode.KIND_NORMAL) {
				provider = this.lastResult.routeProviderNormal;
				success = this.lastResult.successfullyNormal;
			} else {
				provider = this.lastResult.routeProviderAccessibility;				
				success = this.lastResult.successfullyAccessibility;
			}
		}
		catch (Exception e) {	
		}

		// A failed route for the selected mode hides the start button, even if the other mode
		// succeeded.
		if (success == false) {
			setDisplayRouteStart(false);
			this.setHint(AppStrings.getLCIDString(this, "HINT.ROUTECALC_FAILED"), false);
			return;
		}
		
		this.setHint("", false);

		// route succeeded
		setDisplayRouteStart(true);
		
		this.lastValidRouteProvider = provider;
		
		// The same route points feed both the line and the route parts, and updateOverlays redraws
		// before the map zooms to them.
		this.routeOverlay.setRoute(provider.getRoutePoints());
		this.routeOverlay.setRouteParts(new RouteParts(provider.getRoutePoints()));
		this.mapView.updateOverlays();

		this.zoomTo(provider.getRoutePoints());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		this.mapView.resume();
		// A new connection check is created on each resume; its returnPing may start a
		// recalculation.
		this.connectionCheck = new ConnectionCheck(this, this);
		this.connectionCheck.start();
		this.active = true;
		// Runs the calculation whose result was dropped while the screen was paused.
		if (this.recalcOnResume) {
			this.recalcOnResume = false;
			this.calcRoute();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		this.active = false;
		this.mapView.pause();
		// Cleared after cleanUp so that onStop, which repeats the same null check, does not clean
		// it up twice.
		if (this.connectionCheck != null) {
			this.connectionCheck.cleanUp();
			this.connectionCheck = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		this.active = false;
		if (this.connectionCheck != null) {
			this.connectionCheck.cleanUp();
			this.connectionCheck = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.mapView.destroy();
	}

	@Override
    public void returnPing(String resultState) {
		// Only a change of state, compared ignoring case, triggers a recalculation; repeated
		// identical pings are ignored.
		if (this.resultConnectionCheck.equalsIgnoreCase(resultState))
			return;
		
		this.resultConnectionCheck = resultState;
		// something changed - recalc
		this.calcRoute();
	} 

	@Override
	public void onRouteKindChanged(int mode) {
		// Switching mode only changes which of the two stored routes is shown; nothing is
		// recalculated.
		this.applyRoute();
	}

	public static void show(LocationHomeActivity context, GeoItem startItem, GeoItem destItem) {
		// Either item may be null: without a start the activity uses the current location, and
		// without a destination it asks for one.
		NamedGeoPoint destPoint = null;
		NamedGeoPoint startPoint = null;
		if( destItem != null ) {
			destPoint = new NamedGeoPoint((GeoPosItem)destItem);
		}
		if( startItem != null ) {
			startPoint = new NamedGeoPoint((GeoPosItem)startItem);
		}
		Intent intent = new Intent(context, ChooseRouteActivity.class);
		if (destPoint != null)
			intent.putExtra("DEST", destPoint);
		if (startPoint != null)
			intent.putExtra("START", startPoint);
		Bundle bundle = ActivityOptions.makeCustomAnimation(context, R.anim.slide_in_left, 0).toBundle();
		context.startActivity(intent, bundle);
	}
}
