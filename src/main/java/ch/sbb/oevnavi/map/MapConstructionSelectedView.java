/*
 * Displays a selected construction area's NAME, SUBTITLE and DESCRIPTION properties, with a button
 * that opens the area's LINKURL in a browser. setItem(null) hides the panel; a non-null item
 * refills the views and shows the panel. onFinishInflate calls setItem(null), so the panel starts
 * hidden until MapActivity passes an item.
 */
package ch.sbb.oevnavi.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppStrings;
import ch.sbb.oevnavi.data.NamedGeoPoint;
import ch.sbb.oevnavi.route.choose.ChooseLocRouteActivity;
import ch.sbb.oevnavi.tagging.ATITracker;
import ch.sbb.oevnavi.tagging.GestureName;
import ch.sbb.oevnavi.tagging.GestureType;

import com.calterix.geoitems.GeoItem;
import com.calterix.geoitems.GeoPosItem;

/**
 * Used to display information about the selected construction area when
 * the user touches it in the map.
 */
public class MapConstructionSelectedView extends RelativeLayout {

    /**
     * Item currently shown, or null while the panel is hidden; onItemClick reads it when the
     * button is tapped.
     */
    private GeoItem item;

    private ImageView logo;

    private TextView headline;

    private TextView subline;

    private TextView buttonText;

    private Button moreInfoButton;

    private TextView description;

    public MapConstructionSelectedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapConstructionSelectedView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setItem(null);
    }

    /**
     * Stores the item before updateView runs, because updateView reads its properties from the
     * field.
     */
    public void setItem(GeoItem item) {
        this.item = item;

        if (item == null) {
            this.setVisibility(GONE);
        }
        else {
            updateView();
            this.setVisibility(VISIBLE);
        }
    }

    private void updateView() {
        // The views are looked up again on each update and the click listener is set anew,
        // replacing the one from the previous item.
        logo = (ImageView)findViewById(R.id.poi_image);

        // Find the _more info_ button
        moreInfoButton = (Button)findViewById(R.id.moreInfoButton);
        moreInfoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onItemClick();
            }
        });

        // Set the text of the headline.
        headline = (TextView)findViewById(R.id.headline);

        headline.setText(item.getProperty("NAME"));

        // Set the subline text
        subline = (TextView)findViewById(R.id.subline);
        subline.setText(item.getProperty("SUBTITLE"));

        buttonText =(TextView)findViewById(R.id.textMore);
        // The button label comes from the localized strings, not from the item.
        buttonText.setText(AppStrings.getLCIDString(getContext(),"CONSTRUCTION_AREA.INFOS"));

        // Set the description
        description = (TextView)findViewById(R.id.description);
        description.setText(item.getProperty("DESCRIPTION"));

    }

    private void onRouteClick() {

        ATITracker.startLoadTimeMeasurement();
        ATITracker.addGestureWithName(GestureName.Click,
                ATITracker.getCurrentAppVariableScreen(),
                "Routenplaner",
                "Routenplaner aktivieren",
                GestureType.Touch);

        NamedGeoPoint geoPoint = new NamedGeoPoint((GeoPosItem)item);
        ChooseLocRouteActivity.show(getContext(), geoPoint);
    }

    private void onItemClick() {
        String urlString;
        try {
            urlString = item.getProperty("LINKURL");
            if(!urlString.startsWith("http://") && !urlString.startsWith("https://"))
                urlString = "https://" + urlString;

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
            ((Activity)getContext()).startActivity(intent);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Log.i("error",e.toString());
        }
    }
}
