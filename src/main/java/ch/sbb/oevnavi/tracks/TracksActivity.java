/*
 * Lists the POIs whose category appears in the CATEGORYREF of the GeoItem passed in the intent,
 * sorted by name, with separator rows between them. show() records a click gesture and starts the
 * activity with that item as the "GEOITEM" extra. onCreate reads the extra, sets up the title bar,
 * builds the rows once and sends an ATI screen hit. The hit's chapters come from the first station
 * id of AppLocation's info. A static field points to the live activity until that activity is
 * destroyed.
 */
package ch.sbb.oevnavi.tracks;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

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
import ch.sbb.oevnavi.tagging.GestureName;
import ch.sbb.oevnavi.tagging.GestureType;

import com.calterix.geoitems.GeoItem;
import com.calterix.geoitems.GeoItemComparator;
import com.splunk.mint.Mint;

import java.util.ArrayList;
import java.util.Collections;

public class TracksActivity extends ATITrackerActivity implements TitleBarDelegate {

    /**
     * Returns the most recently created activity, or null once it has been destroyed.
     */
    public static Context getInstance() {
        return instance;
    }

    private static TracksActivity instance;

    /**
     * Must be set from the intent before getPOIs runs, because getPOIs reads CATEGORYREF from it
     * without a null check.
     */
    private GeoItem config;
    private TitleBarController titleBarController;
    private ListView listItems;
    private TableAdapter adapter;
    private ArrayList<TableItem> currentItems = null;

    /**
     * Filters AppLocation's POI list against the configured category references, then sorts the
     * result with a GeoItemComparator on NAME, with multi set to 1.
     */
    private ArrayList<GeoItem> getPOIs() {
        ArrayList<GeoItem> result = new ArrayList<GeoItem>();
        AppLocation loc = AppLocation.getInstance(this);
        // Category references are separated by semicolons, and the fixed category is always
        // appended. Matching is by substring, so a POI matches when its CATEGORY appears anywhere
        // in the string; a POI without a CATEGORY matches none.
        String catRef = config.getProperty("CATEGORYREF");
        // The check keeps the fixed reference from being appended twice. For example, "A;B"
        // becomes "A;B;" followed by the fixed reference, while a string that already contains it
        // stays as it is.
        if (!catRef.contains(";48120fb2-d1ca-16ff-ccb2-1c3d5979a00d")){
            catRef += ";48120fb2-d1ca-16ff-ccb2-1c3d5979a00d";
        }
        for (GeoItem geo : loc.pois) {
            String category = geo.getProperty("CATEGORY");
            // The length check is needed because String.contains("") is always true.
            if (category.length() != 0 && catRef.contains(category)) {
                result.add(geo);
            }
        }
        GeoItemComparator cmp = new GeoItemComparator(new String[]{"NAME"});
        cmp.multi = 1;
        Collections.sort(result, cmp);
        return result;
    }

    /**
     * Puts a separator before each track row and one after the last. N POIs give 2N+1 rows, and
     * zero POIs give a single separator.
     */
    private ArrayList<TableItem> createCurrentItems() {
        ArrayList<TableItem> items = new ArrayList<TableItem>();
        for (GeoItem geo : this.getPOIs()) {
            items.add(TableItemCreator.createHomeSeparator());
            items.add(TableItemCreator.createTrack(geo));
        }
        items.add(TableItemCreator.createHomeSeparator());
        return items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracks);
        Mint.initAndStartSession(this.getApplication(), "YOUR_MINT_API_KEY");

        // The "GEOITEM" extra is put there by show(). Launching the activity without it leaves
        // config null.
        this.config = (GeoItem)this.getIntent().getSerializableExtra("GEOITEM");
        // Registered before the list is built so getInstance already returns this activity during
        // setup.
        TracksActivity.instance = this;
        AppLocation.getInstance(this);

        View barCtrl = findViewById(R.id.titleBarCtrl);
        this.titleBarController = new TitleBarController(barCtrl, this);
        this.titleBarController.setDelegate(this);
        String their =  AppStrings.getLCIDString(this, "TRACKS.TITLE");
        this.titleBarController.setTitle(their);

        // our View
        listItems = (ListView) findViewById(R.id.stepListItems);
        listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
            }
        });

        // the adapter with our data
        if (this.currentItems == null) {
            this.currentItems = this.createCurrentItems();
            this.adapter = new TableAdapter(this, this.currentItems);
        }
        listItems.setAdapter(adapter);

        // taggingTitle and screen are fields inherited from ATITrackerActivity. The screen is
        // created unsent so sendScreenTaggingEvent can add chapters and variables first.
        taggingTitle = "Gleise";
        screen = ATITracker.addScreenWithName(taggingTitle);

        // reportFullyDrawn requires API 19
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.reportFullyDrawn();
        }
        this.sendScreenTaggingEvent();
    }

    private void sendScreenTaggingEvent () {
        AppLocation loc = AppLocation.getInstance(this);
        // STATIONIDS is split on ';' and only the first id is used as chapter 2. For example,
        // "8503000;8503001" gives "8503000", and an empty string still yields one element, "".
        String[] stations = loc.info.getProperty("STATIONIDS").split(";");
        ATITracker.addChapterToScreen(screen, "Bahnhof", stations[0], "Gleise");
        // Tags the screen as current, so getCurrentAppVariableScreen returns "Gleise" until
        // another screen is tagged. The screen is sent only after this.
        ATITracker.addCustomVariableToScreen(screen, ATITracker.TaggingTypes.CurrentScreen, taggingTitle);
        ATITracker.sendScreen(screen);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Plays the reverse slide so leaving mirrors the slide-in used by show().
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }


    @Override
    public void onTitleBarBackClicked() {
        // Closes like the back key and uses the same reverse slide.
        this.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public static void show(Context caller, GeoItem track) {
        // Chapter 1 is the screen last tagged as current, which is the caller's screen, because
        // this activity has not tagged itself yet.
        ATITracker.addGestureWithName(GestureName.Click, ATITracker.getCurrentAppVariableScreen(), "Routenplaner", "Routenplaner aktivieren", GestureType.Touch);
        Class c = TracksActivity.class;
        Intent i = new Intent(caller, c);
        i.putExtra("GEOITEM", track);
        // The new activity slides in from the left with no exit animation for the caller.
        caller.startActivity(i, ActivityOptions.makeCustomAnimation(caller, R.anim.slide_in_left, 0).toBundle());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference only if it still points to this activity, so destroying an
        // older instance never wipes a newer one's registration.
        if (instance == this) {
            instance = null;
        }
    }
}
