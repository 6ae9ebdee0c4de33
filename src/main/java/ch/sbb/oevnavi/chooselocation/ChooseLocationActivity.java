package ch.sbb.oevnavi.chooselocation;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppData;
import ch.sbb.oevnavi.data.AppLocation;
import ch.sbb.oevnavi.data.AppStrings;
import ch.sbb.oevnavi.drawer.DrawerController;
import ch.sbb.oevnavi.tableview.TableAdapter;
import ch.sbb.oevnavi.tableview.TableItem;
import ch.sbb.oevnavi.tableview.TableItemCreator;
import ch.sbb.oevnavi.tagging.ATITracker;
import ch.sbb.oevnavi.tagging.ATITrackerActivity;

import com.splunk.mint.Mint;

import java.util.ArrayList;

/**
 * The station chooser: the stations of AppData, two per LocationRow, and the drawer (main menu).
 * A LocationRow opens the station's home page.
 */
public class ChooseLocationActivity extends ATITrackerActivity {

    /**
     * Height of a LocationRow in pixels, half the screen width; LocationRow reads it through an
     * instance made with new, so it is kept here. Until a chooser is made the rows wrap their
     * content.
     */
    private static int locationRowHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    private DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_location);

        Mint.initAndStartSession(this.getApplication(), "YOUR_MINT_API_KEY");

        locationRowHeight = getResources().getDisplayMetrics().widthPixels / 2;

        ((TextView) findViewById(R.id.labelChooseLocationTitle)).setText(AppStrings.getLCIDString(this, "CHOOSESTATION.TITLE"));

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        findViewById(R.id.buttonMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });
        new DrawerController(this).init();

        ListView listLocations = (ListView) findViewById(R.id.listLocations);
        listLocations.setAdapter(new TableAdapter(this, createCurrentItems()));

        taggingTitle = "Hauptmenü";
        screen = ATITracker.addScreenWithName(taggingTitle);
        ATITracker.addCustomVariableToScreen(screen, ATITracker.TaggingTypes.CurrentScreen, taggingTitle);
        ATITracker.sendScreen(screen);
    }

    /**
     * The stations in AppData's order, two per row; a location without a station item is left
     * out.
     */
    private ArrayList<TableItem> createCurrentItems() {
        ArrayList<AppLocation> stations = new ArrayList<>();
        for (AppLocation location : AppData.getInstance(this).locations) {
            if (location.info != null) {
                stations.add(location);
            }
        }
        ArrayList<TableItem> items = new ArrayList<>();
        for (int i = 0; i < stations.size(); i += 2) {
            AppLocation right = i + 1 < stations.size() ? stations.get(i + 1) : null;
            items.add(TableItemCreator.createLocationRow(stations.get(i), right));
        }
        return items;
    }

    public int getLocationRowHeight() {
        return locationRowHeight;
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
