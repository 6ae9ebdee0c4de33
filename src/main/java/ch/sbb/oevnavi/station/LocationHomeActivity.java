/*
 * Builds the home screen of the chosen station. On create it may first open route choice from a
 * pending deep link, then computes walking times and fills a ListView with table items from
 * createCurrentItems, whose modules follow the user's personalization. The list is rebuilt on
 * resume, when a location update flips the on-site state, and when more news is requested. Pausing
 * removes the location listener and empties the list 500 ms later unless the screen is resumed by
 * then. A static field exposes the most recently created activity.
 */
package ch.sbb.oevnavi.station;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppData;
import ch.sbb.oevnavi.data.AppLocation;
import ch.sbb.oevnavi.data.AppStrings;
import ch.sbb.oevnavi.general.TitleBarController;
import ch.sbb.oevnavi.general.TitleBarDelegate;
import ch.sbb.oevnavi.listitems.HomeNews;
import ch.sbb.oevnavi.location.ISBBLocationProviderListener;
import ch.sbb.oevnavi.location.SBBLocation;
import ch.sbb.oevnavi.location.SBBLocationProvider;
import ch.sbb.oevnavi.location.SBBLocationTool;
import ch.sbb.oevnavi.personalization.PersonalizationUtil;
import ch.sbb.oevnavi.personalization.PersonalizedGeoItem;
import ch.sbb.oevnavi.pois.POIDetailsActivity;
import ch.sbb.oevnavi.pois.POIFilter;
import ch.sbb.oevnavi.route.choose.ChooseLocRouteActivity;
import ch.sbb.oevnavi.tableview.TableAdapter;
import ch.sbb.oevnavi.tableview.TableItem;
import ch.sbb.oevnavi.tableview.TableItemCreator;
import ch.sbb.oevnavi.tagging.ATITracker;
import ch.sbb.oevnavi.tagging.ATITrackerActivity;
import ch.sbb.oevnavi.walkingtime.WalkingTimeCalculator;

import com.calterix.geoitems.GeoItem;
import com.calterix.geoitems.GeoItemComparator;
import com.splunk.mint.Mint;

import java.util.ArrayList;
import java.util.Collections;

public class LocationHomeActivity extends ATITrackerActivity implements TitleBarDelegate,
        ISBBLocationProviderListener, LifecycleOwner {

    /**
     * Set in onCreate before the location check, so even an activity that finishes at once becomes
     * the instance; the shown code never clears it.
     */
    private static LocationHomeActivity instance;
    /**
     * Last known on-site state; updateDistances compares it with the current one, so walking times
     * and the list are only redone on a change.
     */
    private boolean wasOnSite = false;
    private TitleBarController titleBarController;
    private ListView listItems;
    private TableAdapter adapter;
    /**
     * Null until the first build; onCreate builds the items and the adapter only while it is null.
     */
    private ArrayList<TableItem> currentItems = null;
    /**
     * Cap on shown news rows. It starts at 5, and incDisplayedNews raises it by 5 each time.
     */
    private int maxNewsItem = 5;
    private long starttime;

    public static LocationHomeActivity getInstance() {
        return instance;
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        starttime = SystemClock.uptimeMillis();

        setContentView(R.layout.activity_location_home);

        Mint.initAndStartSession(this.getApplication(), "YOUR_MINT_API_KEY");

        instance = this;

        AppLocation appLocation = AppLocation.getInstance(this);

        // Without a location or its POIs nothing below runs and the screen closes at once.
        if (appLocation != null && appLocation.pois != null) {
            try {
                if (appLocation.getDeepLink(this) != null) {
                    GeoItem start = appLocation.getDeepLink(this).getStart();
                    GeoItem end = appLocation.getDeepLink(this).getEnd();
                    ATITracker.startLoadTimeMeasurement();
                    // Route choice opens only when both ends are known. The load-time measurement
                    // starts either way, and the link is dropped below in both cases.
                    if (start != null && end != null) {
                        ChooseLocRouteActivity.show(this, start, end);
                    }
                    // used once: a later home page of the station does not open it again
                    AppLocation.setRoutingDeepLink(this, null);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // Seeded before the walking times are computed, so the first updateDistances in
            // onResume only recomputes if the state changed since then.
            wasOnSite = SBBLocationTool.isInLocation(this);
            WalkingTimeCalculator.calculateWalkingTimesFor(this, appLocation.pois);

            View view = findViewById(R.id.titleBarCtrl);
            titleBarController = new TitleBarController(view, this);
            titleBarController.setDelegate(this);

            String title = appLocation.info.getProperty("NAME");
            titleBarController.setTitle(title);

            listItems = (ListView) findViewById(R.id.stepListItems);
            listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    // Only news rows react to taps, and only when they reference a POI.
                    if (view instanceof HomeNews) {
                        HomeNews news = (HomeNews) view;
                        GeoItem poi = news.getReferencedPoi();
                        if (poi != null)
                            POIDetailsActivity.show(view.getContext(), poi);
                    }
                }
            });

            // In a fresh activity this is always null, so the items and adapter are built here.
            // reload and clearItems later swap items on this same adapter and depend on it
            // existing.
            if(currentItems == null){
                 currentItems = createCurrentItems();
                adapter = new TableAdapter(this, currentItems);
            }

            listItems.setAdapter(adapter);

            // The first of the semicolon-separated station ids names the screen, for example "A;B"
            // gives "A Bahnhof-Startpage". An empty property splits to one empty id, so the
            // station NAME is used instead.
            String[] tmp = appLocation.info.getProperty("STATIONIDS").split(";");
            String stationID = tmp[0];
            taggingTitle = (stationID != null && !stationID.equalsIgnoreCase("")) ? stationID + " Bahnhof-Startpage" : appLocation.info.getProperty("NAME") +(" Bahnhof-Startpage");
            screen = ATITracker.addScreenWithName(taggingTitle);

            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                reportFullyDrawn();
            }
            sendScreenTaggingEvent();
            // The returned state is not used here; if the permission is missing, the system dialog
            // is simply requested.
            isStoragePermissionGranted();
        } else {
            // No station chosen: nothing to show here.
            finish();
        }

    }

    /**
     * Returns true when write storage access is granted or the platform is older than M. Otherwise
     * it requests the permission with request code 1 and returns false without waiting for the
     * answer.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.v("420", "Permission is granted");
                return true;
            } else {

                Log.v("420", "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("420", "Permission is granted");
            return true;
        }
    }

    /**
     * Derives the same first station id as onCreate and sends the screen with a
     * Bahnhof/id/Startpage chapter and the tagging title.
     */
    private void sendScreenTaggingEvent(){
        String[] tmp = AppLocation.getInstance(this).info.getProperty("STATIONIDS").split(";");
        String stationID = tmp[0];
        ATITracker.addChapterToScreen(screen,"Bahnhof", stationID,"Startpage");
        ATITracker.addCustomVariableToScreen(screen, ATITracker.TaggingTypes.CurrentScreen,taggingTitle);
        ATITracker.sendScreen(screen);
    }

    /**
     * Sorts a copy, so the shared pois list keeps its order. In WALKING_TIME order, it keeps the
     * first five POIs whose NEARBY is TRUE; fewer come back if fewer qualify.
     */
    private ArrayList<GeoItem> getTopPOIs() {
        ArrayList<GeoItem> ret = new ArrayList<>();
        AppLocation appLocation = AppLocation.getInstance(this);
        ArrayList<GeoItem> pois = new ArrayList<>();
        pois.addAll(appLocation.pois);
        Collections.sort(pois, new GeoItemComparator(new String[]{"WALKING_TIME"}));
        for (GeoItem poi : pois) {
            if (!poi.getProperty("NEARBY").equalsIgnoreCase("TRUE")) continue;
            ret.add(poi);
            if (ret.size() >= 5) break;
        }
        return ret;
    }

    /**
     * Only posts with ACTIVE TRUE are kept. Pinned posts always come first, even when older, and
     * each group is sorted by TS with the comparator's multi set to -1.
     */
    private ArrayList<GeoItem> getActiveNewsPosts() {

        ArrayList<GeoItem> pinned = new ArrayList<>();
        ArrayList<GeoItem> unPinned = new ArrayList<>();

        AppLocation appLocation = AppLocation.getInstance(this);
        ArrayList<GeoItem> instPosts = appLocation.instPosts;

        for (GeoItem instPost : instPosts) {

            if (!instPost.getProperty("ACTIVE").equalsIgnoreCase("TRUE")) continue;

            if (instPost.getProperty("PINNED").equalsIgnoreCase("TRUE")) {
                pinned.add(instPost);
            } else {
                unPinned.add(instPost);
            }
        }

        GeoItemComparator timeDescComparator = new GeoItemComparator(new String[]{"TS"});
        timeDescComparator.multi = -1;
        Collections.sort(pinned, timeDescComparator);
        Collections.sort(unPinned, timeDescComparator);
        pinned.addAll(unPinned);
        return pinned;
    }

    /**
     * Sorts the shared AppData.shopTiles list itself by SORT, then returns a new list holding the
     * same tiles.
     */
    private ArrayList<GeoItem> getShopTiles() {
        ArrayList<GeoItem> ret = new ArrayList<>();
        AppData data = AppData.getInstance(this);
        GeoItemComparator comparator = new GeoItemComparator(new String[]{"SORT"});
        comparator.multi = 1;
        Collections.sort(data.shopTiles, comparator);
        for (GeoItem shopTile : data.shopTiles) {
            ret.add(shopTile);
        }
        return ret;
    }

    /**
     * A fixed head (search, categories, shadow, spacing) comes first, then the hint block if
     * allowed. The modules follow in the personalized order; invisible ones and uids matching none
     * of the four known modules add nothing.
     */
    private ArrayList<TableItem> createCurrentItems() {
        ArrayList<TableItem> items = new ArrayList<>();

        // Search / Navigate
        items.add(TableItemCreator.createHomeSearch());
        items.add(TableItemCreator.createHomeCategories());
        // Shadow separator
        items.add(TableItemCreator.createShadowSeparator());
        // Separator
        items.add(TableItemCreator.createSpacing(20));

        HintLoader hl = new HintLoader(this);
        if (hl.displayHintAllowed()) {
            items.add(TableItemCreator.createInfoText(this));
            // Shadow separator
            items.add(TableItemCreator.createShadowSeparator());
            // Separator
            items.add(TableItemCreator.createSpacing(20));
        }

        for (PersonalizedGeoItem personalizedGeoItem : PersonalizationUtil.personalizeGeoItems(this, "MODULES",
                PersonalizableHomeModuleUtil.createHomeModules(this))) {
            // ignore invisible elements
            if (!personalizedGeoItem.getPersonalization().isVisible()) continue;

            if (personalizedGeoItem.getGeoItem().getUid().toString().equals(PersonalizableHomeModuleUtil.getMapsUid())) {
                items.addAll(addMap());
            } else if (personalizedGeoItem.getGeoItem().getUid().toString().equals(PersonalizableHomeModuleUtil.getNearbyShopsUid())) {
                items.addAll(addNearbyShops());
            } else if (personalizedGeoItem.getGeoItem().getUid().toString().equals(PersonalizableHomeModuleUtil.getShopsUid())) {
                items.addAll(addShops());
            } else if (personalizedGeoItem.getGeoItem().getUid().toString().equals(PersonalizableHomeModuleUtil.getNewsUid())) {
                items.addAll(addNews());
            }
        }

        return items;
    }

    private ArrayList<TableItem> addMap() {
        ArrayList<TableItem> items = new ArrayList<>();

        // Separator
        items.add(TableItemCreator.createHomeSeparator());
        // Header map
        items.add(TableItemCreator.createHomeSection(AppStrings.getLCIDString(this, "HOME.MAP")));
        // Separator
        items.add(TableItemCreator.createHomeSeparator());
        // Map
        items.add(TableItemCreator.createHomeMap(null, this));
        // Shadow separator
        items.add(TableItemCreator.createShadowSeparator());
        // Separator
        items.add(TableItemCreator.createSpacing(20));

        return items;
    }

    private ArrayList<TableItem> addNearbyShops() {
        ArrayList<TableItem> items = new ArrayList<>();

        // Separator
        items.add(TableItemCreator.createHomeSeparator());
        // Header pois
        items.add(TableItemCreator.createHomeSection(AppStrings.getLCIDString(this, "HOME.NEAR_SHOPS")));

        if (SBBLocationTool.isInLocation(this)) {
            ArrayList<GeoItem> nearbyPois = getTopPOIs();
            for (GeoItem poi : nearbyPois) {
                // Separator
                items.add(TableItemCreator.createHomeSeparator());
                items.add(TableItemCreator.createPOI(poi));
            }
            // Separator
            items.add(TableItemCreator.createHomeSeparator());
            items.add(TableItemCreator.createHomePOIMore(AppStrings.getLCIDString(this, "HOME.POIMORE.TITLE"), POIFilter.Open));
        } else {
            // Separator
            items.add(TableItemCreator.createHomeSeparator());
            // Info
            items.add(TableItemCreator.createHomeInfo(AppStrings.getLCIDString(this, "HOME.NOT_IN_LOCATION")));
            // Category
            items.add(TableItemCreator.createHomePOIMore(AppStrings.getLCIDString(this, "HOME.ALL_SHOPS"), POIFilter.All));
        }

        // Shadow separator
        items.add(TableItemCreator.createShadowSeparator());
        // Separator
        items.add(TableItemCreator.createSpacing(20));

        return items;
    }

    private ArrayList<TableItem> addShops() {
        ArrayList<TableItem> items = new ArrayList<>();

        // Separator
        items.add(TableItemCreator.createHomeSeparator());
        // Header shops
        items.add(TableItemCreator.createHomeSection(AppStrings.getLCIDString(this, "HOME.SHOPS")));

        ArrayList<GeoItem> shopTiles = getShopTiles();

        // two tiles per row; the last row is flagged
        for (int i = 0; i < shopTiles.size(); i++) {
            GeoItem poiTile = shopTiles.get(i);

            GeoItem poiTileRight = null;
            if (i + 1 < shopTiles.size()) poiTileRight = shopTiles.get(i + 1);
            i++;
            if (i + 1 >= shopTiles.size()) {
                items.add(TableItemCreator.createHomeSubCategories(poiTile, poiTileRight, true));
            } else {
                items.add(TableItemCreator.createHomeSubCategories(poiTile, poiTileRight, false));
            }
        }

        // Shadow separator
        items.add(TableItemCreator.createShadowSeparator());
        // Separator
        items.add(TableItemCreator.createSpacing(20));

        return items;
    }

    private ArrayList<TableItem> addNews() {
        ArrayList<TableItem> items = new ArrayList<>();

        ArrayList<GeoItem> newsPosts = getActiveNewsPosts();
        AppLocation appLocation = AppLocation.getInstance(this);

        // With no active posts, the whole news section is left out, header included.
        if (newsPosts.size() == 0) return items;

        // Separator
        items.add(TableItemCreator.createHomeSeparator());
        // Header news
        items.add(TableItemCreator.createHomeSection(AppStrings.getLCIDString(this, "HOME.NEWS")));
        // Separator
        items.add(TableItemCreator.createHomeSeparator());

        String strInfo;
        // Each known LOCATIONID selects its own info text key.
        switch (appLocation.info.getProperty("LOCATIONID")) {
            case "101997":
                strInfo = AppStrings.getLCIDString(this, "INSTA_INFO_ZUERICH");
                break;

            case "101998":
                strInfo = AppStrings.getLCIDString(this, "INSTA_INFO_BASEL");
                break;

            case "101999":
                strInfo = AppStrings.getLCIDString(this, "INSTA_INFO_LUZERN");
                break;

            case "102000":
                strInfo = AppStrings.getLCIDString(this, "INSTA_INFO_BERN");
                break;

            case "102001":
                strInfo = AppStrings.getLCIDString(this, "INSTA_INFO_GENF");
                break;

            // Any other location falls back to this key.
            default:
                strInfo = AppStrings.getLCIDString(this, "Error 1337: No suitable Text found");
                break;
        }

        items.add(TableItemCreator.createHomeNewsInfo(strInfo));
        items.add(TableItemCreator.createHomeSeparator());

        // Shows at most maxNewsItem posts. Example: 7 posts with a cap of 5 give 5 rows plus a
        // "more" row; after incDisplayedNews the cap is 10, so all 7 appear and no "more" row.
        int newsItemsShown = 0;
        for (GeoItem newsPost : newsPosts) {
            items.add(TableItemCreator.createHomeNews(newsPost));
            items.add(TableItemCreator.createHomeSeparator());
            newsItemsShown++;
            if (newsItemsShown >= maxNewsItem) break;
        }

        if (newsItemsShown < newsPosts.size()) {
            items.add(TableItemCreator.createHomeNewsMore(AppStrings.getLCIDString(this, "HOME.POIMORE.TITLE")));
        }

        //extra space for missing shadow
        items.add(TableItemCreator.createSpacing(60));

        return items;
    }

    /**
     * Raises the news cap and rebuilds the whole list, not just the news section.
     */
    public void incDisplayedNews() {
        maxNewsItem += 5;
        reload();
    }

    /**
     * Rebuilds every item from the current data and hands the items to the existing adapter.
     */
    public void reload() {
        currentItems = createCurrentItems();
        adapter.setItems(currentItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * Empties the list while the screen is away; onResume's reload fills it again.
     */
    private void clearItems() {
        currentItems = new ArrayList<>();
        adapter.setItems(currentItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * Walking times and the list, including the nearby-shops section that depends on being on
     * site, are only redone when the on-site state changes, so repeated updates at the same site
     * cost little.
     */
    private void updateDistances() {
        boolean isOnSite = SBBLocationTool.isInLocation(this);

        // check if there is same condition
        if (wasOnSite == isOnSite) return;

        AppLocation appLocation = AppLocation.getInstance(this);
        // There has been a change
        WalkingTimeCalculator.calculateWalkingTimesFor(this, appLocation.pois);
        wasOnSite = isOnSite;

        reload();
    }

    /**
     * reload runs first, then the listener is registered. updateDistances may then reload a second
     * time if the on-site state changed while away.
     */
    protected void onResume() {
        super.onResume();

        reload();
        SBBLocationProvider.getInstance(this).addListener(this);

        updateDistances();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    protected void onPause() {
        super.onPause();

        // Listener removal and clearing run 500 ms after pausing, not at once. After a resume in
        // between, only the listener added before the pause goes and the list stays.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                SBBLocationProvider.getInstance(LocationHomeActivity.this).removeListener(
                        LocationHomeActivity.this);
                if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    clearItems();
                }
            }
        }, 500);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Back in the title bar closes the screen with the same slide-out transition as the system
     * back button.
     */
    @Override
    public void onTitleBarBackClicked() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Every location update re-runs the on-site check.
     */
    @Override
    public void onLocationChanged(SBBLocation location) {
        updateDistances();
    }

    /**
     * Orientation updates are ignored on this screen.
     */
    @Override
    public void onOrientationChanged(double azimuth) {

    }
}
