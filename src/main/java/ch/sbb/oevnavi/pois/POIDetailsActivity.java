/*
 * Shows a detail screen for one point of interest, which is passed in the launching Intent. show()
 * puts the GeoItem into the "GEOITEM" extra, and onCreate reads it back to set the title bar and
 * the route button. onCreate then builds the table rows once through createCurrentItems and hands
 * them to a TableAdapter on the ListView. The rows hold a picture, a description, an optional
 * grab-and-relax block, a map and opening hours, followed by other POIs with the same name sorted
 * by walking time. Once the list is set, the screen is registered with the tagger and sent with
 * the first station ID of the current location.
 */
package ch.sbb.oevnavi.pois;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.lifecycle.LifecycleOwner;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppLocation;
import ch.sbb.oevnavi.data.AppStrings;
import ch.sbb.oevnavi.general.TitleBarController;
import ch.sbb.oevnavi.general.TitleBarDelegate;
import ch.sbb.oevnavi.tableview.TableAdapter;
import ch.sbb.oevnavi.tableview.TableItem;
import ch.sbb.oevnavi.tableview.TableItemCreator;
import ch.sbb.oevnavi.tagging.ATITracker;
import ch.sbb.oevnavi.tagging.ATITrackerActivity;

import com.calterix.geoitems.GeoItem;
import com.calterix.geoitems.GeoItemComparator;
import com.splunk.mint.Mint;

import java.util.ArrayList;
import java.util.Collections;

public class POIDetailsActivity extends ATITrackerActivity implements TitleBarDelegate, LifecycleOwner {

    /**
     * Exposed as a Context through getInstance. onDestroy clears it only while it still points to
     * that activity, so an older activity being destroyed does not wipe a newer one.
     */
    private static POIDetailsActivity instance;

    private TableAdapter adapter;
    private ListView listItems;
    private TitleBarController titleBarController;
    
    /**
     * Null until onCreate fills it, and the null check there builds the rows at most once per
     * activity object.
     */
    private ArrayList<TableItem> currentItems = null ;
    private GeoItem item;
    
    private POICalcRouteButton buttonRoute ;
    
    public static Context getInstance() {
        return instance;
    }



    /**
     * Scans every POI of the current location for a case-insensitive NAME match and excludes the
     * shown item by UID, so "Kiosk" and "KIOSK" with different UIDs both count. The matches are
     * sorted by WALKING_TIME.
     */
    private ArrayList<GeoItem> getSameNamedPOIs() {
        ArrayList<GeoItem> result = new ArrayList<GeoItem>();
        String name = this.item.getProperty("NAME");

        for (GeoItem it : AppLocation.getInstance(this).pois) {
            if (it.getProperty("NAME").equalsIgnoreCase(name) && ! this.item.getUid().equals(it.getUid())) {
                result.add(it);
            }
        }

        Collections.sort(result, new GeoItemComparator(new String[]{"WALKING_TIME"}));
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_poi_details);
        //initialize Splunk instance
        Mint.initAndStartSession(this.getApplication(), "YOUR_MINT_API_KEY");
        
        // fetch geoitem
        Intent intent = getIntent();
        // The item has to be read first, because the title, the route button, the rows and the
        // tagging title all depend on it.
        this.item = (GeoItem) intent.getSerializableExtra("GEOITEM");

        POIDetailsActivity.instance = this;

        View titleBarCtrl = findViewById(R.id.titleBarCtrl);
        this.titleBarController = new TitleBarController(titleBarCtrl, this);
        this.titleBarController.setDelegate(this);
        this.titleBarController.setTitle(this.item.getProperty("NAME"));

        this.buttonRoute = (POICalcRouteButton) findViewById(R.id.buttonRoute);
        this.buttonRoute.setGeoItem(this.item);


        // recupera content view
        this.listItems = (ListView) findViewById(R.id.stepListItems);

        // imposta delegati
        this.listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        if (this.currentItems == null) {
            this.currentItems = this.createCurrentItems();
            this.adapter = new TableAdapter(POIDetailsActivity.this, this.currentItems);
        }

        this.listItems.setAdapter(adapter);

        // Must be set before sendScreenTaggingEvent, which reuses it as the CurrentScreen custom
        // variable.
        this.taggingTitle = this.item.getProperty("NAME") + " Details";
        // init screen
        this.screen = ATITracker.addScreenWithName(this.taggingTitle);

        // report fully drawn capability
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Guarded by the SDK check, so it only runs on KitKat (API 19) and above.
            this.reportFullyDrawn();
        }

        // send screen tagging event
        this.sendScreenTaggingEvent();
    }

    /**
     * Splits the current location's STATIONIDS on ';' and tags the screen with only the first
     * entry as the "Bahnhof" chapter value, so "A;B" gives "A".
     */
    private void sendScreenTaggingEvent() {
        // -> get the STATIONIDS attribute of the current location
        AppLocation appLoc = AppLocation.getInstance(this);
        String stationIDAttribute = appLoc.info.getProperty("STATIONIDS");
        // split string returning an array of station
        String[] stationIDs = stationIDAttribute.split(";");
        // select first station
        String firstStationID = stationIDs[0];
        //  chapter
        String chapterTitle = "Bahnhof";
        // chapter value
        String chapterValue = firstStationID;

        // item name
        String itemName = "POI Details";

        // add chapter info to screen
        ATITracker.addChapterToScreen(this.screen, chapterTitle, chapterValue, itemName);

        // set current screen with taggingTitle
        ATITracker.addCustomVariableToScreen(this.screen, ATITracker.TaggingTypes.CurrentScreen, this.taggingTitle);

        // sent tagging event
        ATITracker.sendScreen(this.screen);
    }

    /**
     * Adds the rows in display order, with shadow separators, spacing and home separators framing
     * each section.
     */
    private ArrayList<TableItem> createCurrentItems() {
        ArrayList<TableItem> res = new ArrayList<TableItem>();

        // header
        if (this.item.getProperty("IMAGE") != null && this.item.getProperty("IMAGE").length() != 0) {
            // The picture row is added only when IMAGE is non-null and non-empty.
            res.add(TableItemCreator.createPOIPicture(this.item));
        }

        res.add(TableItemCreator.createPOIDesc(this.item));

        // grab and relax section for location 101997
        if (this.item.getLocationID() == 101997) {
            // This block appears only for items with that exact location ID whose GRABANDRELAXDEV
            // equals "TRUE", compared case-sensitively.
            String grabAndRelaxDev = this.item.getProperty("GRABANDRELAXDEV");
            if (grabAndRelaxDev.equals("TRUE")) {
                res.add(TableItemCreator.createShadowSeparator());
                res.add(TableItemCreator.createSpacing(20));
                res.add(TableItemCreator.createHomeSeparator());
                res.add(TableItemCreator.createHomeSection(AppStrings.getLCIDString(this, "INDICATOR.GRABANDRELAX")));
                res.add(TableItemCreator.createGrabAndRelaxSection(this.item));
            }
        }

        // map
        res.add(TableItemCreator.createShadowSeparator());
        res.add(TableItemCreator.createSpacing(20));
        res.add(TableItemCreator.createHomeSeparator());
        res.add(TableItemCreator.createHomeSection(AppStrings.getLCIDString(this, "POI.MAP")));
        res.add(TableItemCreator.createHomeMap(item, this));
        res.add(TableItemCreator.createShadowSeparator());
        res.add(TableItemCreator.createSpacing(20));
        res.add(TableItemCreator.createHomeSeparator());

        // opening hours
        String openingHours = item.getProperty("OPENINGHOURS");
        // OPENINGHOURS only decides whether the section appears. The displayed lines come from
        // OPENINGHOURS.DISPLAY split on ';' with empty pieces skipped, so "Mo-Fr 8-18;;Sa 9-12"
        // yields two hour rows.
        if (openingHours != null && openingHours.length() != 0) {
            res.add(TableItemCreator.createHomeSection(AppStrings.getLCIDString(this, "POI.OPENINGHOURS")));

            TableItem titleItem = TableItemCreator.createOpeningHoursTitle(item);
            // The title row is optional because the creator may return null.
            if (titleItem != null) {
                res.add(titleItem);
            }

            String[] hours = item.getProperty("OPENINGHOURS.DISPLAY").split(";");
            for (String hour : hours) {
                if (hour.length() != 0) {
                    res.add(TableItemCreator.createOpeningHour(hour));
                }
            }
            res.add(TableItemCreator.createWhiteSpacing());
            res.add(TableItemCreator.createShadowSeparator());
        }

        // aggiunge altri luoghi con lo stesso nome
        ArrayList<GeoItem> moreItems = this.getSameNamedPOIs();

        // The header replaces "[NAME]" in the localized text with this POI's name, and each
        // matching POI gets its own separator above it.
        if (moreItems.size() > 0) {
            res.add(TableItemCreator.createSpacing(20));
            res.add(TableItemCreator.createHomeSection(AppStrings.getLCIDString(this, "POI.MORE").replace("[NAME]", this.item.getProperty("NAME"))));
            for (GeoItem gi : moreItems) {
                res.add(TableItemCreator.createHomeSeparator());
                res.add(TableItemCreator.createPOI(gi));
            }
        }

        // Trailing spacing after the last section.
        res.add(TableItemCreator.createSpacing(100));

        return res;
    }

    @Override
    public void onTitleBarBackClicked() {
        this.finish();
        // The slide animation has to be set right after finish so that it applies to this closing
        // transition, the same as for the system back button.
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }


    public static void show(Context context, GeoItem item) {
        Intent intent = new Intent(context, POIDetailsActivity.class);
        intent.putExtra("GEOITEM", item);

        // Opens the screen with slide_in_left as the enter animation and 0 for the exit, meaning
        // no exit animation.
        context.startActivity(intent, ActivityOptions.makeCustomAnimation(context, R.anim.slide_in_left, 0).toBundle());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }
}
