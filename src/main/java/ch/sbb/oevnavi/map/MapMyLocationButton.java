/*
 * Image button for the user's own position on the map, drawn as normal or active according to
 * setPressed. A tap checks whether the current location is on site. If there is no location or it
 * is off site, an alert with a single close button explains that the user is not at the location.
 * The inner button is found in onFinishInflate, so setPressed relies on inflation having already
 * run.
 */
package ch.sbb.oevnavi.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppStrings;
import ch.sbb.oevnavi.location.SBBLocation;
import ch.sbb.oevnavi.location.SBBLocationProvider;

/**
 * Custom button view for the current position on the map.
 */
public class MapMyLocationButton extends RelativeLayout {

    /**
     * Indicates if the button is in pressed state.
     */
    private boolean isPressed = false;


    /**
     * Child ImageButton found by id in onFinishInflate; its image and click handling live here.
     */
    private ImageButton buttonMyLocation;

    public MapMyLocationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapMyLocationButton(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        buttonMyLocation = (ImageButton) findViewById(R.id.buttonMyLocation);
        buttonMyLocation.setContentDescription(AppStrings.getLCIDString(getContext(), "ACCESSIBILITY.MAP.POSBUTTON"));
        buttonMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTrackMyLocation();
            }
        });

    }

    @Override
    public void setPressed(boolean pressed) {
        // Returns without redrawing when the state is unchanged, so repeated calls with the same
        // value do not reset the image.
        if (pressed == isPressed)
            return;

        isPressed = pressed;
        updateButtonImage();
    }

    private void updateButtonImage() {
        if (!isPressed) {
            buttonMyLocation.setImageResource(R.drawable.map_my_location);
        }
        else {
            buttonMyLocation.setImageResource(R.drawable.map_my_location_active);
        }
    }

    private void onTrackMyLocation() {
        // The cast requires the view to be inflated with an Activity as its context, which the
        // dialog builder then uses.
        Activity activity = (Activity)getContext();
        SBBLocation currentLocation = SBBLocationProvider.getInstance(activity).getCurrentLocation();
        // On site the tap does nothing at all; a null location falls through and shows the alert.
        if (currentLocation != null && currentLocation.isOnSite(activity))
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The only button simply dismisses the dialog.
        builder.setPositiveButton(AppStrings.getLCIDString(activity, "POPUP.CLOSE"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });

        builder.setMessage(AppStrings.getLCIDString(activity, "HOME.NOT_IN_LOCATION"));
        builder.create().show();
    }
}
