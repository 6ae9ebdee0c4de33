package ch.sbb.oevnavi.listitems;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.calterix.com.library.LocMapView;
import android.calterix.com.library.LocMapViewListener;
import android.calterix.com.library.mapbox.Position;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppLocation;
import ch.sbb.oevnavi.data.Consts;
import ch.sbb.oevnavi.location.ISBBLocationProviderListener;
import ch.sbb.oevnavi.location.SBBLocation;
import ch.sbb.oevnavi.location.SBBLocationProvider;
import ch.sbb.oevnavi.map.MapActivity;
import ch.sbb.oevnavi.tableview.TableItem;
import ch.sbb.oevnavi.tableview.TableItemProperty;
import ch.sbb.oevnavi.tagging.ATITracker;

import com.calterix.geoitems.GeoPoint;
import com.calterix.geoitems.GeoPosItem;
import com.mapbox.geojson.Feature;

/**
 * Zeigt eine kleine Karte an, die mittig auf dem Bahnhof oder mittig auf dem Standort liegt, wenn wir uns auf dem Bahnhof befinden.
 * Per klick gelangt man zu einer großen Karte (siehe MapActivity)
 */

public class HomeMap extends RelativeLayout implements ISBBLocationProviderListener, LocMapViewListener, LifecycleObserver {

    private LocMapView locMapView;
    private GeoPosItem selectedPoi = null;
    private String apiKey;
    /**
     * Cleared on detach. The delayed start-up task and location callbacks check it, so a detached
     * view neither registers as a listener nor updates.
     */
    private boolean isActive=true;

    public HomeMap(Context context) {
        super(context);
    }

    public HomeMap(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Retrieves the activity by iterating all context wrappers.
     * @return the activity, or null if none was found
     */
    private Activity getActivity() {
        // Views inflated from a wrapped context (for example a theme wrapper) do not hold the
        // Activity directly, so the wrapper chain is unwrapped until one is an Activity. Returns
        // null if the chain ends first.
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }

    /**
     * This method is called when the view is being inflated.
     */
    @Override
    protected void onFinishInflate () {
        super.onFinishInflate();

        // initialize the LocMapView
        apiKey = AppLocation.getInstance(getContext()).info.getProperty("APIKEY");
        // Both this view and apiKey must be set before setTableItem, which passes them to the
        // map's init.
        locMapView = (LocMapView) findViewById(R.id.locMapViewHome);

        // add a listener for single/double clicks
        RelativeLayout layoutClick = (RelativeLayout) findViewById(R.id.layoutClick);
        layoutClick.setEnabled(true);
        layoutClick.setClickable(true);
        layoutClick.setFocusable(true);
        layoutClick.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                // ignore clicks that follow too fast on a previous click
                long now = System.currentTimeMillis();
                // The first click always passes because lastClickTime starts at 0. lastClickTime
                // is updated even for ignored clicks. Example: taps at 0, 600 and 1700 ms open the
                // map at 0 and at 1700 (1700 - 600 = 1100 >= 1000), but not at 600.
                if (now - lastClickTime >= DOUBLE_CLICK_TIME_DELTA) {
                    HomeMap.this.onSingleClick();
                }
                lastClickTime=now;
            }
        });

        // start position update
        final Handler handler = new Handler();
        // Registration waits 2000 ms. If the view is detached before then, removeListener has
        // already run. Adding the listener afterwards would leave it registered, so the isActive
        // check below must stay.
        handler.postDelayed(new Runnable() {
            public void run() {
                if (!isActive) return;
                updateCurrentLocation();
                SBBLocationProvider.getInstance(getContext()).addListener(HomeMap.this);
            }
        }, 2000);
    }

    /**
     * Minimum gap in milliseconds between two clicks that both open the map.
     */
    private final static long DOUBLE_CLICK_TIME_DELTA = 1000; //milliseconds

    private long lastClickTime=0;

    private void onSingleClick() {
        HomeMap.this.onClick();
    }

    /**
     * Checks the current location.
     */
    private void updateCurrentLocation() {
        // Returns without effect while the provider has no location yet.
        SBBLocation loc = SBBLocationProvider.getInstance(getContext()).getCurrentLocation();
        if (loc == null) {
            return;
        }

        boolean isOnSite = loc.isOnSite(getContext());
        if (!isOnSite) {
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Set before removing the listener so a still-pending delayed task also sees the view as
        // inactive.
        isActive=false;
        SBBLocationProvider.getInstance(getContext()).removeListener(this);
    }

    @Override
    public void onLocationChanged(SBBLocation newLocation) {
        // Callbacks that arrive after detach are ignored.
        if (!isActive) return;
        // always update current location
        updateCurrentLocation();
    }

    private void onClick() {
        ATITracker.startLoadTimeMeasurement();
        // selectedPoi is null when the bound table item carried no object.
        MapActivity.show(getContext(), selectedPoi);
    }

    // MAP API

    public void setTableItem(TableItem tableItem) {

        // register for lifecycle events
        Object lc = tableItem.getObject(TableItemProperty.Lifecycle);
        // Only a LifecycleOwner gets this view as observer. Without one, no lifecycle events are
        // forwarded to the map view from here. Adding an observer replays events up to the owner's
        // current state, so onStart/onResume can reach the map view before init below runs.
        if ((lc != null) && (lc instanceof LifecycleOwner)) {
            ((LifecycleOwner)lc).getLifecycle().addObserver(this);
        }

        // remember selected poi
        if (tableItem.obj != null) {
            // tableItem.obj must be a GeoPosItem, otherwise this cast throws.
            selectedPoi = (GeoPosItem) tableItem.obj;

            // set initial position
            GeoPoint pos = selectedPoi.getPos();
            // Set before init is called below.
            locMapView.setInitialPosition(new Position(pos.getLatitude(), pos.getLongitude(), pos.getLevel()));
        }

        // init
        locMapView.init(getActivity(), getContext(), this, Consts.MAP_STYLE_ID, apiKey, false);
    }

    //--- LocMapViewListener

    @Override public void initializationFailed() {
    }

    @Override
    public boolean isTrackingAllowed() {
        return false;
    } // do not start tracking, we do it globally via ISBBLocationProviderListener

    @Override public void onOrientationChanged(double orientation) {
    }

    @Override public void onReady() {
        // The animateTo zoom levels used below (18 and 16) stay within this maximum.
        locMapView.setMaxZoomPreference(19.f);

        // A marker is placed only when a POI was bound.
        if (selectedPoi != null) {
            GeoPoint pos = selectedPoi.getPos();
            String name = selectedPoi.getProperty("NAME");
            locMapView.putMarker(pos.getLatitude(), pos.getLongitude(), pos.getLevel(), name);
        }
    }

    @Override public boolean poiClicked(Feature feature) {
        return true; // NO ACTION
    }

    @Override public void poisDeselected() {
    }

    @Override public void onTrackingModeChanged(boolean b) {
    }
    @Override public void finishedRouteCalculation(boolean b){ }

    // remember if the first position has already been received
    private boolean waitingForFirstPosition = true;

    /**
     * Only the first position is handled. The flag is cleared before branching, so later positions
     * are ignored even when this one caused no animation (not on site).
     */
    @Override public void positionReceived(double latitude, double longitude, int level) {

        // we only want the first position received
        if (!waitingForFirstPosition) {
            return;
        }

        // Built only to run the on-site check below.
        SBBLocation sbbLocation = new SBBLocation();
        sbbLocation.latitude = latitude;
        sbbLocation.longitude = longitude;
        sbbLocation.level = level;
        waitingForFirstPosition = false;

        // if a poi has already been selected, we animate to the poi instead
        if (selectedPoi != null) {
            GeoPoint pos = selectedPoi.getPos();
            // A bound POI takes priority over the user's own position and is shown closer (zoom 18
            // versus 16).
            locMapView.animateTo(pos.getLatitude(), pos.getLongitude(), pos.getLevel(), 18.f);
            return;
        }

        // if we are on site, we animate to the current position
        if (sbbLocation.isOnSite(getContext())) {
            locMapView.animateTo(sbbLocation.latitude, sbbLocation.longitude, sbbLocation.level, 16.f);
        }
    }

    //--- LifecycleObserver

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // Each lifecycle event is only forwarded to the map view, and only once that view has been
        // found.
        if (locMapView != null) locMapView.onStart();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    protected void onResume() {
        if (locMapView != null) locMapView.onResume();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    protected void onPause() {
        if (locMapView != null) locMapView.onPause();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        if (locMapView != null) locMapView.onStop();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    protected void onDestroy() {
        if (locMapView != null) locMapView.onDestroy();
    }
}
