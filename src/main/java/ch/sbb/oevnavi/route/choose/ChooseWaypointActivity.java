/*
 * A list screen for picking a route start or destination: a my-location entry followed by the
 * station's POIs, narrowed by a search box and sorted by name. Each edit of the search text stores
 * the filter and rebuilds the TableItem list into the shared adapter. A tap on a waypoint row
 * returns a NamedGeoPoint with result code 100 and closes the screen. Callers start it through
 * show, which passes the tag as the KIND extra and the mode as the request code. onCreate also
 * registers a tracking screen with ATITracker and sends it with station and title data.
 */
package ch.sbb.oevnavi.route.choose;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppLocation;
import ch.sbb.oevnavi.data.AppStrings;
import ch.sbb.oevnavi.data.NamedGeoPoint;
import ch.sbb.oevnavi.general.TitleBarController;
import ch.sbb.oevnavi.general.TitleBarDelegate;
import ch.sbb.oevnavi.location.SBBLocationProvider;
import ch.sbb.oevnavi.pois.FilterTools;
import ch.sbb.oevnavi.tableview.TableAdapter;
import ch.sbb.oevnavi.tableview.TableItem;
import ch.sbb.oevnavi.tableview.TableItemCreator;
import ch.sbb.oevnavi.tableview.TableItemKind;
import ch.sbb.oevnavi.tagging.ATITracker;
import ch.sbb.oevnavi.tagging.ATITrackerActivity;

import com.calterix.geoitems.GeoItem;
import com.calterix.geoitems.GeoItemComparator;
import com.calterix.geoitems.GeoPosItem;
import com.splunk.mint.Mint;

import java.util.ArrayList;
import java.util.Collections;

public class ChooseWaypointActivity extends ATITrackerActivity implements TitleBarDelegate {

    private TitleBarController titleBarController;

    /**
     * Set in onCreate to the latest created instance, and cleared when that one is destroyed.
     */
    private static ChooseWaypointActivity instance = null;
    public static Context getInstance() { return instance; }

    private String tag;

    private AutoCompleteTextView search;
    private ListView listItems;
    private ArrayList<TableItem> currentItems=null;
    private TableAdapter adapter;
    private GeoItem item;

    private String filter = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_waypoint);

        Mint.initAndStartSession(getApplication(), "YOUR_MINT_API_KEY");

        instance = this;

        View titlebarView = findViewById(R.id.titleBarCtrl);
        titleBarController = new TitleBarController(titlebarView,this);
        titleBarController.setDelegate(this);

        String title,hint;
        Intent intent = getIntent();
        String kind = intent.getStringExtra("KIND");

        // Only a KIND of START (in any case) selects the start texts. Every other value, such as
        // DEST sent by ChooseRouteStartDest, yields tag ZIEL and the destination texts. KIND must
        // be present, since equalsIgnoreCase is called on it.
        if (kind.equalsIgnoreCase("START"))
        {
            tag = "START";
            title = AppStrings.getLCIDString(this, "ROUTESTART.TITLE");
            hint = AppStrings.getLCIDString(this, "ROUTESTART.HINT");

        } else{
            tag = "ZIEL";
            title = AppStrings.getLCIDString(this,"ROUTEDEST.TITLE");
            hint = AppStrings.getLCIDString(this,"ROUTEDEST.HINT");

        }

        titleBarController.setTitle(title);

        TextView labelInfo = (TextView)findViewById(R.id.labelInfo);

        labelInfo.setText(hint);

        search = (AutoCompleteTextView)findViewById(R.id.search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit rebuilds the whole list. reload depends on the adapter that is
                // created further down in onCreate.
                filter = s.toString();
                ChooseWaypointActivity.this.reload();
            }
        });

        listItems = (ListView)findViewById(R.id.stepListItems);
        listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The click position indexes currentItems directly. This matches the adapter
                // because reload hands the same list to it. Separator and spacing rows fail the
                // kind check and do nothing.
                TableItem tableItem =  currentItems.get(i);

                if (tableItem.itemKind == TableItemKind.POIWaypointElement)
                {
                    GeoItem item = (GeoItem)tableItem.obj;

                    // The synthetic entry built in createCurrentItems carries MYLOCATION=TRUE and
                    // resolves to the provider's current location at tap time. Any other waypoint
                    // is wrapped as a NamedGeoPoint from its GeoPosItem.
                    if (item.getProperty("MYLOCATION").equalsIgnoreCase("TRUE"))
                    {
                        onSelected(SBBLocationProvider.getInstance(ChooseWaypointActivity.this).getCurrentLocationAsNamedGeoPoint());
                    } else {

                        NamedGeoPoint namedGeoPoint = new NamedGeoPoint((GeoPosItem)tableItem.obj);
                        onSelected(namedGeoPoint);
                    }

                }

            }
        });





        // A new instance starts with currentItems null, so the list and adapter are created here
        // once. Later rebuilds swap items into this same adapter.
        if (currentItems == null)
        {
            currentItems = createCurrentItems();

            adapter = new TableAdapter(this, currentItems );

        }

        listItems.setAdapter(adapter);

        if (tag.equalsIgnoreCase("START")) {
            taggingTitle = "Start w\u00e4hlen";
        } else {
            taggingTitle = "Ziel w\u00e4hlen";
        }
        screen = ATITracker.addScreenWithName(taggingTitle);

        // Track full drawn time for visible view hierarchy.
        // Only available API level >= 19.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            reportFullyDrawn();
        }
        // Tag Screen
        sendScreenTaggingEvent();

    }

    private void sendScreenTaggingEvent()
    {
        // Takes the first entry of the semicolon-separated STATIONIDS property, so A;B gives A.
        String stationId = AppLocation.getInstance(this).info.getProperty("STATIONIDS").split(";")[0];
        ATITracker.addChapterToScreen(screen, "Bahnhof", stationId, "Routenplanung");
        ATITracker.addCustomVariableToScreen(screen, ATITracker.TaggingTypes.CurrentScreen, taggingTitle);
        ATITracker.sendScreen(screen);
    }

    private void onSelected(NamedGeoPoint namedGeoPoint) {

        Intent intent = new Intent();
        intent.putExtra("RESULT", namedGeoPoint);
        // The point travels as the RESULT extra under result code 100. The caller's request code
        // (the mode) tells it which side the point fills.
        setResult(100, intent);

        finish();

    }

    private ArrayList<GeoItem> getSortedPOIs() {

        ArrayList<GeoItem> result = new ArrayList<GeoItem>();

        ArrayList<GeoItem> pois = AppLocation.getInstance(this).pois;

        // Keeps only POIs whose NAME passes FilterTools against the current search text, then
        // sorts the survivors by NAME. The sort works on the new list, so AppLocation's list keeps
        // its order.
        for(GeoItem waypoint : pois) {


            if (!FilterTools.fullfillsFilter(new String[] { waypoint.getProperty("NAME")}, filter)) {
                continue;
            }

            result.add(waypoint);
        }

        GeoItemComparator comparator = new GeoItemComparator(new String[]{"NAME"});
        comparator.multi = 1;
        Collections.sort(result, comparator);

        return result;
    }

    private void reload() {
        currentItems = createCurrentItems();
        adapter.setItems(currentItems);
        adapter.notifyDataSetChanged();
    }

    private ArrayList<TableItem> createCurrentItems() {

        ArrayList<TableItem> a = new ArrayList<TableItem>();

        // Eigener Standort
        GeoItem item = new GeoItem();
        item.addProperty("NAME", AppStrings.getLCIDString(this, "LOCATION.MYLOCATION"));
        item.addProperty("MYLOCATION", "TRUE");
        // The my-location row always comes first whatever the filter. It has a separator above it,
        // and a shadow separator plus a spacing of 20 below it.
        a.add(TableItemCreator.createHomeSeparator());
        a.add(TableItemCreator.createPOIWaypointElement(item));



        a.add(TableItemCreator.createShadowSeparator());
        a.add(TableItemCreator.createSpacing(20));


        boolean hasWaypoints = false;

        // Each POI adds a separator and an element, and a closing shadow follows only if at least
        // one POI matched. Two matches give 4 + 4 + 1 = 9 items; no match gives 4.
        for(GeoItem waypoint : getSortedPOIs() ) {
            a.add(TableItemCreator.createHomeSeparator());
            a.add(TableItemCreator.createPOIWaypointElement(waypoint));
            hasWaypoints = true;
        }


        if (hasWaypoints) {
            a.add(TableItemCreator.createShadowSeparator());
        }

        return a;

    }

    @Override
    public void onTitleBarBackClicked() {
        this.finish();
        // Both back paths close the screen with the same slide_in_left/slide_out_right transition.
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public static void show(Activity fromActivity, int mode, String calledTag)
    {
        Intent intent = new Intent(fromActivity, ChooseWaypointActivity.class);
        intent.putExtra("KIND", calledTag);
        ActivityOptions opt = ActivityOptions.makeCustomAnimation(fromActivity, R.anim.slide_in_left, 0);
        // The mode doubles as the request code. The screen enters with slide_in_left, and the
        // caller gets no exit animation.
        fromActivity.startActivityForResult(intent, mode, opt.toBundle());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference only if it still points here, so destroying an older
        // instance never drops a newer one.
        if (instance == this) {
            instance = null;
        }
    }
}
