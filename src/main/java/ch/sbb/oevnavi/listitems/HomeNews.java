/*
 * Binds one news entry to a card view. setTableItem stores the item and calls updateView, which
 * fills the headline, description, icon and picture from the item's properties and then picks one
 * of three layouts. A non-empty URL shows an underlined link that opens a browser. Otherwise a
 * non-empty POIREF shows the referenced POI with its category, opening hours and walking time.
 * Otherwise only the headline and description are shown. updateView stores the resolved POI in
 * referencedPoi, which onRouteClick and getReferencedPoi then read; since updateView looks up
 * child views, setTableItem must be called after inflation.
 */
package ch.sbb.oevnavi.listitems;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppData;
import ch.sbb.oevnavi.data.AppLocation;
import ch.sbb.oevnavi.data.AppStrings;
import ch.sbb.oevnavi.data.NamedGeoPoint;
import ch.sbb.oevnavi.general.ImageLoader;
import ch.sbb.oevnavi.openinghours.OpeningHoursHelper;
import ch.sbb.oevnavi.route.choose.ChooseLocRouteActivity;
import ch.sbb.oevnavi.station.LocationHomeActivity;
import ch.sbb.oevnavi.tableview.TableItem;
import ch.sbb.oevnavi.tagging.ATITracker;
import ch.sbb.oevnavi.tagging.GestureName;
import ch.sbb.oevnavi.tagging.GestureType;
import ch.sbb.oevnavi.walkingtime.WalkingTimeHelper;

import com.calterix.geoitems.GeoItem;
import com.calterix.geoitems.GeoPosItem;

/**
 * Dieses View zeigt eine aktuelle Nachricht an, mit Titel, Beschreibung, Bild, referenziertem Geschäft oder Link.
 */

public class HomeNews extends LinearLayout {

    private TableItem tableItem;
    /**
     * Set only by updateView when POIREF resolves to a POI; while it is null, onRouteClick does
     * nothing.
     */
    private GeoItem referencedPoi;

    public GeoItem getReferencedPoi() {
        return referencedPoi;
    }

    /**
     * Constructs a new HomeNews.
     * @param context
     */
    public HomeNews(Context context) {
        super(context);
    }

    /**
     * Constructs a new instance of HomeNews.
     * @param context
     * @param attrs
     */
    public HomeNews(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the table item this control is bound to. Updates automaticly the view.
     * @param tableItem
     */
    public void setTableItem(TableItem tableItem) {
        this.tableItem = tableItem;
        updateView();
    }

    /**
     * Updates all views based on the tableItem.
     */
    private void updateView() {
        ImageView icon = (ImageView) findViewById(R.id.imageIcon);
        ImageView picture = (ImageView) findViewById(R.id.imagePicture);
        TextView headline = (TextView) findViewById(R.id.labelHeadline);
        TextView headlinePOI = (TextView) findViewById(R.id.labelHeadlinePOI);
        TextView sublinePOI = (TextView) findViewById(R.id.labelSublinePOI);
        TextView desc = (TextView) findViewById(R.id.labelDesc);
        TextView link = (TextView) findViewById(R.id.labelLink);

        // details
        GeoItem item = (GeoItem)tableItem.obj;
        // Both headline labels get NAME; the branch below decides which of them is visible.
        headline.setText(item.getProperty("NAME"));
        headlinePOI.setText(item.getProperty("NAME"));
        // Cleared first, so the subline stays empty unless the referenced POI's category is found
        // below.
        sublinePOI.setText("");
        desc.setText(item.getProperty("DESC"));

        // load icon/picture from url
        new ImageLoader(icon).loadImage(item.getProperty("ICON"), 0);
        new ImageLoader(picture).loadImage(item.getProperty("IMAGE"), 0);

        View layoutRoute = findViewById(R.id.layoutRoute);
        String poiref = item.getProperty("POIREF");
        String url = item.getProperty("URL");

        // setup controls based on setup
        link.setVisibility(GONE);
        layoutRoute.setVisibility(GONE);
        headline.setVisibility(VISIBLE);
        headlinePOI.setVisibility(GONE);
        sublinePOI.setVisibility(GONE);
        referencedPoi = null;
        if (url.length() != 0) {
            // show link
            link.setVisibility(VISIBLE);
            link.setText(AppStrings.getLCIDString(getContext(), "INSTA_LINK_TITLE"));
            link.setPaintFlags(link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            link.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    HomeNews.this.onURL();
                }
            });

        } else if ((poiref != null) && (poiref.length() != 0)) {
            // show route info
            try {
                headline.setVisibility(GONE);
                headlinePOI.setVisibility(VISIBLE);
                sublinePOI.setVisibility(VISIBLE);

                // get POI
                String POI_UID = poiref.toLowerCase();
                referencedPoi = AppLocation.getInstance(getContext()).poisById.get(POI_UID);

                // CATEGORY
                AppData appData = AppData.getInstance(getContext());
                // If POIREF names no known POI, referencedPoi is null and this call throws; the
                // catch ends the branch with the POI headline shown and layoutRoute still hidden.
                String CATEGORY_UID = referencedPoi.getProperty("CATEGORY").toLowerCase();
                // The category name is shown only for a non-empty id that is present in
                // categoryByUID.
                if ((CATEGORY_UID.length()!=0) && appData.categoryByUID.containsKey(CATEGORY_UID)) {
                    GeoItem category = appData.categoryByUID.get(CATEGORY_UID);
                    sublinePOI.setText(category.getProperty("NAME"));
                }

                // update opening hours and route time
                layoutRoute.setVisibility(VISIBLE);
                // Both helpers search this view for their labels, so layoutRoute must already be
                // visible and the POI resolved.
                OpeningHoursHelper.updateLabels(this, referencedPoi);
                WalkingTimeHelper.updateLabels(this, referencedPoi);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // configure the route button
        View routeLayout = findViewById(R.id.poi_walking_time_layout);
        routeLayout.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View view) {
                HomeNews.this.onRouteClick();
            }
        });
        routeLayout.setContentDescription(AppStrings.getLCIDString(getContext(), "ACCESSIBILITY.POI.ON_ROUTE.TIME_ERROR"));
    }

    /**
     * Called when the URL has been clicked.
     */
    private void onURL() {
        try {
            // open link
            ATITracker.addGestureWithName(GestureName.Click, ATITracker.getCurrentAppVariableScreen() , ((LocationHomeActivity) getContext()).taggingTitle, "Mehr Informationen", GestureType.Touch);
            Activity activity = (Activity)getContext();
            GeoItem item = (GeoItem)tableItem.obj;
            // The URL is read again from the currently bound item at click time rather than
            // captured when the view was bound.
            String url = item.getProperty("URL");
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(browserIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called when the route has been clicked.
     */
    private void onRouteClick() {
        if (referencedPoi == null) return;

        // click to ChooseLocRouteActivity
        ATITracker.startLoadTimeMeasurement();
        ATITracker.addGestureWithName(GestureName.Click, ATITracker.getCurrentAppVariableScreen() , "Routenplaner" , "Routenplaner aktivieren", GestureType.Touch);
        // The referenced POI is cast to GeoPosItem so it can serve as a positioned route
        // destination.
        NamedGeoPoint destination = new NamedGeoPoint((GeoPosItem) referencedPoi);
        ChooseLocRouteActivity.show(getContext(), destination);
    }
}
