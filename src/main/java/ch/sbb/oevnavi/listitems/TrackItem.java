/*
 * Shows one point of interest as a list row and routes taps on it. setTableItem binds the row to a
 * TableItem whose obj must be a GeoPosItem, then fills the already inflated child views with the
 * item's logo, name, level label and walking time. A tap on the walking-time area starts route
 * selection to the item, and a tap anywhere else on the row opens its details screen.
 */
package ch.sbb.oevnavi.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppLevelTools;
import ch.sbb.oevnavi.data.AppStrings;
import ch.sbb.oevnavi.data.NamedGeoPoint;
import ch.sbb.oevnavi.general.ImageLoader;
import ch.sbb.oevnavi.pois.POIDetailsActivity;
import ch.sbb.oevnavi.route.choose.ChooseLocRouteActivity;
import ch.sbb.oevnavi.tableview.TableItem;
import ch.sbb.oevnavi.tagging.ATITracker;
import ch.sbb.oevnavi.walkingtime.WalkingTimeHelper;

import com.calterix.geoitems.GeoItem;
import com.calterix.geoitems.GeoPosItem;

public class TrackItem extends RelativeLayout {

    private TextView headline;
    private TextView subline;
    private TextView walkingTime;
    private ImageView logo;
    private TableItem tableItem;
    private GeoItem item;

    public TrackItem(final Context context) {
        super(context);
    }

    public TrackItem(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Call this only after the row's layout has been inflated, because updateView looks its
     * children up by id. Calling it again rebinds the row and replaces both click listeners.
     */
    public void setTableItem(final TableItem item) {
        tableItem = item;
        updateView();
    }

    private void updateView() {
        item = (GeoItem) tableItem.obj;

        logo = (ImageView) findViewById(R.id.poi_image);
        final String logoURL = item.getProperty("LOGO");
        final ImageLoader imgLoader = new ImageLoader(logo);
        imgLoader.loadImage(logoURL, 0);

        headline = (TextView) findViewById(R.id.headline);
        headline.setText(item.getProperty("NAME"));

        subline = (TextView) findViewById(R.id.subline);
        // The cast throws ClassCastException for a GeoItem that is not a GeoPosItem. The position
        // supplies the floor level that is shown as the subline.
        final GeoPosItem geoPosItem = (GeoPosItem) item;
        final String displayName = AppLevelTools.getDisplayName(getContext(), geoPosItem.getPos().getLevel());
        subline.setText(displayName);

        WalkingTimeHelper.updateLabels(this, item);

        final View walkingTimeView = this.findViewById(R.id.poi_walking_time_layout);
        walkingTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRouteClick();
            }
        });
        // This description is set on every bind, so it is the label accessibility services read
        // for the walking-time area.
        walkingTimeView.setContentDescription(AppStrings.getLCIDString(getContext(), "ACCESSIBILITY.POI.ON_ROUTE.TIME_ERROR"));

        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick();
            }
        });
    }

    private void onRouteClick() {
        // Load-time measurement starts here, before the route screen is opened.
        ATITracker.startLoadTimeMeasurement();
        final NamedGeoPoint namedGeoPoint = new NamedGeoPoint((GeoPosItem) item);
        ChooseLocRouteActivity.show(this.getContext(), namedGeoPoint);
    }

    private void onItemClick() {
        POIDetailsActivity.show(this.getContext(), item);
    }
}
