/*
 * Shows the station map screen and routes map taps and search results to one of two detail panels.
 * onCreate sets up the LocMapView, title bar, both selection panels and a MapSearch, then sends a
 * screen tagging event. A map tap arrives in poiClicked and a search result in searchItemSelected.
 * Both resolve to a GeoItem and go through selectPoi, which shows the POI panel or the
 * construction panel according to the item's KIND property. The map view is forwarded onStart,
 * onResume, onPause, onStop, onLowMemory, onDestroy and onSaveInstanceState. The location listener
 * is registered only between onResume and onPause.
 */
package ch.sbb.oevnavi.map;

import android.content.Context;
import android.content.Intent;
import android.calterix.com.library.LocMapView;
import android.calterix.com.library.LocMapViewListener;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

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

import com.calterix.geoitems.GeoItem;
import com.calterix.geoitems.GeoPoint;
import com.calterix.geoitems.GeoPosItem;
import com.mapbox.geojson.Feature;
import com.splunk.mint.Mint;

public class MapActivity extends ATITrackerActivity implements TitleBarDelegate, ISBBLocationProviderListener, LocMapViewListener, SearchListener {

    /**
     * POI passed in by show under the "POI" extra, or null when none was given; onReady reads it
     * to place the first marker.
     */
    private GeoPosItem initiallySelectedPoi;
    private MapConstructionSelectedView mapConstructionSelectedView;
    private MapPOISelectedView mapPOISelectedView;
    private MapMyLocationButton butMyLocation;
    private MapSearch mapSearch;
    /**
     * Points at the running activity from onCreate until its own onDestroy, backing getInstance.
     */
    private static MapActivity instance;

    private LocMapView locMapView;

    private TitleBarController titleBarController;

    /**
     * Returns null until onCreate has run, and again once the activity has been destroyed.
     */
    public static Context getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        // Null when show was called with a null item, because the extra is then never put.
        initiallySelectedPoi = (GeoPosItem)getIntent().getSerializableExtra("POI");

        // The current location's APIKEY property is handed to the map view as its site id.
        String siteId = AppLocation.getInstance(this).info.getProperty("APIKEY");

        locMapView = (LocMapView)findViewById(R.id.locMapViewMap);
        locMapView.init(this, this, this, Consts.MAP_STYLE_ID, siteId, true);

        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);

        Mint.initAndStartSession(getApplication(), "YOUR_MINT_APP_KEY");

        // Assigned after the map view is initialised, so getInstance still returns null while the
        // earlier lines of onCreate run.
        MapActivity.instance = this;


        View titleBar = findViewById(R.id.titleBarCtrl);
        this.titleBarController = new TitleBarController(titleBar, this);
        titleBarController.setDelegate(this);

        String title = AppStrings.getLCIDString(this, "MAP.TITLE");
        this.titleBarController.setTitle(title);
        this.titleBarController.setCloseButtonEnabled(true);

        // The title bar's back button gets the close icon, but pressing it still goes through
        // onTitleBarBackClicked.
        ImageButton imageButton = (ImageButton)findViewById(R.id.titleBarCtrl).findViewById(R.id.buttonTitleBarBack);
        imageButton.setImageResource(R.drawable.title_bar_close);


        mapPOISelectedView = (MapPOISelectedView)findViewById(R.id.mapPOISelectedView);
        mapConstructionSelectedView = (MapConstructionSelectedView)findViewById(R.id.mapConstructionView);

        mapSearch = new MapSearch();
        mapSearch.init(this);


        // taggingTitle and screen are inherited from ATITrackerActivity; sendScreenTaggingEvent
        // reads both, so they must be set before it is called.
        taggingTitle = "Bahnhofskarte";
        screen = ATITracker.addScreenWithName(taggingTitle);

        sendScreenTaggingEvent();

        // reportFullyDrawn is only called from API level 19 (KitKat) upward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            reportFullyDrawn();
        }
    }

    private void sendScreenTaggingEvent() {
        // Only the first entry of the semicolon-separated STATIONIDS list is tagged, so a value
        // "A;B" tags "A".
        String stationIds = AppLocation.getInstance(this).info.getProperty("STATIONIDS");
        String[] stationIdArray = stationIds.split(";");
        String stationId = stationIdArray[0];

        ATITracker.addChapterToScreen(screen, "Bahnhof", stationId, taggingTitle);
        ATITracker.addCustomVariableToScreen(screen, ATITracker.TaggingTypes.CurrentScreen, taggingTitle);

        ATITracker.sendScreen(screen);
    }

    @Override
    public void onTitleBarBackClicked() {
        // The slide animations are overridden right after finish so closing animates the same way
        // as the back key path in onBackPressed.
        finish();
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    private void updateCurrentLocation() {
        // Returns early when the provider has no location yet.
        final SBBLocation currentLocation = SBBLocationProvider.getInstance(this).getCurrentLocation();
        if (currentLocation == null) {
            return;
        }
        if (!currentLocation.isOnSite(this)) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if(null != locMapView) {
            locMapView.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(null != locMapView) {
            locMapView.onResume();
        }
        updateCurrentLocation();
        // Added here and removed in onPause, so onLocationChanged is only delivered while the
        // screen is in the foreground.
        SBBLocationProvider.getInstance(this).addListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(null != locMapView) {
            locMapView.onPause();
        }
        SBBLocationProvider.getInstance(this).removeListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        if(null != locMapView) {
            locMapView.onStop();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if(null != locMapView) {
            locMapView.onLowMemory();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check keeps a newer instance's reference from being cleared when an older instance
        // is destroyed later.
        if (instance == this) {
            instance = null;
        }
        if(null != locMapView) {
            locMapView.onDestroy();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(null != locMapView) {
            locMapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onLocationChanged(SBBLocation location) {
        updateCurrentLocation();
    }

    @Override
    public void onBackPressed() {
        // When closeEdit returns true, the back press was used by the search field and the
        // activity stays open.
        if (mapSearch.closeEdit())
            return;

        super.onBackPressed();
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    /**
     * Starts the map; a null item opens it with no preselected POI.
     */
    public static void show(Context context, GeoPosItem item) {
        Intent intent = new Intent(context, MapActivity.class);
        if (item != null)
            intent.putExtra("POI", item);
        context.startActivity(intent);
    }


    /* LocMapViewListener */

    @Override
    public void onReady() {
        locMapView.setUiTopMargin(400);

        // The zoom is limited to levels 9 through 19 before the first animation, and the initial
        // POI is then shown at zoom 18, inside that range.
        locMapView.setMaxZoomPreference(19);
        locMapView.setMinZoomPreference(9);

        if (initiallySelectedPoi != null) {
            GeoPoint pos = initiallySelectedPoi.getPos();
            String markerText = initiallySelectedPoi.getProperty("NAME");
            locMapView.putMarker(pos.getLatitude(), pos.getLongitude(), pos.getLevel(), markerText);

            locMapView.animateTo(pos.getLatitude(), pos.getLongitude(), pos.getLevel(), 18);
        }
    }

    @Override
    public boolean poiClicked(Feature feature) {
        // The tapped feature's "uid" property is compared case-insensitively with each item's uid
        // string.
        String uid = feature.properties().get("uid").getAsString();
        AppLocation app = AppLocation.getInstance(this);

        // first check the pois
        GeoItem foundItem = null;
        for (GeoItem item : app.pois) {
            if (item.getUid().toString().equalsIgnoreCase(uid)) {
                foundItem = item;
                break;
            }
        }

        // then check the construction areas, a match there takes precedence
        for (GeoItem item : app.constructionAreas) {
            if (item.getUid().toString().equalsIgnoreCase(uid)) {
                foundItem = item;
                break;
            }
        }

        // If neither list matches, foundItem stays null and selectPoi hides both panels and
        // returns false.
        return selectPoi(foundItem, false);
    }


    /* SearchListener */

    @Override
    public void searchItemSelected(GeoItem item) {
        // Search results pass zoomToItem true so the map places a marker and flies to the item;
        // map taps pass false.
        selectPoi(item, true);
    }




    /**
     * The result tells the caller whether a panel was shown. For example, KIND "SBBPOI" shows the
     * POI panel, hides the construction panel and returns true. Any other non-null KIND leaves
     * both panels unchanged and returns false. A marker and a zoom to level 19, the set maximum,
     * happen only for a GeoPosItem with zoomToItem true.
     */
    private boolean selectPoi(GeoItem item, boolean zoomToItem) {
        if (item != null) {
            if (item instanceof GeoPosItem && zoomToItem) {
                GeoPosItem posItem =  (GeoPosItem)item;
                locMapView.putMarker(posItem.getPos().getLatitude(), posItem.getPos().getLongitude(), posItem.getPos().getLevel(), posItem.getUid().toString());
                locMapView.animateTo(posItem.getPos().getLatitude(), posItem.getPos().getLongitude(), posItem.getPos().getLevel(), 19);
            }

            // KIND is dereferenced without a null check, so every item that reaches this point
            // needs that property.
            String kind = item.getProperty("KIND");
            if (kind.equalsIgnoreCase("SBBPOI")) {
                mapPOISelectedView.setItem(item);
                mapConstructionSelectedView.setItem(null);
                return true;
            }
            else if (kind.equalsIgnoreCase("SBBCONSTRUCTIONAREA")) {
                mapConstructionSelectedView.setItem(item);
                mapPOISelectedView.setItem(null);
                return true;
            }
            return false;
        }
        else {
            mapPOISelectedView.setItem(null);
            mapConstructionSelectedView.setItem(null);
            return false;
        }
    }

    @Override
    public void poisDeselected() {
        mapPOISelectedView.setItem(null);
        mapConstructionSelectedView.setItem(null);
    }

    @Override
    public boolean isTrackingAllowed() {
        // The map may track the user only while SBBLocationTool reports them inside the location.
        return SBBLocationTool.isInLocation(this);
    }

    @Override
    public void onTrackingModeChanged(boolean trackingMode) {

    }

    @Override
    public void onOrientationChanged(double orientation) {

    }

    @Override
    public void initializationFailed() {

    }

    @Override
    public void positionReceived(double latitude, double longitude, int level) {

    }

    @Override
    public void finishedRouteCalculation(boolean successful) {

    }
}
