/*
 * Builds the navigation drawer's list and routes taps on its rows to the matching screen or
 * action. init must run first: it loads the four localized URLs into static fields, creates a
 * HeaderListView with this object as its click delegate, and fills it through a TableAdapter with
 * the rows from createCurrentItems. It then writes the app version label and inserts the list into
 * the activity's listDrawer layout. Each clickable row carries a DrawerConsts id in its obj, which
 * onItemClicked reads back by position to decide what to open.
 */
package ch.sbb.oevnavi.drawer;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.sbb.oevnavi.GlobalData;
import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppStrings;
import ch.sbb.oevnavi.debug.DebugInfo;
import ch.sbb.oevnavi.debug.DebugSettingsActivity;
import ch.sbb.oevnavi.intro.IntroActivity;
import ch.sbb.oevnavi.personalization.PersonalizationActivity;
import ch.sbb.oevnavi.privacy.DrawerWebViewProgressActivity;
import ch.sbb.oevnavi.privacy.DrawerWebViewProgressActivityFeedback;
import ch.sbb.oevnavi.tableview.TableAdapter;
import ch.sbb.oevnavi.tableview.TableItem;
import ch.sbb.oevnavi.tableview.TableItemCreator;
import ch.sbb.oevnavi.tagging.ATITracker;
import ch.sbb.oevnavi.tagging.GestureName;
import ch.sbb.oevnavi.tagging.GestureType;
import ch.sbb.spc.Environment;
import ch.sbb.spc.OAuthClient;
import ch.sbb.spc.RequestListener;
import ch.sbb.spc.Scope;
import ch.sbb.spc.Settings;
import ch.sbb.spc.TokenResponse;

import java.util.ArrayList;

public class DrawerController implements IonItemClickDelegate {

    private HeaderListView listDrawer;
    private TableAdapter adapter;
    private ArrayList<TableItem> currentItems;
    private final Activity activity;
    /**
     * Static and assigned in init, so these URLs are shared by every controller and hold whatever
     * the last init read; they are null until init has run.
     */
    public static String drawerURLMoreStations;
    public static String drawerURLFeedback;
    public static String drawerURLImprint;
    public static String drawerURLPrivacy;

    String clientId = "YOUR_OAUTH_CLIENT_ID";
    String redirectAppUrl = "sbbmeinbahnhofint://oauth/callback/";
    String provider = "sbbmibhf";

    public DrawerController(Activity activity) {

        this.activity = activity;
    }

    public void init() {
        // lesen der Drawerstrings aus AppStrings
        drawerURLPrivacy = AppStrings.getLCIDString(this.activity, "URL_PRIVACY");
        drawerURLImprint = AppStrings.getLCIDString(this.activity, "URL_IMPRINT");
        drawerURLMoreStations = AppStrings.getLCIDString(this.activity, "URL_MORE_STATIONS");
        drawerURLFeedback = AppStrings.getLCIDString(this.activity, "URL_FEEDBACK");
        
        listDrawer = new HeaderListView(this.activity);
        listDrawer.setDelegate(this);

        // The adapter is built from this list; onItemClicked later reads rows back from whatever
        // adapter the list view reports.
        this.currentItems = createCurrentItems();
        adapter = new TableAdapter(this.activity, this.currentItems);

        listDrawer.setAdapter(adapter);


        // getPackageInfo can throw NameNotFoundException, and a missing version TextView would
        // throw too; either way the exception is swallowed and the label keeps its layout text.
        // With versionName v and versionCode n the label reads "Version v (n)".
        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            int number = pInfo.versionCode;
            String version = pInfo.versionName;
            TextView textView = (TextView)activity.findViewById(R.id.versionBottomDrawer);
            textView.setText("Version " + version + " (" + String.valueOf(number) + ")");
        } catch (Exception e) {
        }

        RelativeLayout bar = (RelativeLayout)activity.findViewById(R.id.listDrawer);
        bar.addView(listDrawer);
    }

    /**
     * Returns the rows in display order: the header at index 0, then each entry followed by a
     * separator, so entry k (counting from 0) sits at index 2k+1. For example, DRAWER.DIAGNOSIS,
     * the sixth entry, is at index 11. Labels come from AppStrings by key; the two debug rows are
     * added last, only when DebugInfo.displayDebugMenu allows, and use fixed labels.
     */
    private ArrayList<TableItem> createCurrentItems() {
        ArrayList<TableItem> items = new ArrayList<TableItem>();
        items.add(TableItemCreator.createDrawerTop(AppStrings.getLCIDString(this.activity, "DRAWER.HEADER")));

        items.add(TableItemCreator.createDrawerItem(AppStrings.getLCIDString(this.activity, "DRAWER.PERSONALIZATION"), DrawerConsts.DRAWERID_PERSONALIZATION));
        items.add(TableItemCreator.createHomeSeparator());

        items.add(TableItemCreator.createDrawerItem(AppStrings.getLCIDString(this.activity, "DRAWER.MORE_STATIONS"), DrawerConsts.DRAWERID_MORE_STATIONS));
        items.add(TableItemCreator.createHomeSeparator());

        items.add(TableItemCreator.createDrawerItem(AppStrings.getLCIDString(this.activity, "DRAWER.APPINTRO"), DrawerConsts.DRAWERID_APPINTRO));
        items.add(TableItemCreator.createHomeSeparator());

        items.add(TableItemCreator.createDrawerItem(AppStrings.getLCIDString(this.activity, "DRAWER.FEEDBACK"), DrawerConsts.DRAWERID_FEEDBACK));
        items.add(TableItemCreator.createHomeSeparator());

        items.add(TableItemCreator.createDrawerItem(AppStrings.getLCIDString(this.activity, "DRAWER.PRIVACY"), DrawerConsts.DRAWERID_PRIVACY));
        items.add(TableItemCreator.createHomeSeparator());

        items.add(TableItemCreator.createDrawerItem(AppStrings.getLCIDString(this.activity, "DRAWER.DIAGNOSIS"), DrawerConsts.DRAWERID_DIAGNOSIS));
        items.add(TableItemCreator.createHomeSeparator());

        items.add(TableItemCreator.createDrawerItem(AppStrings.getLCIDString(this.activity, "DRAWER.IMPRINT"), DrawerConsts.DRAWERID_IMPRINT));
        items.add(TableItemCreator.createHomeSeparator());

        if (DebugInfo.displayDebugMenu(this.activity)) {
            items.add(TableItemCreator.createDrawerItem("Test-Einstellungen", DrawerConsts.DRAWERID_DEBUG_SETTINGS));
            items.add(TableItemCreator.createHomeSeparator());

            items.add(TableItemCreator.createDrawerItem("Clear Cache", DrawerConsts.DRAWERID_CLEAR_CACHE));
            items.add(TableItemCreator.createHomeSeparator());

        }

        return items;
    }

    @Override
    public void onItemClicked(AdapterView<?> adapterView, View view, int position, long id) {

        // Reads the row from the adapter currently attached to the inner list view, so position
        // must index that adapter's items; the cast expects that adapter to be a TableAdapter.
        TableItem tableItem = ((TableAdapter)listDrawer.getmListView().getAdapter()).getItems().get(position);
        // The id is the obj the row was created with; a non-String obj would throw
        // ClassCastException here, and a null one makes the tap do nothing.
        String drawerid = (String)tableItem.obj;
        if (drawerid == null) {
            return;
        }

        // Ids are compared ignoring case. For intro, privacy, feedback, more stations and imprint,
        // the load-time measurement starts before the gesture is logged and the screen is opened;
        // the other branches log nothing.
        if (drawerid.equalsIgnoreCase(DrawerConsts.DRAWERID_APPINTRO)) {
            //TRACKING
            ATITracker.startLoadTimeMeasurement();
            ATITracker.addGestureWithName(GestureName.Click, "Hamburgermenu", null, "App Rundgang", GestureType.Navigation);
            IntroActivity.show(this.activity);

        } else if (drawerid.equalsIgnoreCase(DrawerConsts.DRAWERID_PRIVACY)) {
            //TRACKING
            ATITracker.startLoadTimeMeasurement();
            ATITracker.addGestureWithName(GestureName.Click, "Hamburgermenu", null, "Datenschutz", GestureType.Navigation);
            DrawerWebViewProgressActivity.showWith(this.activity, drawerURLPrivacy);

        } else if (drawerid.equalsIgnoreCase(DrawerConsts.DRAWERID_FEEDBACK)) {
            //TRACKING
            ATITracker.startLoadTimeMeasurement();
            ATITracker.addGestureWithName(GestureName.Click, "Hamburgermenu", null, "FEEDBACK", GestureType.Navigation);
            // Feedback uses its own web view activity, while privacy, more stations and imprint
            // share DrawerWebViewProgressActivity with different URLs.
            DrawerWebViewProgressActivityFeedback.showWith(this.activity, drawerURLFeedback);

        } else if (drawerid.equalsIgnoreCase(DrawerConsts.DRAWERID_MORE_STATIONS)) {
            //TRACKING
            ATITracker.startLoadTimeMeasurement();
            ATITracker.addGestureWithName(GestureName.Click, "Hamburgermenu", null, "Weitere Bahnhöfe", GestureType.Navigation);
            DrawerWebViewProgressActivity.showWith(this.activity, drawerURLMoreStations);

        } else if (drawerid.equalsIgnoreCase(DrawerConsts.DRAWERID_IMPRINT)) {
            //TRACKING
            ATITracker.startLoadTimeMeasurement();
            ATITracker.addGestureWithName(GestureName.Click, "Hamburgermenu", null, "Impressum", GestureType.Navigation);
            DrawerWebViewProgressActivity.showWith(this.activity, drawerURLImprint);

        } else if (drawerid.equalsIgnoreCase(DrawerConsts.DRAWERID_DEBUG_SETTINGS)) {
            DebugSettingsActivity.show(this.activity);

        } else if (drawerid.equalsIgnoreCase(DrawerConsts.DRAWERID_SWISS)) {
            // Builds settings from the three OAuth fields against the integration environment and
            // initializes the shared OAuthClient on every tap, then asks it for a login with a new
            // default Scope.
            Settings settings = new Settings(clientId, provider, redirectAppUrl, Environment.INTEGRATION);
            OAuthClient.initialize(this.activity, settings);
            OAuthClient.getInstance().requestLogin(new Scope(), new RequestListener<TokenResponse>() {
                @Override
                public void onResult(TokenResponse tokenResponse) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

            });
        } else if (drawerid.equalsIgnoreCase(DrawerConsts.DRAWERID_PERSONALIZATION)) {
            PersonalizationActivity.show(this.activity);

        } else if (drawerid.equalsIgnoreCase(DrawerConsts.DRAWERID_CLEAR_CACHE)) {
            // Clears the cache held by the app-wide GlobalData instance and stays on the current
            // screen.
            GlobalData.getInstance(this.activity).clearCache();

        } else if (drawerid.equalsIgnoreCase(DrawerConsts.DRAWERID_DIAGNOSIS)) {
            // This class is in the same package, so the call opens
            // ch.sbb.oevnavi.drawer.DrawerDiagnosisActivity, not the class of that name in the
            // diagnosis package, which is not imported.
            DrawerDiagnosisActivity.show(this.activity);
        }
    }

}
