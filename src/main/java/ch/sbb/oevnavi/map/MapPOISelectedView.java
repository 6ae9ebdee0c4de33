/*
 * Displays a selected POI with its logo, preview image, name, category, opening hours and walking
 * time, and hides itself for a null item. The view also acts as the FutureCallback for the preview
 * image load. onCompleted shows the shadow overlay when the image loads and hides the preview when
 * loading fails. Tapping the preview or the info area opens the POI details, and tapping the
 * walking-time area starts route selection.
 */
package ch.sbb.oevnavi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppData;
import ch.sbb.oevnavi.data.AppStrings;
import ch.sbb.oevnavi.data.NamedGeoPoint;
import ch.sbb.oevnavi.general.ImageLoader;
import ch.sbb.oevnavi.openinghours.OpeningHoursHelper;
import ch.sbb.oevnavi.pois.POIDetailsActivity;
import ch.sbb.oevnavi.route.choose.ChooseLocRouteActivity;
import ch.sbb.oevnavi.tagging.ATITracker;
import ch.sbb.oevnavi.tagging.GestureName;
import ch.sbb.oevnavi.tagging.GestureType;
import ch.sbb.oevnavi.walkingtime.WalkingTimeHelper;

import com.calterix.geoitems.GeoItem;
import com.calterix.geoitems.GeoPosItem;
import com.koushikdutta.async.future.FutureCallback;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Used to display information about the selected POI when
 * the user touches it in the map.
 */
public class MapPOISelectedView extends RelativeLayout implements FutureCallback {

    /**
     * Item currently shown, or null while hidden; the click handlers read it.
     */
    private GeoItem item;

    private RoundedImageView shopPreview;

    private ImageView logo;

    private TextView headline;

    private TextView subline;

    private TextView walkingTime;

    private RelativeLayout shadow;

    public MapPOISelectedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapPOISelectedView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setItem(null);
    }

    public void setItem(GeoItem item) {
        this.item = item;
        // shadow stays null until the first updateView finds it. It is hidden on every change, so
        // it reappears only once the new preview load completes successfully.
        if (shadow != null)
            shadow.setVisibility(GONE);

        if (item == null) {
            this.setVisibility(GONE);
        }
        else {
            updateView();
            this.setVisibility(VISIBLE);
        }
    }

    private void updateView() {
        logo = (ImageView)findViewById(R.id.poi_image);
        shopPreview = (RoundedImageView)findViewById(R.id.shop_preview);
        shadow = (RelativeLayout)findViewById(R.id.shadow);

        String logoUrl = item.getProperty("LOGO");
        ImageLoader imageWorker = new ImageLoader(logo);
        // The logo load passes no callback; only the preview load below reports back through
        // onCompleted.
        imageWorker.loadImage(logoUrl, 0);

        String imageUrl = item.getProperty("IMAGE");
        // Made visible again because a failed load for an earlier item may have hidden it.
        shopPreview.setVisibility(VISIBLE);
        imageWorker = new ImageLoader(shopPreview);
        imageWorker.loadImage(imageUrl, this, 0);
        shopPreview.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                onItemClick();
            }
        });

        // Set the text of the headline.
        headline = (TextView)findViewById(R.id.headline);
        headline.setText(item.getProperty("NAME"));

        // Set the category
        subline = (TextView)findViewById(R.id.subline);

        AppData data = AppData.getInstance(getContext());
        // Lowercased before the lookup, so a CATEGORY "Shop" is looked up as "shop" in
        // categoryByUID.
        String categoryUid = item.getProperty("CATEGORY").toLowerCase();

        // An empty or unknown CATEGORY clears the subline text.
        // CATEGORY must be non-null.
        if ((categoryUid.length() != 0) && (data.categoryByUID.get(categoryUid) != null)) {
            // This local item shadows the field only inside the block; the helper calls below
            // receive the field item again.
            GeoItem item = data.categoryByUID.get(categoryUid);
            subline.setText(item.getProperty("NAME"));
        }
        else {
            subline.setText("");
        }

        OpeningHoursHelper.updateLabels(this, item);
        WalkingTimeHelper.updateLabels(this, item);

        View timeLayout = findViewById(R.id.poi_walking_time_layout);
        timeLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                onRouteClick();
            }
        });
        // The walking-time area gets a fixed accessibility description taken from the localized
        // strings.
        timeLayout.setContentDescription(AppStrings.getLCIDString(getContext(), "ACCESSIBILITY.POI.ON_ROUTE.TIME_ERROR"));

        RelativeLayout info_container = (RelativeLayout)findViewById(R.id.info_container);
        info_container.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                onItemClick();
            }
        });
    }

    private void onRouteClick() {
        ATITracker.startLoadTimeMeasurement();
        ATITracker.addGestureWithName(GestureName.Click,
                ATITracker.getCurrentAppVariableScreen(),
                        "Routenplaner",
                        "Routenplaner aktivieren",
                        GestureType.Touch);

        // The cast requires the selected item to be a GeoPosItem; its position is wrapped as a
        // NamedGeoPoint for the route chooser.
        NamedGeoPoint geoPoint = new NamedGeoPoint((GeoPosItem)item);
        ChooseLocRouteActivity.show(getContext(), geoPoint);
    }

    private void onItemClick() {
        // A load time measurement is started before the details screen is launched.
        ATITracker.startLoadTimeMeasurement();
        POIDetailsActivity.show(getContext(), item);
    }

    @Override
    public void onCompleted(Exception e, Object result) {
        // shadow is assigned in updateView before the load starts, so it is set by the time this
        // callback runs.
        if (e == null)
            shadow.setVisibility(VISIBLE);
        else
            shopPreview.setVisibility(GONE);
    }
}
